/*
 * Builds, in code with Anko, a dialog for entering a Ponta ID, prefilled with the phone number
 * from PontaViewModel. Submitting checks the input with validateMinLength and, if it passes, sends
 * the text through onUpdatePontaId in a coroutine. While that runs, loadingStateData disables the
 * input and shows the button's spinner. When viewModel.loading emits true, an event is logged and
 * the target fragment receives RESULT_OK. Cancelling with no stored phone number logs a bounce
 * event, and errorEvent messages are shown to the user.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaPostModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.*
import org.jetbrains.anko.support.v4.UI
import org.koin.androidx.viewmodel.ext.android.viewModel

class PontaDialogFragment : BaseDialogFragment() {

    private val viewModel: PontaViewModel by viewModel()

    private lateinit var inputNumber: EditText

    /**
     * onCancel runs when the dialog is cancelled, for example by back press or an outside tap. A
     * plain dismiss() does not run it.
     */
    override fun onCancel(dialog: DialogInterface) {
        // Use viewModel's userPhone to check if user didn't link to Ponta (member)
        val userHaveNumber = !viewModel.getUserPhone().isNullOrEmpty()

        // Track bounce when user didn't link to Ponta (member)
        if (!userHaveNumber) {
            setMoengageLogEvent("Link to Ponta - Bounced") {
                add("current_page" to "setting")
            }
        }

        // The event is logged before super, so it is recorded before the default cancel handling
        // runs.
        super.onCancel(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = UI {
        verticalLayout {
            padding = dip(16)
            textView {
                text = "Link to Ponta"
                textSize = 17f
                applySecondaryTextStyle()
                applyCustomFont()
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent)
            textView {
                typeface =
                    ResourcesCompat.getFont(context, R.font.regular)
                textSize = 17f
                padding = dip(8)
                text = "Masukkkan Ponta ID Anda untuk melihat point Anda"
                applySecondaryTextStyle()
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
            }
            // inputNumber is assigned while the layout is built, so the click handler, the loading
            // observer and onLinkResult can use this lateinit field.
            inputNumber = editText {
                applySecondaryTextStyle()
                textSize = 17f
                padding = dip(8)
                setText(viewModel.getUserPhone())
                inputType = android.text.InputType.TYPE_CLASS_NUMBER
                hint = "No. Telepon"
                hintTextColor = ContextCompat.getColor(context, R.color.hint)
                backgroundColorResource = R.color.underline
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
            }

            loadingButtonPrimary {
                initialize()
                setButtonTextSize(17f)
                setButtonText("Link to Ponta")
                button.id = R.id.btnSubmit
                setButtonOnClickListener {
                    // The coroutine starts only when validateMinLength passes with the phone
                    // minimum-length message and 9. Otherwise nothing is sent.
                    if (inputNumber.validateMinLength(
                            getString(R.string.phone_number_minumum_length),
                            9)
                    ) {
                        launch {
                            val phoneNumber =
                                inputNumber.text.toString()
                            viewModel.onUpdatePontaId(PontaPostModel(phoneNumber))
                        }
                    }
                }
                // Disabling the input while loading keeps the number from changing mid-request.
                viewModel.loadingStateData.observe(this@PontaDialogFragment) {
                    if (it) {
                        inputNumber.isEnabled = false
                        showLoading()
                    } else {
                        inputNumber.isEnabled = true
                        hideLoading()
                    }
                }
                withButton {
                    typeface =
                        ResourcesCompat.getFont(context, R.font.regular)
                    backgroundResource = R.drawable.primary_button
                    textColorResource = R.color.white
                    leftPadding = dip(10)
                    rightPadding = dip(10)
                    topPadding = dip(2)
                    bottomPadding = dip(2)
                    isAllCaps = false
                    minHeight = dip(0)
                    includeFontPadding = false
                }
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(36)
            }

            // The fixed 300dp width sets the dialog's content width, whatever the screen size.
            layoutParams = LinearLayout.LayoutParams(dip(300), wrapContent)
        }
    }.view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any error from the view model is shown through showMessage, using its message text.
        viewModel.errorEvent.observe(this) { showMessage(it.message) }
        observeLinkState()
    }

    private fun observeLinkState() {
        // Here a true value from loading is treated as a completed link, separate from
        // loadingStateData, which drives the spinner.
        viewModel.loading.observe(this, ::onLinkResult)
    }

    private fun onLinkResult(it: Boolean) {
        // False values are ignored, so no failure event is logged here.
        if (it) {
            setMoengageLogEvent("Link to Ponta") {
                // current_page is null if the dialog was created without newInstance's arguments.
                add("current_page" to arguments?.getString(BUNDLE_FROM))
                add("success_status" to true)
                add("user_phone" to inputNumber.text.toString())
            }

            // If no target fragment is set, the safe call skips the result and nothing is
            // delivered.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        }
    }

    companion object {
        /**
         * Records which page opened the dialog, for the link event's current_page field.
         */
        fun newInstance(from: String) = PontaDialogFragment().apply {
            arguments = bundleOf(BUNDLE_FROM to from)
        }

        private const val BUNDLE_FROM = "bundleFrom"
    }
}
