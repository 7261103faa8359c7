/*
 * Shows a car's description and a horizontally scrolling list of highlights, both read from a
 * CarDetailModel.Data parcelable passed in the fragment arguments under the key "car".
 * onCreateView only inflates the layout; onViewCreated then fills it, so the views exist by the
 * time the arguments are read into them.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

class CarHighlightsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_car_detail3, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // If the arguments or the "car" entry are absent, args is null, so the description is set
        // to null and the adapter is left without items.
        val args = arguments?.getParcelable<CarDetailModel.Data>("car")

        val descriptionView: TextView = requireView().findViewById(R.id.fragment_car_detail3_txt_description)
        descriptionView.text = args?.description

        val adapter: CarHighlightsAdapter = CarHighlightsAdapter()

        args?.highlights_info?.let { adapter.setItems(it) }

        val highlightsView: RecyclerView = requireView().findViewById(R.id.fragment_car_detail3_rv_highlights)
        highlightsView.setHasFixedSize(true)
        highlightsView.layoutManager = LinearLayoutManager(highlightsView.context, RecyclerView.HORIZONTAL, false)
        highlightsView.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
