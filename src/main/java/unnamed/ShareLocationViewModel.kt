/*
 * Holds a point picked on a map and a place-search result, exposing both as LiveData. A search or
 * a new point first clears the picked coordinates, address and query. updateLocation also records
 * the initial coordinates, which resetState leaves untouched.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

class ShareLocationViewModel(private val repository: ChatBotRepository) : BaseViewModel() {

    private val mutableLocation = MutableLiveData<MapLocation>()
    val location: LiveData<MapLocation> = mutableLocation

    private val mutableSearchResult = MutableLiveData<GeocodeResult>()
    val searchResult: LiveData<GeocodeResult> = mutableSearchResult

    private val mutableDealers = MutableLiveData<List<PlaceResult>>()
    val dealers: LiveData<List<PlaceResult>> = mutableDealers

    var latitude: Double? = null
    var longitude: Double? = null
    var initialLatitude: Double? = null
        private set
    var initialLongitude: Double? = null
        private set
    var selectedAddress: String? = null
        private set
    var searchQuery: String? = null
        private set

    fun searchLocation(query: String) {
        resetState()
        launch {
            val results = repository.searchLocation(query)

            if (!results.isNullOrEmpty()) {
                searchQuery = query
                // Only the first match is posted. searchQuery is set only on a hit, so it stays
                // null after an empty search.
                mutableSearchResult.postValue(results.get(0))
                return@launch
            }
            // A null or empty result posts null to dealers, not to searchResult, so the previous
            // search result stays as it was.
            mutableDealers.postValue(null)
        }
    }

    /** Clears the picked point, address and query before a new search or location. */
    private fun resetState() {
        latitude = null
        longitude = null
        selectedAddress = null
        searchQuery = null
    }

    fun updateLocation(lat: Double?, long: Double?) {
        resetState()
        latitude = lat
        longitude = long
        initialLatitude = lat
        initialLongitude = long

        // Missing coordinates become 0.0 in the posted MapLocation, while the latitude and
        // longitude fields stay null.
        val coord = MapLocation(lat = lat ?: 0.0, lng = long ?: 0.0)
        mutableLocation.postValue(coord)

    }

}
