package id.co.sellara.mitsubishimotors.features.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend inline fun executeAsyncTaskCoroutine(
    onStart: ()->Unit,
    crossinline onResult: (result: Boolean) -> Unit,
    crossinline doInBackground: () -> Boolean

) {
    onStart()
    // Only doInBackground leaves the caller's context; onStart and onResult stay in it.
    val result = withContext(Dispatchers.Default) {
        doInBackground()
    }
    onResult(result)
}
