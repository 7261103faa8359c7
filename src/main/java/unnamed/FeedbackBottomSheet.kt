/*
 * Builds the sheet's view in code as a vertical column holding a text field and a submit button. A
 * tap on the button reads the typed text, hands it to the view model that the sheet shares with
 * its host, and then closes the sheet.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The "not helpful" answer of an FAQ: the user writes what was missing and submits it through the
 * detail screen's DetailFaqViewModel as feedback with is_helpful "no".
 */
class FeedbackBottomSheet : BottomSheetDialogFragment() {

    /**
     * sharedViewModel takes the view model from the host activity's scope, so the detail screen's
     * own instance receives the feedback, not a new one made for this sheet.
     */
    private val viewModel: DetailFaqViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val feedbackText = EditText(context).apply { id = R.id.edit_text_feedback; hint = "What was missing?" }
        val submit = Button(context).apply {
            id = R.id.button_submit_feedback
            setText(R.string.submit)
            setOnClickListener {
                // The text is read when the button is tapped and is submitted even when it is
                // empty.
                viewModel.submitFeedback(feedback = feedbackText.text.toString(), isHelpfull = "no")
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(feedbackText)
            addView(submit)
        }
    }

    companion object {
        val TAG: String = FeedbackBottomSheet::class.java.name
    }
}
