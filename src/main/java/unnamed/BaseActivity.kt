package unnamed

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    protected val viewModel: AppViewModel by viewModel()

    /**
     * Shows the message with one OK button that only dismisses it.
     */
    fun alert(message: String) {
        alert {
            this.message = message
            negativeButton(android.R.string.ok) { it.dismiss() }
        }.show()
    }
}
