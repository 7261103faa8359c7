/*
 * Shows a warranty confirmation dialog whose values come from the arguments bundle that
 * newInstance fills. onCreateView makes the window transparent and stops taps outside from
 * dismissing it. onViewCreated sets the title from the message argument and wires three controls.
 * The dismiss icon and the no button only close the dialog. The yes button builds a deep link from
 * the arguments, opens it, closes the dialog and finishes the host activity.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

class WarrantyDialogFragment : BaseDialogFragment() {


    /**
     * Values go into arguments rather than fields, so the framework restores them when the
     * fragment is recreated.
     */
    companion object Factory {
        /**
         * Each key must match the one read back in onViewCreated; a mismatch reads null, or 0 for
         * the Int.
         */
        private const val MASSAGE_KEY = "massage"
        private const val ID_KEY = "id"
        private const val ID_WARRANTY_KEY = "idWarranty"
        private const val IMAGE_WARRANTY_KEY = "imageWarranty"
        private const val MESSAGE_WARRANTY_KEY = "messageWarranty"
        private const val VIN_WARRANTY_KEY = "vinWarranty"
        private const val DES_WARRANTY_KEY = "desWarranty"
        private const val TYPE_POPUP_KEY = "typePopup"

        fun newInstance(
            massage: String,
            id: String,
            idWarranty: Int,
            imageWarranty: String,
            messageWarranty: String,
            vinWarranty: String,
            desWarranty: String,
            type:String
        ): WarrantyDialogFragment {
            return WarrantyDialogFragment().apply {
                // idWarranty is stored as an Int and read back with getInt; all other values are
                // Strings.
                arguments = bundleOf(
                    MASSAGE_KEY to massage,
                    ID_KEY to id,
                    ID_WARRANTY_KEY to idWarranty,
                    IMAGE_WARRANTY_KEY to imageWarranty,
                    MESSAGE_WARRANTY_KEY to messageWarranty,
                    VIN_WARRANTY_KEY to vinWarranty,
                    DES_WARRANTY_KEY to desWarranty,
                    TYPE_POPUP_KEY to type,
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Safe calls make these two steps do nothing when no dialog backs the fragment.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Only the three controls wired in onViewCreated can close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.activity_popup_warranty_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(
            object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            }
        )
        requireView().findViewById<Button>(R.id.btn_ya).setOnClickListener(
            object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    // Arguments are read at click time, not when the view is created.
                    val id = arguments?.getString(ID_KEY)
                    // If the key is missing this gives 0; if arguments itself is null it gives
                    // null, which then appears as "null" in the link.
                    val idWarranty = arguments?.getInt(ID_WARRANTY_KEY, 0)
                    val imageWarranty = arguments?.getString(IMAGE_WARRANTY_KEY)
                    val messageWarranty = arguments?.getString(MESSAGE_WARRANTY_KEY)
                    val vinWarranty = arguments?.getString(VIN_WARRANTY_KEY)
                    val desWarranty = arguments?.getString(DES_WARRANTY_KEY)
                    val typePopup = arguments?.getString(TYPE_POPUP_KEY)
                    // The image, message and description are URL-encoded and other values are
                    // used as given. Any missing string appears as "null".
                    openUrl(
                        "exampleapp://mvrevamp?type=detail&id=$id&idWarranty=$idWarranty&imageWarranty=${Uri.encode(imageWarranty)}&messageWarranty=${Uri.encode(messageWarranty)}&vinWarranty=$vinWarranty" +
                                "&desWarranty=${Uri.encode(desWarranty)}&typePopup=$typePopup"
                    )
                    // For example, an imageWarranty of "a b" goes into the link as "a%20b". After
                    // the link is opened, the dialog closes and the host activity, if still
                    // attached, is finished too.
                    dismiss()
                    activity?.finish()
                }
            }
        )
        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener(
            object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            }
        )
        // Always shows the same bundled drawable; the imageWarranty argument only goes into the
        // deep link.
        requireView().findViewById<ImageView>(R.id.warrantyPopupImageview).setImageDrawable(
            ContextCompat.getDrawable(
                view.context, R.drawable.img_my_warranty_popup
            )
        )

        val message = requireView().findViewById<TextView>(R.id.warrantyPopupTitleTextView)
        // A missing message leaves the title empty.
        message.text = arguments?.getString(MASSAGE_KEY)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
