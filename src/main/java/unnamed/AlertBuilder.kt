/*
 * Describes a dialog builder: implementations hold the title, message, icon, an optional custom
 * view and cancelability, register button and cancel callbacks, and show returns the dialog as D.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

@SuppressLint("SupportAnnotationUsage")
interface AlertBuilder<out D: DialogInterface> {
    var title: CharSequence
    var customView: View?
    var message: CharSequence
    var iconResource: Int
    val context: Context
    var isCancelable: Boolean

    /**
     * Resolves the string resource through context and delegates to the String overload, so
     * implementers only supply the String versions; neutralPressed has no resource form.
     */
    fun positiveButton(
        @StringRes buttonTextResource: Int,
        onClicked: (dialog: DialogInterface) -> Unit
    ) {
        positiveButton(context.getString(buttonTextResource), onClicked)
    }

    fun positiveButton(
        buttonText: String,
        onClicked: (dialog: DialogInterface) -> Unit
    )

    fun negativeButton(
        @StringRes buttonTextResource: Int,
        onClicked: (dialog: DialogInterface) -> Unit
    ) {
        negativeButton(context.getString(buttonTextResource), onClicked)
    }

    fun negativeButton(
        buttonText: String,
        onClicked: (dialog: DialogInterface) -> Unit
    )

    fun neutralPressed(
        buttonText: String,
        onClicked: (dialog: DialogInterface) -> Unit
    )

    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)

    fun show(): D
}
