/*
 * Shows a dialog that asks for an engine number for a VIN passed in its arguments, submits the
 * pair through HomeViewModel and routes the outcome to a follow-up dialog or an app deep link.
 * Views are bound in onViewCreated, then three LiveData streams are observed: engineNumberResult
 * picks an owner-type, warranty or error dialog, confirmResult stores vehicle and warranty values
 * in fields, and welcomeNoteResult either opens vehicle detail or shows an alert whose WebView
 * renders note HTML with an injected stylesheet. The closing link of that alert is built from the
 * fields that confirmResult stored, so a confirm success has to arrive before the welcome note is
 * used. Loading states are shown on confirmButton's spinner, and submissions and confirmations are
 * recorded as analytics events.
 */
package unnamed

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.chaos.view.PinView
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.InputStream

class InputEngineNumberDialogFragment : BaseDialogFragment() {
    /**
     * Set only by ConfirmSuccess and read when the welcome note is handled, so they stay null
     * until a confirmation succeeds.
     */
    private var vin: String? = null
    private var engineNumber: String? = null
    private var warranty: WarrantyModel.DataWarranty? = null


    private val viewModel: HomeViewModel by viewModel()

    private lateinit var confirmButton: LoadingButton

    private lateinit var engineNumberInput: PinView


    /**
     * Supplies vin and variant_id to the analytics events; while it is null those event entries
     * are null.
     */
    private var searchResult: SearchVINResultModel? = null

    companion object {
        /**
         * The VIN is required, the engine number may be null; both go into the arguments under the
         * keys that initViews, the confirm click and logSubmitEvent read back.
         */
        fun newInstance(vin: String, engineNumber: String?): InputEngineNumberDialogFragment {
            val fragment = InputEngineNumberDialogFragment()
            val bundle = bundleOf(
                "data_vin" to vin,
                "data_engine_number" to engineNumber,
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background lets only the inflated layout's own shape show.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Taps outside do not dismiss, so the close icon is the on-screen way out.
        dialog?.setCanceledOnTouchOutside(false)


        return inflater.inflate(R.layout.fragment_dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before the observers are registered, because the observer callbacks
        // call into the lateinit confirmButton and engineNumberInput.
        initViews()
        setupListeners()
        observeViewModel()
        setupObservers()
    }

    private fun initViews() {
        confirmButton = requireView().findViewById<LoadingButton>(R.id.btn_ya)
            .findViewById(R.id.btn_ya)

        engineNumberInput = requireView().findViewById<PinView>(R.id.inputEngineNumber)
            .findViewById(R.id.inputEngineNumber)

        val editTextNo = requireView().findViewById<TextView>(R.id.tvPinTitle)

        // Shows the engine number given to newInstance; a null argument leaves the title empty.
        editTextNo.text = this.arguments?.getString("data_engine_number")

        setupConfirmButton()
    }

    private fun setupListeners() {
    }

    private fun setupConfirmButton() {
        confirmButton.withButton {
            setTypeface(typeface, Typeface.BOLD)
        }

        // The close icon uses SafeClickListener, which routes clicks to onThrottledClick.
        val closeButton = requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog)
        closeButton.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })

        // The click does not show loading itself; the spinner appears when engineNumberResult
        // emits ResourceLoading.
        confirmButton.setButtonOnClickListener {
            val datacek = "cek data = " + engineNumberInput.text.toString()
            logDebug(datacek)
            // Only an empty input is rejected; whitespace still counts as text and is submitted.
            if (engineNumberInput.text.toString().length > 0) {
                // The VIN comes from the arguments and the engine number from the PIN input as
                // typed.
                viewModel.submitEngineNumber(
                    this.arguments?.getString("data_vin").toString(),
                    engineNumberInput.text.toString()
                )
            } else {
                // An empty input only shows a message and nothing is sent.
                showMessage("maaf nomor mesin tidak boleh kosong")
            }
        }
    }

    private fun setupObservers() {
    }


    /**
     * Ignores the message; the error text is shown by the caller's dialog instead.
     */
    private fun hideLoadingOnError(message: String?) {
        confirmButton.hideLoading()
    }

    private fun hideLoading() {
        confirmButton.hideLoading()
    }

