/*
 * Lets the user pick a salesperson for a scanned QR code and submits the choice through a view
 * model shared with the host activity. The sales list, the QR code id and an optional data id
 * arrive as strings in the fragment arguments. The sales list is JSON, parsed once to fill the
 * spinner and again on submit. Two observers react to the view model: loading state shows or hides
 * a progress dialog, and a QR code result swaps this screen for SalesResultFragment.
 */
package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner

import androidx.core.os.bundleOf

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.GsonInstrumentation

import id.co.sellara.mitsubishimotors.features.sales.model.SalesModel

import kotlinx.coroutines.launch

import org.jetbrains.anko.progressDialog
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SalesSelectionFragment : BaseVmFragment<SalesViewModelFactory>() {
    override val viewModel: SalesViewModelFactory by sharedViewModel()

    /**
     * Opens the login deep link through openUrl, then finishes the host activity.
     */
    override fun onAction() {
        openUrl(this, "appscheme://login", true)
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.salesSelection, container, false)
    }

    override fun onResume() {
        super.onResume()

        setPageTitle("QR Code Result")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These steps use requireView and viewLifecycleOwner, which are only valid once
        // onCreateView has returned the layout.
        setupSalesSpinner(view.context)

        setupSubmitButton()

        observeQrcode()

        observeSubmit()
    }

    private fun setupSalesSpinner(context: Context) {
        // The adapter is attached empty and filled inside the coroutine below; if the sales
        // argument is absent, the spinner stays empty.
        val adapter = ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1
        )
        requireView().findViewById<Spinner>(R.id.salesSpinner).adapter = adapter

        launch {
            val sales = arguments?.getString(salesArgKey)
                ?.let {
                    // Parses the JSON array into Sale objects in order, e.g. entries named A then
                    // B give spinner rows A then B.
                    GsonInstrumentation.fromJson<List<SalesModel.Sale>>(
                        Gson(), it, object : TypeToken<List<SalesModel.Sale>>() {}.type
                    )
                }
            sales?.map { it.name }?.let { adapter.addAll(it) }
        }
    }

    private fun setupSubmitButton() {
        requireView().findViewById<Button>(R.id.salesSubmit)
            .setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    launch {
                        // Parsed again from the same argument, so index n in this list matches
                        // spinner row n filled in setupSalesSpinner.
                        val sales = arguments?.getString(salesArgKey)
                            ?.let {
                                GsonInstrumentation.fromJson<List<SalesModel.Sale>>(
                                    Gson(), it, object : TypeToken<List<SalesModel.Sale>>() {}.type
                                )
                            }

                        sales?.let {
                            val salesId =
                                requireView().findViewById<Spinner>(R.id.salesSpinner).selectedItemPosition

                            // The QR code id is mandatory: a missing argument throws
                            // IllegalArgumentException with this message, and a non-numeric value
                            // throws NumberFormatException.
                            val qrcodeId = requireNotNull(arguments?.getString(qrcodeIdKey)) {
                                "QRCODE ID is required"
                            }.toInt()

                            // data_id becomes null when absent or not numeric; sales_id falls back
                            // to 0 when the chosen Sale has no id.
                            val submit = SalesModel.submitPost(
                                data_id = arguments?.getString(dataIdKey)?.toIntOrNull(),
                                qrcode_id = qrcodeId,
                                sales_id = it[salesId].id ?: 0
                            )

                            viewModel.submit(submit)
                        }
                    }
                }
            })
    }

    private fun observeQrcode() {
        // Each result replaces whatever is in salesContainer with SalesResultFragment, passing the
        // result under its dataIdKey; no back stack entry is added.
        viewModel.qrcodeResult.observe(viewLifecycleOwner) { qrcode ->
            activity?.let {
                it.supportFragmentManager.beginTransaction().apply {
                    replace(
                        R.id.salesContainer,
                        SalesResultFragment.newInstance(bundleOf(SalesResultFragment.dataIdKey to qrcode)),
                        SalesResultFragment.tag,
                    )
                }.also { transaction ->
                    transaction.commit()
                }
            }
        }
    }

    private fun observeSubmit() {
        val activity = requireActivity()
        val progress = activity.progressDialog(
            "Mengirim..",
            null,
            ProgressDialogConfigurer
        )
        // Dismissed straight away so it stays hidden until loadingState reports true;
        // LoadingObserver then shows it on true and dismisses it on false.
        progress.dismiss()
        viewModel.loadingState.observe(viewLifecycleOwner, LoadingObserver(progress))
    }

    private object ProgressDialogConfigurer : (ProgressDialog) -> Unit {
        override fun invoke(dialog: ProgressDialog) {
            dialog.apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                setCanceledOnTouchOutside(false)
            }
        }
    }

    private class LoadingObserver(private val dialog: ProgressDialog) : (Boolean) -> Unit {
        override fun invoke(isLoading: Boolean) {
            if (isLoading) dialog.show() else dialog.dismiss()
        }
    }

    companion object {
        val tag = SalesSelectionFragment::class.java.name
        /**
         * Keys are prefixed with the fully qualified class name, so they cannot collide with other
         * keys in the same bundle.
         */
        val salesArgKey = "$tag-sales"
        val dataIdKey = "$tag-dataid"
        val qrcodeIdKey = "$tag-qrcodeid"
        /**
         * Callers must supply salesArgKey and qrcodeIdKey, and may supply dataIdKey; the fragment
         * reads them only from arguments.
         */
        fun newInstance(bundle: Bundle) = SalesSelectionFragment().apply {
            arguments = bundle
        }
    }
}
