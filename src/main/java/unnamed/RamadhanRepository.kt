package unnamed

import id.co.sellara.mitsubishimotors.features.ramadhan.RamadhanDataSource
import id.co.sellara.mitsubishimotors.features.ramadhan.model.JadwalSholatModel

/** Prayer times through RamadhanDataSource; callers get an ApiResult. */
class RamadhanRepository(
    private val dataSource: RamadhanDataSource,
    stateManager: NetworkStateManager
) : BaseRepository(stateManager) {

    /** date is the day the times are for, as the backend's "date" query takes it. */
    suspend fun getJadwalSholat(date: String?, latitude: String, longitude: String): ApiResult<JadwalSholatModel.Data?> =
        executeSafely { dataSource.fetchJadwalSholat(date ?: "", latitude, longitude) }
}
