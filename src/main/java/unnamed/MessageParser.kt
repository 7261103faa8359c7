/*
 * Sets out how campaign, stat and device requests become a Holder, and every method may return
 * null instead of a Holder.
 */
package unnamed

import com.moengage.inapp.internal.exceptions.ParseException
import org.json.JSONException

interface MessageParser {
    /**
     * Only parseMessage declares ParseException, and toAction declares only JSONException; Java
     * callers see exactly these checked exceptions.
     */
    @Throws(ParseException::class, JSONException::class)
    fun parseMessage(message: CampaignRequest): Holder?

    @Throws(JSONException::class)
    fun toAction(data: StatRequest): Holder?

    fun parsePayload(payload: DeviceRequest): Holder?

    fun toCampaign(message: CampaignRequest): Holder?
}