    private fun showLoading() {
        confirmButton.showLoading()
    }


    private fun observeViewModel() {
        viewModel.engineNumberResult.observe(this) { result ->
            when (result) {
                is Resource.ResourceSuccess -> {
                    hideLoading()
                    // True only when share_vin exists and its is_owner is false. For example,
                    // is_owner false gives the owner-type dialog and a submit event with isOwner
                    // false, while a null share_vin falls to the warranty dialog with isOwner
                    // true.
                    val isOwner =
                        result.data?.share_vin != null && result.data.share_vin.is_owner == false
                    if (isOwner) {
                        logSubmitEvent(true, false)
                        // Without a message the owner branch logs the event but opens no dialog.
                        if (result.message != null) {
                            // The engine number is re-read from the input rather than taken from
                            // the arguments.
                            val engineNumber = engineNumberInput.text.toString()

                            OwnerTypeDialog.newInstance(
                                result.message,
                                this.arguments?.getString("data_vin"),
                                engineNumber, result.data?.share_vin?.request_type_description
                            )
                                .show(parentFragmentManager, "input owner dialog")
                        }
                    } else {
                        logSubmitEvent(true, true)
                        // Each nullable value is passed through toString(), so a missing field
                        // arrives as the text null, while the reminder id falls back to 0.
                        WarrantyDialogFragment.newInstance(
                            result.message.toString(),
                            result.data?.vehicle_id.toString(),
                            result.data?.warranty_reminder_pop_up?.id ?: 0,
                            result.data?.warranty_reminder_pop_up?.image.toString(),
                            result.data?.warranty_reminder_pop_up?.title.toString(),
                            result.data?.vehicle_chassis.toString(),
                            result.data?.warranty_reminder_pop_up?.description.toString(),
                            result.data?.warranty_reminder_pop_up?.type.toString()
                        ).show(parentFragmentManager, "success dialog")
                    }
                }

                is Resource.Failure -> {
                    hideLoadingOnError(result.message)
                    logSubmitEvent(false, false)
                    // orEmpty turns a null message into an empty string so the error dialog always
                    // receives text.
                    ErrorMessageDialogFragment.newInstance(result.message.orEmpty())
                        .show(parentFragmentManager, "error dialog")
                }

                is Resource.ResourceLoading -> showLoading()
                else -> Unit
            }
        }

        viewModel.confirmResult.observe(this) { result ->
            when (result) {
                is HomeViewModel.ConfirmState.ConfirmFailed -> {
                    hideLoadingOnError(result.message)
                    // The failure and success events carry the same keys and differ only in
                    // success_status.
                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add(
                            "vin" to searchResult?.vin
                        )
                        add(
                            "variant" to searchResult?.variant_id
                        )
                        add("success_status" to false)
                    }
                }

                is HomeViewModel.ConfirmState.ConfirmSuccess -> {
                    // Stored for the welcome-note handlers, which build deep links from them after
                    // this callback has returned.
                    vin = result.id
                    warranty = result.data?.warranty_reminder_pop_up
                    // The chassis value is kept in engineNumber and later sent as the vinWarranty
                    // query value.
                    engineNumber = result.data?.vehicle_chassis
                    hideLoading()

                    setMoengageLogEvent("Confirm My Vehicle") {
                        add("current_page" to "Confirm My Vehicle")
                        add(
                            "vin" to searchResult?.vin
                        )
                        add(
                            "variant" to searchResult?.variant_id
                        )
                        add("success_status" to true)
                    }
                }

                is HomeViewModel.ConfirmState.Loading -> showLoading()
            }
        }

