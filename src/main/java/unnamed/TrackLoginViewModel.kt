/*
 * Shortens a URL through the repository and publishes progress as a Resource. Loading is posted
 * first, then Success with the result or Failure with the error message.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.home.model.PostUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class TrackLoginViewModel(private val dataSource: UrlShortenerRepository) : BaseViewModel() {
    private val mutableResult = MutableLiveData<Resource<ResultUrlShortener>>()
    val result: LiveData<Resource<ResultUrlShortener>> = mutableResult


    fun postUrlShortener(post: PostUrlShortener) {
        launch {
            mutableResult.postValue(Resource.Loading)
            // Without a session token the coroutine ends here, and observers stay at Loading.
            val token = CachePrefs.instance.getSessionToken() ?: return@launch
            // The visit id is sent again as the request's salt
            val conf = post.let {
                // A visit_id of 42 becomes one ModelSalt("visit_id", "42"), which JsonHelper turns
                // into the salt string.
                it.copy(salt = JsonHelper.toSaltString(it.visit_id.let {
                    listOf(ModelSalt("visit_id", "$it"))
                }))
            }

            val result = dataSource.shortenUrl(token, conf)
            result.handleResult({

                // A successful call with a null body posts nothing after Loading.
                it?.let {
                    mutableResult.postValue(Resource.Success(it))
                }
            }, { message, _ ->
                mutableResult.postValue(Resource.Failure(message))

            })

        }
    }

}
