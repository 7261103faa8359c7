/*
 * Lists a car's specifications from the "data" argument and opens a detail screen for the one
 * tapped. On the first view creation it also opens the specification at the "position" argument
 * right away. Each detail screen replaces fragment_container and goes on the back stack, so
 * pressing back returns to this list.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

class SpecificationListFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_specification_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val data = arguments?.getParcelable<CarDetailModel.Data>("data")

        // Defaults to the first specification when no position was passed.
        val position = requireArguments().getInt("position", 0)

        val adapter = SpecificationAdapter(context)

        val lm =
            LinearLayoutManager(context)
        val rv: RecyclerView = requireView().findViewById(R.id.recycler_view)
        rv.adapter = adapter
        rv.layoutManager = lm

        data?.spesifications?.let {
            adapter.setItems(it)
        }

        // The lambda's position parameter shadows the outer one, so the tapped row, not the
        // argument, picks the item.
        adapter.setOnItemClickListener { _, parent, position, type ->
            openDetail(adapter.data[position])
        }

        // The preselected specification opens at once, only the first time this view is created.
        if (!requireArguments().getBoolean("detailOpened", false)) {
            // The flag lives in the arguments bundle, which outlasts the view, so coming back from
            // the detail screen does not open it again.
            requireArguments().putBoolean("detailOpened", true)
            data?.spesifications?.get(position)?.let {
                openDetail(spesification = it)
            }
        }

    }

    private fun openDetail(spesification: CarDetailModel.Spesification) {
        val args = Bundle()
        args.putParcelable("data", spesification)

        val fragment = SpecificationDetailFragment()
        fragment.arguments = args

        // When the fragment has no manager, as when it is detached, no detail screen opens.
        fragmentManager?.also {
            it.beginTransaction().run {
                replace(R.id.fragment_container, fragment)
                addToBackStack("detail")
                commit()
            }
        }
    }
}