        viewModel.welcomeNoteResult.observe(this) { result ->
            when (result) {
                is HomeViewModel.WelcomeNoteState.Failure -> {
                    // On failure only the vehicle detail link is opened; unlike the empty-success
                    // branch, this dialog stays open and the activity is not finished.
                    openUrl(
                        "sellara://vehicle?type=detail&id=$vin"
                    )
                }

                is HomeViewModel.WelcomeNoteState.Loading -> {}
                is HomeViewModel.WelcomeNoteState.Success -> {
                    // A null or empty note list skips the alert and goes straight to vehicle
                    // detail, closing this dialog and its activity.
                    if (!result.data.isNullOrEmpty()) {
                        val view: View = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialog_success_confirm_vehicle, null)

                        // show() both builds and displays the alert; its handle is kept so the
                        // close icon can dismiss it.
                        val alertDialog = AlertDialog.Builder(requireContext())
                            .setView(view)
                            .show()


                        val btnContinue =
                            view.findViewById<ImageView>(R.id.iv_close)
                        btnContinue.setOnClickListener(object : SafeClickListener() {
                            override fun onThrottledClick(view: View) {
                                // The VIN, the warranty id and the stored chassis value are
                                // appended as they are, so a null field appears in the link as
                                // null.
                                alertDialog.dismiss()
                                // The warranty texts are encoded as query values.
                                openUrl(
                                    "sellara://mvrevamp?type=detail&id=" + vin + "&idWarranty=" + warranty?.id
                                            + "&imageWarranty=" + Uri.encode(warranty?.image) + "&messageWarranty=" + Uri.encode(warranty?.title)
                                            + "&vinWarranty=" + engineNumber + "&desWarranty=" + Uri.encode(warranty?.description)
                                )
                                // After the link is opened, this dialog is dismissed and the host
                                // activity, if any, is finished.
                                dismiss()
                                activity?.finish()
                            }
                        })

                        val textView: WebView = view.findViewById(R.id.tvDialogSuccess)
                        val webSettings: WebSettings = textView.getSettings()
                        // JavaScript is needed because the stylesheet is injected through a
                        // javascript: URL.
                        webSettings.javaScriptEnabled = true
                        webSettings.defaultTextEncodingName = "utf-8"
                        textView.webViewClient = object : WebViewClient() {
                            // The style is added only after the page finishes loading, when the
                            // document head exists to append to.
                            override fun onPageFinished(view: WebView?, url: String?) {
                                // Inject the bundled stylesheet once the page has loaded
                                textView.loadUrl(loadStyleScript())
                                super.onPageFinished(view, url)
                            }

                            // Every link tapped in the note is handed to openUrl; returning true
                            // means the WebView itself never navigates.
                            override fun shouldOverrideUrlLoading(
                                view: WebView?, url: String?
                            ): Boolean {
                                if (url != null) {
                                    openUrl(url)
                                }
                                return true
                            }
                        }
                        // Loading is started in a coroutine through launch, which the fragment
                        // inherits.
                        launch {
                            // Only the first note's HTML is shown; the asset base URL lets
                            // relative references resolve inside android_asset/fonts.
                            textView.loadDataWithBaseURL(
                                "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                                result.data[0].text,
                                "text/html; charset=utf-8",
                                "UTF-8",
                                null
                            )
                        }
                    } else {
                        openUrl(
                            "sellara://vehicle?type=detail&id=$vin"
                        )
                        dismiss()
                        activity?.finish()
                    }
                }

                else -> {}
            }
        }
    }

    // Builds a javascript: URL that appends assets/style.css to the page head
    private fun loadStyleScript(): String {
        var inputStream: InputStream? = null
        inputStream = requireContext().assets?.open("style.css")
        // With no stream an empty string is returned, and onPageFinished then passes that empty
        // string to loadUrl.
        if (inputStream == null) {
            return ""
        }
        // The buffer is sized from available() and filled with a single read.
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        // The CSS is Base64-encoded with NO_WRAP, so the text sits on one line inside the script's
        // quoted string, and window.atob decodes it in the page.
        return "javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = window.atob('" + Base64.encodeToString(
            buffer,
            Base64.NO_WRAP
        ) + "');" +
                "parent.appendChild(style)" +
                "})()"
    }

    /**
     * The VIN is read from the arguments here, not from the vin field, so submit events carry it
     * before any confirmation.
     */
    private fun logSubmitEvent(isSuccess: Boolean, isOwner: Boolean) {
        setMoengageLogEvent("Engine Number Input - Submit") {
            add("current_page" to "Engine Number Input")
            add("vin" to this@InputEngineNumberDialogFragment.arguments?.getString("data_vin"))
            add("variant" to searchResult?.variant_id)
            add("is_owner" to isOwner)
            add("success_status" to isSuccess)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
