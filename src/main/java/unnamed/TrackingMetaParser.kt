package unnamed

import com.newrelic.agent.android.instrumentation.Instrumented
import org.json.JSONException
import org.json.JSONObject

@Instrumented
internal object TrackingMetaParser {

    /**
     * Extracts tracking meta model from the tracking meta JSON object
     *
     * @param metaJson tracking meta JSON object
     * @return tracking meta model
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseTrackingMeta(metaJson: JSONObject): TemplateTrackingMeta {
        // All three keys are required. getString and getInt throw JSONException when a key is
        // missing or cannot be converted.
        val templateName = metaJson.getString("templateName")
        val cardId = metaJson.getInt("cardId")
        val widgetId = metaJson.getInt("widgetId")
        return TemplateTrackingMeta(templateName, cardId, widgetId)
    }

}
