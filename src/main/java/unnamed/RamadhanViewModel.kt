/*
 * Loads prayer times for a location through RamadhanRepository and exposes them as a fixed
 * six-entry list for display. It also reads the full name from the cached profile.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.ramadhan.model.JadwalSholat
import id.co.sellara.mitsubishimotors.features.ramadhan.model.RamadhanTipsModel

class RamadhanViewModel(
    private val repository: RamadhanRepository
) : ViewModelBase() {
    private val jadwalSholatData = MutableLiveData<List<JadwalSholat>>()
    val jadwalSholatLiveData: LiveData<List<JadwalSholat>> get() = jadwalSholatData

    private val tipsData = MutableLiveData<RamadhanTipsModel.Data>()

    suspend fun getJadwalSholat(apiKey: String?, lat: Double, lon: Double) {
        // Coordinates go to the repository as Double.toString text; for example, -6.2 becomes
        // "-6.2".
        val latStr = lat.toString()
        val lonStr = lon.toString()

        val response = repository.getJadwalSholat(
            apiKey,
            latStr,
            lonStr
        )

        handleResultAndLoading(response) { jadwalSholat ->
            jadwalSholat?.let {
                // Order and icons are fixed, Imsak through Isya; each time string is taken as
                // given from the result.
                val sholatList = listOf(
                    JadwalSholat(R.drawable.ic_imsak, "Imsak", it.imsak),
                    JadwalSholat(R.drawable.ic_subuh, "Subuh", it.subuh),
                    JadwalSholat(R.drawable.ic_dhuhur, "Dhuhur", it.dhuhur),
                    JadwalSholat(R.drawable.ic_ashar, "Ashar", it.ashar),
                    JadwalSholat(R.drawable.ic_magrib, "Magrib", it.magrib),
                    JadwalSholat(R.drawable.ic_isya, "Isya", it.isya)
                )
                // Assigning value directly requires the caller to run on the main thread.
                jadwalSholatData.value = sholatList
            }
        }
    }

    fun getUserFullName(): String? {
        return (UserSession.getCachedData() as ProfileModel.Data?)?.fullname
    }
}
