/*
 * Runs onStart in the caller's context, runs doInBackground on Dispatchers.Default, and then
 * passes its result to onResult back in the caller's context.
 */
package id.co.sellara.mitsubishimotors.features.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun <R> executeAsyncTaskCoroutine(
    onStart: ()->Unit,
    crossinline onResult: (result: R) -> Unit,
    crossinline doInBackground: () -> R

) {
    onStart()
    val result = withContext(Dispatchers.Default) {
        doInBackground()
    }
    onResult(result)
}
