/*
 * Shows one spare part's details from a model passed in the fragment arguments and sends two
 * analytics events for the screen. newInstance stores the model under "data", and onViewCreated
 * reads it back under that same key. If the argument is missing, the views keep their inflated
 * state and no event is sent. The fragment also hides menu group 0 while it is shown.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartModel
import org.sufficientlysecure.htmltextview.HtmlTextView

class SparePartDetailFragment : BaseFragment() {

    companion object {
        val TAG: String = SparePartDetailFragment::class.java.name

        /**
         * The model goes into the bundle so it survives fragment recreation, and it is read back
         * under the same "data" key in onViewCreated.
         */
        fun newInstance(data: SparePartModel.Data): BaseFragment {
            return SparePartDetailFragment().apply {
                arguments = bundleOf("data" to data)
            }
        }
    }

    /**
     * Sends one MoEngage-named event with the part's display and price fields and one TD-named
     * event with the cached user id. Both events carry the same current_page value.
     */
    private fun trackScreen(data: SparePartModel.Data) {
        setMoengageLogEvent("Spare Parts Detail") {
            add("current_page" to "Spare Part Detail")
            add("part_id" to data.part_id)
            add("title" to data.title)
            add("type" to data.type)
            add("type_id" to data.type_id)
            add("part_code" to data.part_code)
            add("strike_price" to data.strike_price)
            add("currentprice" to data.current_price)
            add("is_discount" to data.is_discount)
        }

        setTdLogEvent("t107036_mymitsubishiapp_sparepartsdetail") {
            add("current_page" to "Spare Part Detail")
            add("user_id" to CachePrefs.instance.getUserId())
            add("part_id" to data.part_id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onPrepareOptionsMenu below would not be invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sparepart_detail, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Group 0 is hidden rather than removed, so the other screens' items come back when this
        // fragment goes away.
        menu.setGroupVisible(0, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The whole block depends on the "data" argument, so a missing or wrongly typed value
        // skips every view update and the tracking.
        arguments?.getParcelable<SparePartModel.Data>("data")?.let { data ->
            Glide.with(this)
                .load(data.photo)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                )
                .into(requireView().findViewById<ImageView>(R.id.sparepart_detail_image))

            requireView().findViewById<TextView>(R.id.sparepart_detail_title).text = data.title
            requireView().findViewById<TextView>(R.id.sparepart_detail_code).text = data.part_code

            // The discount badge follows the flag alone and is set on every view creation, so a
            // reused view never keeps a stale state.
            if (data.is_discount) {
                requireView().findViewById<TextView>(R.id.sparepart_detail_discount).show()
            } else {
                requireView().findViewById<TextView>(R.id.sparepart_detail_discount).hide()
            }

            requireView().findViewById<TextView>(R.id.sparepart_detail_strike_price).apply {
                text = data.strike_price
                // OR-ing the flag keeps the TextView's existing paint flags while adding the
                // strike-through.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            // A null current price leaves the price view as inflated, and the value is rendered as
            // HTML rather than plain text.
            data.current_price?.let { current_price ->
                requireView().findViewById<HtmlTextView>(R.id.sparepart_detail_price).setHtml(
                    current_price
                )
            }

            // Null entries map to null titles, which joinToString prints as "null", so [A, null]
            // gives "A, null". A null list gives "-".
            val recommendations = data.recommendations?.map { it?.title }?.joinToString(", ")
                ?: "-"
            requireView().findViewById<TextView>(R.id.sparepart_detail_desc).text =
                "Direkomendasikan untuk : $recommendations"

            // Tracking is queued on the view's message queue, so it runs after this setup has
            // finished.
            view.post { trackScreen(data) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
