/*
 * Converts in-app campaign JSON into database records and domain objects, and converts
 * per-campaign display state to and from JSON. parseCampaignEntity turns a server campaign into an
 * InAppV3Record that stores the whole JSON as campaignMeta, along with zeroed state, priority and
 * a computed deletion time. entityToCampaign later parses that stored string again through
 * parseCampaignMeta, which calls the display, delivery, trigger and context parsers.
 * parseCampaignState and stateToJson share the keys show_count, last_show_time and is_clicked, so
 * both must change together. Required keys are read with getString, getLong or getJSONObject,
 * which throw JSONException when the key is absent.
 */
package unnamed

import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import org.json.JSONObject
import java.util.Locale

@Instrumented
class CampaignMapper {

    /**
     * Parses the campaignMeta string written by parseCampaignEntity, so a record whose meta lacks
     * a required key makes this throw.
     */
    fun entityToCampaign(entity: InAppV3Record): StoredCampaign {
        return StoredCampaign(
            campaignId = entity.campaignId,
            status = entity.status,
            templateType = entity.templateType,
            campaignMeta = parseCampaignMeta(JSONObject(entity.campaignMeta)),
            campaignState = entity.state
        )
    }

    /**
     * Missing keys fall back to zero counts and a false click flag, which matches the fresh state
     * that parseCampaignEntity stores.
     */
    fun parseCampaignState(stateJson: JSONObject): CampaignState {
        return CampaignState(
            showCount = stateJson.optLong("show_count", 0),
            lastShowTime = stateJson.optLong("last_show_time", 0),
            isClicked = stateJson.optBoolean("is_clicked", false)
        )
    }

    fun stateToJson(state: CampaignState): JSONObject {
        return JSONObject().apply {
            this.put("show_count", state.showCount)
            this.put("last_show_time", state.lastShowTime)
            this.put("is_clicked", state.isClicked)
        }
    }

    /**
     * Returns whichever is later: now plus 60 days (5184000000 ms) or expiry_time. Example: with
     * now at 0 and an expiry at 10 days (864000000 ms), the result is 5184000000. An expiry at 90
     * days is returned unchanged.
     */
    fun getEffectiveExpiry(campaignJson: JSONObject): Long {
        val now: Long = DateUtils.now()

        val maxDuration: Long = 60L * 24 * 60 * 60 * 1000

        val expiryMillis: Long = DateUtils.parseToMillis(campaignJson.getString("expiry_time"))

        return (now + maxDuration).coerceAtLeast(expiryMillis)
    }

    fun entitiesToCampaigns(entities: List<InAppV3Record>): List<StoredCampaign> {
        return entities.map { entityToCampaign(it) }
    }

    /**
     * The type depends only on whether a trigger object exists, not on whether parseTrigger
     * accepts it. A trigger without a usable action_name is still typed smart.
     */
    fun getCampaignType(campaignJson: JSONObject): String {
        return if (campaignJson.optJSONObject("trigger") != null) {
            "smart"
        } else {
            "general"
        }
    }

    /**
     * Throws JSONException when delivery or its priority is missing, which stops
     * parseCampaignEntity.
     */
    fun getPriority(campaignJson: JSONObject): Long {
        val delivery: JSONObject = campaignJson.getJSONObject("delivery")
        return delivery.getLong("priority")
    }

    /**
     * A null object yields null. Otherwise cid is required, and the same JSON is kept both whole
     * and as the map from JsonUtils.jsonToMap.
     */
    fun parseContext(json: JSONObject?): CampaignContext? {
        return json?.let {
            CampaignContext(
                cid = it.getString("cid"),
                context = json,
                attrMap = JsonUtils.jsonToMap(json)
            )
        }
    }

    /**
     * Fields are read in order, so the first missing required key throws before a record is built.
     * Every new record starts with id -1 and zeroed state. deletionTime comes from
     * getEffectiveExpiry, and lastReceivedTime is the parse time.
     */
    fun parseCampaignEntity(campaignJson: JSONObject): InAppV3Record {
        val campaignId: String = campaignJson.getString("campaign_id")
        val campaignType: String = getCampaignType(campaignJson)
        val status: String = campaignJson.getString("status")
        val templateType: String = campaignJson.getString("template_type")
        val campaignState: CampaignState = CampaignState(showCount = 0, lastShowTime = 0, isClicked = false)
        val priority: Long = getPriority(campaignJson)
        val updatedTime: Long = DateUtils.parseToMillis(campaignJson.getString("updated_time"))
        val expiryTime: Long = getEffectiveExpiry(campaignJson)
        val insertedTime: Long = DateUtils.now()

        // Keeps the full campaign JSON as text so entityToCampaign can rebuild CampaignMeta from
        // it later.
        val campaignMeta: String = JSONObjectInstrumentation.toString(campaignJson)

        return InAppV3Record(
            id = -1L,
            campaignId = campaignId,
            type = campaignType,
            status = status,
            templateType = templateType,
            state = campaignState,
            priority = priority,
            lastUpdatedTime = updatedTime,
            deletionTime = expiryTime,
            lastReceivedTime = insertedTime,
            campaignMeta = campaignMeta
        )
    }

