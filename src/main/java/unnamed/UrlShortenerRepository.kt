/*
 * Passes a URL and a request body to the data source's urlShortener call, inside the inherited
 * executeSafely, and returns whatever that wrapper yields.
 */
package unnamed

import id.co.sellara.mitsubishimotors.base.data.TracLoginDataSource
import id.co.sellara.mitsubishimotors.base.model.PostUrlShortener
import id.co.sellara.mitsubishimotors.base.model.ResultUrlShortener

class UrlShortenerRepository(
        val dataSource: TracLoginDataSource,
        stateManager: ContactUsLocalStore) : BaseRepository(stateManager) {

    suspend fun shortenUrl(url: String, request: PostUrlShortener) = executeSafely {
        dataSource.urlShortener(url, request)
    }
}
