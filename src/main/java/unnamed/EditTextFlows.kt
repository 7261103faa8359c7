package unnamed

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.produceIn

/** zxing's scan launcher and result parser under the name the add-vehicle screen gives it. */
typealias QrScanner = IntentIntegrator

/** The field's text, then its text after each change. */
val EditText.editTextFlow: Flow<String?>
    get() = callbackFlow {
        trySend(text?.toString())
        val watcher = doAfterTextChanged { trySend(it?.toString()) }
        awaitClose { removeTextChangedListener(watcher) }
    }

/** The flow's values as a channel, collected on the main thread until the channel is cancelled. */
fun <T> Flow<T>.toReceiveChannel(): ReceiveChannel<T> = produceIn(CoroutineScope(Dispatchers.Main))
