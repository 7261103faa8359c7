package unnamed

import id.co.sellara.mitsubishimotors.features.bengkelsiaga.data.BengkelSiagaDataSource
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel

/** Bengkel Siaga (roadside emergency) calls through BengkelSiagaDataSource; callers get an ApiResult. */
class BengkelSiagaRepository(
    private val dataSource: BengkelSiagaDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    /** The token is the session's, which is null when nobody is signed in; the backend then refuses the call. */
    suspend fun callEmergency(token: String?): ApiResult2<Any> =
        executeSafely { dataSource.submitEmergencyCall(token.orEmpty()) }

    suspend fun sendForm(token: String, body: PostEmergencyModel): ApiResult2<Any> =
        executeSafely { dataSource.submitEmergencyForm(token, body) }

    suspend fun sendFormV2(token: String, body: PostEmergencyModel): ApiResult2<Any> =
        executeSafely { dataSource.submitEmergencyFormV2(token, body) }
}

/** The name BengkelSiagaViewModel takes its repository by. */
typealias EmergencyRepository = BengkelSiagaRepository
