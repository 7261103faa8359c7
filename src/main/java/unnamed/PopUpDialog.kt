package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel

/**
 * Shows a pop-up with an image, title and HTML description read from a PopUpModel in the
 * arguments, and sizes its window to the content. onResume first sets the window to 80% of the
 * screen in both directions, then a task posted to the layout measures the image, title and
 * description and shrinks the height to fit, still capped at 80%.
 */
class PopUpDialog : BaseDialogFragment() {
    companion object {
        /**
         * Must run after layout; before it the view heights read here are zero.
         */
        private fun adjustDialogSize(dialog: PopUpDialog) {

            val popUpImageHeight = dialog.requireView().findViewById<ImageView>(R.id.iv_pop_up).height
            val popupDescHeight = dialog.requireView().findViewById<TextView>(R.id.tv_pop_up_description).height
            val popupTitleHeight = dialog.requireView().findViewById<TextView>(R.id.tv_pop_up_title).height
            val allViewHeight =
                popUpImageHeight + popupDescHeight + popupTitleHeight
            // Logs only the description's measured height, not the summed total.
            Logger.log(
                "Total item all view ${dialog.requireView().findViewById<TextView>(R.id.tv_pop_up_description).measuredHeight}"
            )
            val screenHeight: Int =
                dialog.resources.displayMetrics.heightPixels
            val maxHeight =
                screenHeight * 80 / 100

            // Adds 24dp of padding above and below. Example: 400 + 300 + 100 = 800px of views plus
            // 96px padding at density 2 gives 896, below a 1600 cap, so the window becomes 896px
            // tall.
            val fitContentHeight = allViewHeight + (dialog.requireActivity().dpToPixels(24) * 2)
            // The comparison uses the padded height against maxHeight. On a 2000px screen, maxHeight is 1600.
            val heightDialog = if (fitContentHeight < maxHeight) {
                fitContentHeight
            } else {
                maxHeight
            }
            // Width stays at 80% of the screen whatever the content.
            val widthDialog = dialog.resources.displayMetrics.widthPixels * 80 / 100
            dialog.dialog?.window?.setLayout(
                widthDialog,
                heightDialog
            )

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.apply {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return inflater.inflate(R.layout.dialog_pop_up, container, false)
    }

    override fun onResume() {
        super.onResume()
        val dialog = this
        // Posting delays the sizing until the layout has been laid out and the measured heights
        // are real.
        requireView().findViewById<ConstraintLayout>(R.id.cl_pop_up).post {
            adjustDialogSize(dialog)
        }


        // Runs before the posted sizing, so the dialog first opens at 80% by 80% and then shrinks.
        val maxHeight =
            resources.displayMetrics.heightPixels * 80 / 100
        val maxWidthDialog = resources.displayMetrics.widthPixels * 80 / 100
        this.dialog?.window?.setLayout(
            maxWidthDialog,
            maxHeight
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no "data" argument, the image, title and description keep their layout defaults.
        val dataPopUp = arguments?.getParcelable<PopUpModel>("data")

        if (dataPopUp != null) {
            Glide.with(this)
                .load(dataPopUp.photo)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.popUpImage)
                    .error(R.drawable.popUpImage))
                .into(requireView().findViewById<ImageView>(R.id.iv_pop_up))
            requireView().findViewById<TextView>(R.id.tv_pop_up_title).text = dataPopUp.title
            requireView().findViewById<TextView>(R.id.tv_pop_up_description).text = Html.fromHtml(dataPopUp.description)
        }


        val ivClose = requireView().findViewById<ImageView>(R.id.close_btn)
        ivClose.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
