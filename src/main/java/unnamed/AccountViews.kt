package unnamed

import android.content.DialogInterface
import android.view.ViewManager
import android.widget.EditText
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import org.jetbrains.anko.custom.ankoView

// The profile and Ponta forms' own views in the Anko layout DSL.

inline fun ViewManager.loadingButtonPrimary(init: LoadingButton.() -> Unit): LoadingButton =
    ankoView({ LoadingButton(it) }, theme = 0, init = init)

inline fun ViewManager.circleImageView(init: CircleImageView.() -> Unit): CircleImageView =
    ankoView({ CircleImageView(it) }, theme = 0, init = init)

/** The form's drop-down lists are plain Spinners. */
typealias SpinnerView = android.widget.Spinner

inline fun ViewManager.spinnerView(init: SpinnerView.() -> Unit): SpinnerView =
    ankoView({ SpinnerView(it) }, theme = 0, init = init)

/** A button that closes the dialog after its handler, as on an AlertDialog.Builder. */
fun AlertBuilder<*>.setNeutralText(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) =
    neutralPressed(buttonText, onClicked)

/** A phone number is digits only; otherwise the field shows [invalidMsg] and takes the focus. */
fun EditText.checkPhoneNumber(invalidMsg: String): Boolean =
    if (text.toString().isPhoneNumber()) true else {
        error = invalidMsg
        requestFocus()
        false
    }
