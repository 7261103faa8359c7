package unnamed

import android.app.SearchManager
import android.content.Context

/** The system search service, for the search views of the screens. */
object SearchUtils {
    fun getSearchManager(context: Context): SearchManager = context.getSystemService(Context.SEARCH_SERVICE) as SearchManager
}
