/*
 * Shows one highlight in a dialog, reusing the gallery row's highlight layout and filling it from
 * the parcelable stored under the "data" argument.
 */
package unnamed

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

/** One gallery highlight (argument "data"): its photo, title and description. */
class HighlightDetailDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.highlight, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without that argument the view stays as inflated, with no photo or text.
        val highlight = arguments?.getParcelable<CarDetailModel.Highlight>("data") ?: return
        view.findViewById<ImageView>(R.id.image).loadImageWithOptions(highlight.photo)
        view.findViewById<TextView>(R.id.title).text = highlight.title
        // desc holds HTML markup, which fromHtml turns into styled text.
        view.findViewById<TextView>(R.id.desc).text = Html.fromHtml(highlight.desc)
    }
}
