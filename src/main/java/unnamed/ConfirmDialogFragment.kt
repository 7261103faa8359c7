/*
 * Shows a yes/no confirmation dialog whose message, member id and approve-or-reject mode come from
 * the arguments Bundle built by newInstance. The yes button calls postApproveVinMember or
 * postRejectVinMember on a VinMemberViewModel shared with the host activity, then dismisses. The
 * dismiss icon and the no button only dismiss. Views are found through a lazily filled cache that
 * is cleared in onDestroyView, so findViewCached works only while a view exists.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ConfirmDialogFragment : BaseDialogFragment() {

    private val viewModel: VinMemberViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transparent window background lets the layout's own shape show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewCached<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) = dismiss()
        })
        findViewCached<Button>(R.id.btn_ya).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                val arg = arguments
                // Comparing with true sends missing arguments or a missing flag down the reject
                // path. There, missing arguments fall back to id 0.
                if (arg?.getBoolean(BUNDLE_CEK_REQUEST) == true) {
                    viewModel.postApproveVinMember(arg.getInt(BUNDLE_ID))
                } else viewModel.postRejectVinMember(arg?.getInt(BUNDLE_ID) ?: 0)
                dismiss()
            }
        })
        findViewCached<Button>(R.id.btn_no).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) = dismiss()
        })
        // These texts and visibilities are set in code because the layout serves more than one
        // dialog.
        findViewCached<Button>(R.id.btn_ya).text = "Ya"
        findViewCached<TextView>(R.id.tv_massage).text = arguments?.getString(BUNDLE_MASSAGE)
        findViewCached<Button>(R.id.btn_no).visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.iv_icon).visibility = View.GONE
        findViewCached<TextView>(R.id.tv_title).visibility = View.GONE
        findViewCached<TextView>(R.id.tv_massage).visibility = View.VISIBLE
        // dialog_confirm also holds ErrorMessageDialogFragment's buttons.
        listOf(R.id.btnYa, R.id.btnNo).forEach { view.findViewById<View>(it).visibility = View.GONE }
    }

    /**
     * The fragment can outlive its view, so without this step cached entries would point into the
     * destroyed view hierarchy after the view is recreated.
     */
    override fun onDestroyView() {
        // Cleanup view cache to prevent memory leaks
        viewCache.clear()
        super.onDestroyView()
    }

    // Cache views to avoid repeated findViewById calls
    private val viewCache = mutableMapOf<Int, View?>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        // getOrPut stores null results too, and !! then throws for an absent id. A cache entry
        // made while view is null stays null until the cache is cleared. The unchecked cast fails
        // only where the value is used as the wrong type.
        return viewCache.getOrPut(id) { view?.findViewById(id) }!! as T
    }


    companion object {
        /**
         * Packs message, id and mode under the keys below, so they survive fragment recreation.
         */
        fun newInstance(massage: String, id: Int, cekRequest: Boolean) = ConfirmDialogFragment().apply {
                arguments = bundleOf(BUNDLE_MASSAGE to massage, BUNDLE_ID to id, BUNDLE_CEK_REQUEST to cekRequest)
            }

        const val BUNDLE_MASSAGE = "massage"
        const val BUNDLE_ID = "id"
        const val BUNDLE_CEK_REQUEST = "cek_request"
    }
}