    fun parseCampaignMeta(metaJson: JSONObject): CampaignMeta {
        val campaignId = metaJson.getString("campaign_id")
        val campaignName = metaJson.getString("campaign_name")
        val expiryTime = DateUtils.parseToMillis(metaJson.getString("expiry_time"))
        val updatedTime = DateUtils.parseToMillis(metaJson.getString("updated_time"))
        val display = parseDisplay(metaJson.optJSONObject("display"))
        val templateType = metaJson.getString("template_type")
        val deliveryJson = metaJson.getJSONObject("delivery")
        val delivery = parseDelivery(deliveryJson)
        val trigger = parseTrigger(metaJson.optJSONObject("trigger"))
        val context = parseContext(metaJson.optJSONObject("campaign_context"))
        // inapp_type is optional. When present, it is upper-cased with Locale.ROOT so the result
        // does not vary with the device locale, and valueOf throws IllegalArgumentException if the
        // name is not a RenderMode constant.
        val inAppType =
            if (metaJson.has("inapp_type")) RenderMode.valueOf(
                metaJson.getString("inapp_type").uppercase(Locale.ROOT)
            ) else null

        val orientations = if (metaJson.has("orientations")){
            com.moengage.inapp.internal.InAppUtils.screenOrientationsFromJson(metaJson.getJSONArray("orientations"))
        }else {
            null
        }

        // An absent campaign_sub_type defaults to GENERAL, but a present, unknown value throws
        // from valueOf.
        val inAppSubType = PushOptInType.valueOf(
            metaJson.optString("campaign_sub_type", PushOptInType.GENERAL.toString())
                .uppercase(Locale.ROOT)
        )
        return CampaignMeta(
            campaignId = campaignId,
            campaignName = campaignName,
            expiryTime = expiryTime,
            updatedTime = updatedTime,
            display = display,
            templateType = templateType,
            delivery = delivery,
            trigger = trigger,
            context = context,
            renderMode = inAppType,
            orientations = orientations,
            inAppType = inAppSubType
        )
    }

    /**
     * fc_meta is required, so its absence throws instead of giving a default frequency.
     */
    fun parseDelivery(deliveryJson: JSONObject): Delivery {
        return Delivery(
            priority = deliveryJson.getLong("priority"),
            frequency = deliveryJson.getJSONObject("fc_meta").let {
                parseFrequency(it)
            }
        )
    }

    /**
     * A missing display object and missing rules inside it both yield rules with no screen name
     * and no contexts.
     */
    fun parseDisplay(json: JSONObject?): Display {
        if (json == null) {
            return Display(rules = DisplayRules(screenName = null, contexts = emptySet()))
        }
        return Display(
            rules = parseScreenRules(json.optJSONObject("rules"))
        )
    }

    fun parseFrequency(frequencyJson: JSONObject): Frequency {
        return Frequency(
            ignoreGlobalDelay = frequencyJson.getBoolean("ignore_global_delay"),
            capping = frequencyJson.getLong("count"),
            delay = frequencyJson.getLong("delay")
        )
    }

    fun parseScreenRules(json: JSONObject?): DisplayRules {
        if (json == null) return DisplayRules(screenName = null, contexts = emptySet())
        // optString with a null fallback leaves screenName null when the key is absent.
        return DisplayRules(
            screenName = json.optString("screen_name", null),
            contexts = JsonStringSets.jsonArrayToStringSet(json.optJSONArray("contexts"))
        )
    }

    fun parseTrigger(json: JSONObject?): Trigger? {
        if (json == null) return null
        // A trigger is returned only when primary_condition has a non-blank action_name. A missing
        // object, a missing key or a blank name all give null.
        return if (json.has("primary_condition") &&
            json.getJSONObject("primary_condition").has("action_name")
        ) {
            val condition = json.getJSONObject("primary_condition").getString("action_name")
            if (!condition.isNullOrBlank()) {
                Trigger(
                    primary = parseCondition(json.getJSONObject("primary_condition"))
                )
            } else {
                null
            }
        } else {
            null
        }
    }

    fun parseCondition(triggerJson: JSONObject): Condition {
        return Condition(
            actionName = triggerJson.getString("action_name"),
            attributes = triggerJson.optJSONObject("attributes")
        )
    }
}
