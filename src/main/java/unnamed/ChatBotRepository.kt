/*
 * Fetches car, event and promo details through the chatbot data source, with each call wrapped in
 * the base repository's executeSafely. It opens a chat session through the Qiscus SDK and geocodes
 * addresses. Chat setup is one Rx chain: request a nonce, initiate the chat with the JSON strings
 * built by the private helpers, parse the identity token and room id, then log in with that token.
 * The platform value is sent both as the chat origin and as the "source" user property.
 */
package unnamed

import android.content.Context

import com.google.gson.JsonObject
import com.qiscus.sdk.chat.core.data.remote.QiscusApi

import id.co.sellara.mitsubishimotors.features.chatbot.data.source.ChatBotDataSource
import id.co.sellara.mitsubishimotors.features.chatbot.data.source.QiscusDataSource
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel

import org.json.JSONArray
import org.json.JSONObject

class ChatBotRepository(
    private val qiscusDataSource: QiscusDataSource,
    private val chatBotDataSource: ChatBotDataSource,
    private val context: Context,
    networkStatsManager: ContactUsLocalStore
) : BaseRepository(networkStatsManager) {

    private val platform: String = "Android"

    suspend fun getDetailCar2(id: String): ApiResult<CarModel.Data> = executeSafely {
        chatBotDataSource.getDetailCar(id)
    }

    suspend fun getDetailEvent2(id: String): ApiResult<EventModel.Data> =
        executeSafely {
            chatBotDataSource.getDetailEvent(id)
        }

    suspend fun getDetailPromo2(id: String): ApiResult<BannerModel.Data> =
        executeSafely {
            chatBotDataSource.getDetailPromo(id)
        }

    /**
     * Serializes the current UserSession token as a single-field object, for example
     * {"token":"abc"}, which initiateChat receives as a string in extras.
     */
    private fun buildTokenPayload(): String {
        val tokenPayload = JSONObject().apply {
            put("token", UserSession.sessionToken)
        }
        return tokenPayload.toString()
    }

    private fun buildUserProperties(
        phone: String,
        address: String,
        birth: String,
    ): String {
        // Wraps one object in an array, so the result looks like
        // [{"phone":…,"address":…,"birth":…,"source":"Android"}].
        val userProperties = JSONArray().apply {
            put(
                JSONObject().apply {
                    put("phone", phone)
                    put("address", address)
                    put("birth", birth)
                    put("source", platform)
                }
            )
        }
        return userProperties.toString()
    }

    fun initiateChat2(
        appId: String,
        phone: String,
        userKey: String,
        address: String,
        birth: String
    ): RxObservable<RoomIdPayload?> {
        // Holds the parsed session across the login step, because the value emitted by
        // setUserWithIdentityToken is ignored and the last map returns this captured session
        // instead.
        var chatSession: RoomIdPayload? = null

        // Get a nonce, open the chat, then log in with the returned identity token
        return QiscusApi.getInstance().requestNonce()
            .flatMap { nonce ->
                qiscusDataSource
                    .initiateChat(
                        appId = com.qiscus.sdk.chat.core.QiscusCore.getAppId(),
                        userId = appId,
                        name = userKey,
                        nonce = nonce.nonce,
                        origin = platform,
                        extras = buildTokenPayload(),
                        userProperties = buildUserProperties(phone, address, birth),
                        channelId = "4306"
                    )
                    .map { json ->
                        json.asJsonObject.get("data").asJsonObject
                    }
                    .map { json ->
                        parseSessionFromJson(json)
                    }
                    .doOnNext { session ->
                        chatSession = session
                    }
                    .flatMap { session ->
                        com.qiscus.sdk.chat.core.QiscusCore.setUserWithIdentityToken(session.identityToken)
                    }
                    .map {
                        // Emits the session that doOnNext saved, only after login has emitted; the
                        // variable is local, so each call keeps its own session.
                        chatSession
                    }
            }
    }

    /**
     * Both values come from the response's data object, read as strings from identity_token and
     * customer_room.room_id.
     */
    private fun parseSessionFromJson(json: JsonObject): RoomIdPayload {
        return RoomIdPayload(
            identityToken = json.asJsonObject.get("identity_token").asString,
            roomId = json.asJsonObject.get("customer_room").asJsonObject.get("room_id").asString
        )
    }

    suspend fun searchLocation(address: String): List<GeocodeResult> {
        val newAddress: String
        // Spaces become plus signs for the query, so "Jalan Sudirman 1" becomes
        // "Jalan+Sudirman+1"; other characters pass through unchanged.
        if (address.contains(" ")) {
            newAddress = address.replace(" ", "+")
        } else newAddress = address
        // The key comes from the google_maps_key string resource, and a null results list becomes
        // an empty list.
        return chatBotDataSource
            .searchLocation(address = newAddress, key = context.resources.getString(R.string.google_maps_key), )
            .results.orEmpty()
    }
}
