/*
 * Serves feed content such as promos, news, events, tips, videos and likes. Each fetch runs its
 * FeedsDataSource call inside executeSafely, which comes from ApiCallHelper, built here with the
 * network state manager. Detail and like lookups first map the display name of the parent category
 * to the category id that the data source takes. Some fetches accept paging and keyword arguments
 * but do not pass them on.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.feednews.data.FeedsDataSource
import java.util.Locale

class FeedsRepository(
    private val dataSource: FeedsDataSource,
    networkStateManager: NetworkStateManager
) : ApiCallHelper(networkStateManager) {

    suspend fun fetchPromos(category: String) = executeSafely { dataSource.getPromo(category) }

    suspend fun fetchFeedDetail(parentCategory: String, category: String, id: String) = executeSafely {
        // Matching ignores case, so "Tips and Tricks" becomes "tips" and "Events" becomes "event".
        // An unmatched name such as "Promo" passes through and is lowercased below to "promo".
        val catId = when (parentCategory.lowercase()) {
            "lifestyle" -> "daily"
            "tips and tricks" -> "tips"
            "events" -> "event"
            else -> parentCategory
        }

        dataSource.getDetail(catId.lowercase(), category, id)
    }

    suspend fun fetchEvents(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getEvents(limit, page, keyword)
    }

    suspend fun fetchInfographics(category: String) = executeSafely {
        dataSource.getInfoGraphic(category)
    }

    // The lifestyle endpoint takes no paging or keyword arguments
    suspend fun fetchLifestyle(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getLifestyle()
    }

    suspend fun fetchLike(parentCategory: String, category: String, id: String) = executeSafely {
        // This is the same mapping as in fetchFeedDetail, but it lowercases with the default
        // locale rather than with the locale-independent lowercase(). The results can differ in
        // locales with special casing, such as Turkish dotted i.
        val catId = when (parentCategory.lowercase(Locale.getDefault())) {
            "lifestyle" -> "daily"
            "tips and tricks" -> "tips"
            "events" -> "event"
            else -> parentCategory
        }
        dataSource.getLike(catId.lowercase(Locale.getDefault()), category, id)
    }

    suspend fun fetchInfographicLike(id: Int, token: String) = executeSafely {
        dataSource.getLikeInfographic(id, token)
    }

    suspend fun fetchNews(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getNews(limit, page, keyword)
    }

    /**
     * This call is not wrapped in executeSafely, so any failure from downloadPDF reaches the
     * caller.
     */
    suspend fun downloadPdf(url: String) = dataSource.downloadPDF(url)

    suspend fun fetchTips(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getTips(limit, page, keyword)
    }

    // The traffic endpoint takes no paging or keyword arguments
    suspend fun fetchTrafficUpdates(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getTrafficUpdate()
    }

    suspend fun fetchVideos(limit: Int, page: Int, keyword: String) = executeSafely {
        dataSource.getVideos(limit, page, keyword)
    }

    /**
     * By default it asks for 20 results, page 0 and an empty keyword.
     */
    suspend fun search(limit: Int = 20, page: Int = 0, keyword: String = "") = executeSafely {
        dataSource.search(limit, page, keyword)
    }

    suspend fun fetchPromoById(category: String, id: Int) = executeSafely {
        dataSource.getPromoById(category, id)
    }
}
