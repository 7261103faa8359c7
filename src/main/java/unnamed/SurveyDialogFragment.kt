/*
 * Shows a survey pop-up for a PopUpSevenDayModel. show() packs the model into the arguments, and
 * the view step renders its image and HTML text and wires the close and follow buttons. Pressing
 * follow reports the model's id through HomeScreenViewModel and shows a spinner. The observed
 * popUpSevenDayData result then opens the survey link on success. On success or failure it
 * dismisses the dialog and resets the button.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.sufficientlysecure.htmltextview.HtmlTextView

class SurveyDialogFragment : BaseDialogFragment() {

    /**
     * Resolved through Koin only on first access, which happens in onViewCreated when the observer
     * is registered.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<HomeScreenViewModel>() }

    companion object {
        fun show(fragmentManager: FragmentManager, model: PopUpSevenDayModel?) {
            val fragment = SurveyDialogFragment().apply {
                // The model is stored as a parcelable under "data", the key onViewCreated reads
                // back. A null model gives a dialog with no image or text set and a follow button
                // that does nothing.
                arguments = bundleOf("data" to model)                
            }
            fragment.show(fragmentManager, "confirmation")            
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transparent window background lets the layout's own shape show, and touches outside
        // the dialog do not close it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.dialog_confirmation, container, false)
    }

    override fun onResume() {
        super.onResume()

        val newHeight = this.resources.displayMetrics.heightPixels * 60 / 100
        // Width is 80% of the screen width, for example 1080 px gives 864 px, while height wraps
        // the content.
        val newWidth = this.resources.displayMetrics.widthPixels * 80 / 100
        dialog?.window
            ?.setLayout(
                newWidth,
                WRAP_CONTENT
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data = arguments?.getParcelable<PopUpSevenDayModel>("data")
        if (data != null) {
            // Glide shows the default image while loading and if the load fails, and crops the
            // cover to fill the view.
            Glide.with(this).load(data.image)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.default_image).error(R.drawable.default_image))
                .into(requireView().findViewById<ImageView>(R.id.image_cover))

            val text = data.content
            // Null content becomes empty HTML, so setHtml always receives a string.
            requireView().findViewById<HtmlTextView>(R.id.text_content).setHtml(text.orEmpty())
        }

        // dialog_confirmation also holds the confirmation and terms dialogs' buttons.
        listOf(R.id.btn_ya, R.id.btn_no, R.id.btnYa, R.id.btnNo).forEach { view.findViewById<View>(it).visibility = View.GONE }
        requireView().findViewById<ImageView>(R.id.close_btn).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })
        requireView().findViewById<Button>(R.id.follow_survey).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                Logger.log("data id = ${data?.id}")

                // Without data the click returns before the spinner appears, so the button stays
                // enabled.
                if (data != null) {
                    val id = data.id
                    viewModel.loadPopUpSevenDaysClick(id)
                } else {
                    return
                }

                // The spinner stays on and the button stays disabled until the observer below
                // reports a result, which keeps repeated presses from sending more requests.
                requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = VISIBLE
                requireView().findViewById<Button>(R.id.follow_survey).isClickable = false
                requireView().findViewById<Button>(R.id.follow_survey).isFocusable = false
            }
        })

        // Observed with the fragment as lifecycle owner. Results that are neither success nor
        // failure fall to the empty branch and change nothing.
        viewModel.popUpSevenDayData.observe(this, Observer { result ->
            when (result) {
                is Resource.ResourceSuccess<*> -> {

                    // The link opens only on success and only if the model has one; the dialog
                    // closes either way.
                    data?.survey_link?.let { link -> openLink(link, requireContext()) }

                    onSurveyFinished()
                }
                is Resource.Failure -> {
                    Logger.log("popupClick 7 days flowUp error = ${result.error}")
                    onSurveyFinished()
                }
                else -> {}
            }
        })

    }

    private fun onSurveyFinished() {

        // Dismisses first, then resets the loading spinner and re-enables the follow button.
        dismiss()

        requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = GONE
        requireView().findViewById<Button>(R.id.follow_survey).isClickable = true
        requireView().findViewById<Button>(R.id.follow_survey).isFocusable = true
    }

    private fun openLink(url: String, context: Context): Unit {
        // The ACTION_VIEW intent is started from the context passed in, which the observer
        // supplies as the fragment's own.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // If no activity can handle the URL, startActivity throws ActivityNotFoundException,
        // which is only logged.
        try {
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            intent.setPackage(null)
            Logger.log("cek url no activity $url")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
