/*
 * Fills a title and a description text from the parcelable passed under "data".
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

/** One specification parameter (argument "data"): for each variant, its specs as "label: value unit" lines. */
class SpecificationDetailFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.highlight, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without that argument, the view keeps its layout's text.
        val spesification = arguments?.getParcelable<CarDetailModel.Spesification>("data") ?: return
        view.findViewById<TextView>(R.id.title).text = spesification.parameter
        // Each variant name is followed by its spec lines, and a blank line separates the variant
        // blocks. An empty unit leaves a trailing space that trim removes, e.g. label Power and
        // value 100 give "Power: 100".
        view.findViewById<TextView>(R.id.desc).text = spesification.detail.joinToString("\n\n") { detail ->
            (listOf(detail.variant) + detail.specs.map { "${it.label}: ${it.value} ${it.unit}".trim() }).joinToString("\n")
        }
    }
}
