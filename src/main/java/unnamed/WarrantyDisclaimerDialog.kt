package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.jetbrains.anko.support.v4.UI

/** The warranty disclaimer in a dialog, laid out by [WarrantyDisclaimerUi]; its close icon dismisses it. */
class WarrantyDisclaimerDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        UI { WarrantyDisclaimerUi(this@WarrantyDisclaimerDialog).invoke(this) }.view

    companion object {
        fun newInstance() = WarrantyDisclaimerDialog()
    }
}

/** The same dialog under the name its close listener and layout class give it. */
typealias DisclaimerDialogFragment = WarrantyDisclaimerDialog
