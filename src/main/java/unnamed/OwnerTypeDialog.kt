/*
 * Shows a dialog that asks whether the user is the vehicle owner or a member, then submits a VIN
 * request through HomeViewModel with request type 1 for owner or 2 for member. It is built through
 * newInstance, whose argument keys are read back in onViewCreated. The confirm button and progress
 * bar are switched first by the click handler and then by the requestVinResult observer. Loading
 * disables the button, success opens a message dialog and closes this one, and failure shows an
 * error dialog while leaving this one open.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.sufficientlysecure.htmltextview.HtmlTextView

class OwnerTypeDialog : BaseDialogFragment() {

    private val viewModel: HomeViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The transparent window background lets only the inflated layout's own shape show.
        // Tapping outside does not close the dialog, which leaves the close icon and the no button
        // to dismiss it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.owner_type_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_ya).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Disabled before the request is posted so further taps cannot send another one;
                // the observer or the else branch below enables it again.
                requireView().findViewById<Button>(R.id.btn_ya).isEnabled = false
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

                // RadioGroup reports -1 when nothing is checked, which falls outside
                // 1..Integer.MAX_VALUE and reaches the else branch.
                when (requireView().findViewById<RadioGroup>(R.id.radio_user_type).checkedRadioButtonId) {
                    in 1..Integer.MAX_VALUE -> {
                        val selectedId = requireView().findViewById<RadioGroup>(R.id.radio_user_type).checkedRadioButtonId
                        val radioButton = requireView().findViewById<RadioGroup>(R.id.radio_user_type).findViewById<RadioButton>(selectedId)

                        Logger2.log("cek selected radio id = ${radioButton.tag}")

                        // The choice is read from the checked button's tag, not its id, so the
                        // layout's tags must be exactly "owner" or "member"; any other tag only
                        // shows the toast.
                        if (radioButton.tag.toString() == "owner"){
                            viewModel.postVinRequest(arguments?.getString("vin"), arguments?.getString("no_engine"), requestType = 1)
                        } else if (radioButton.tag.toString() == "member") {
                            viewModel.postVinRequest(arguments?.getString("vin"), arguments?.getString("no_engine"), requestType = 2)
                        } else Toast.makeText(requireView().findViewById<Button>(R.id.btn_ya).context, "User type harus di pilih salah satu", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(requireView().findViewById<Button>(R.id.btn_ya).context, "User type harus di pilih salah satu", Toast.LENGTH_SHORT).show()
                        requireView().findViewById<Button>(R.id.btn_ya).isEnabled = true
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    }
                }
            }
        })

        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        // imvCancel and imvQuestion only hide and show the explanation panel; they never touch the
        // request state.
        requireView().findViewById<ImageButton>(R.id.imvCancel).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_question).visibility = View.GONE
            }
        })

        requireView().findViewById<ImageButton>(R.id.imvQuestion).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                (requireView().findViewById<ConstraintLayout>(R.id.layout_question)).visibility = View.VISIBLE
            }
        })

        requireView().findViewById<ImageView>(R.id.ivOwnerIcon).setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.stnk))

        // The string template turns a missing argument into the text "null"; the key is spelled
        // "massage" to match newInstance.
        requireView().findViewById<HtmlTextView>(R.id.htmlMessage).setHtml("${arguments?.getString("massage")}")

        requireView().findViewById<TextView>(R.id.tvOwnerDesc).text = arguments?.getString("desc_owner")

        // Each handled state sets the progress bar and confirm button together; any state other
        // than these three changes nothing.
        viewModel.requestVinResult.observe(this) { hk ->
            if (hk is Resource.ResourceSuccess){
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_ya).isEnabled = true

                // A null message becomes an empty string; the success dialog is shown on the
                // parent manager before dismiss so it is not tied to this dialog.
                val successDialogFragment = MessageDialogFragment.newInstance(hk.message.orEmpty())
                successDialogFragment.show(parentFragmentManager, "success dialog")

                dismiss()

            } else if (hk is Resource.Failure){
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_ya).isEnabled = true
                // This dialog stays open here, so the user can pick again and resend.
                val error = ErrorMessageDialogFragment.newInstance(hk.error.toString())
                error.show(parentFragmentManager,"error dialog")
            } else if (hk is Resource.ResourceLoading){
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_ya).isEnabled = false
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * massage is rendered as HTML by HtmlTextView; vin and no_engine may be null and are
         * passed to postVinRequest unchanged.
         */
        fun newInstance(massage: String, vin: String?, no_engine: String?, desc_owner: String?): OwnerTypeDialog {
            val args = Bundle()
            args.putString("massage", massage)
            args.putString("vin", vin)
            args.putString("no_engine", no_engine)
            args.putString("desc_owner", desc_owner)

            val dialog = OwnerTypeDialog()
            dialog.arguments = args

            return dialog
        }
    }

}
