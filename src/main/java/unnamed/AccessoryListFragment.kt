/*
 * Shows a car's accessories as a scrolling list: the fragment inflates its layout, and once the
 * view exists it reads the CarDetailModel.Data stored under the "car" argument. It then hands that
 * model's accessories to an AccessoryAdapter attached to the recycler view.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel

class AccessoryListFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accessory_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = arguments?.getParcelable<CarDetailModel.Data>("car")

        val adapter = AccessoryAdapter(context)
        val linearLayoutManager = LinearLayoutManager(context)

        // The adapter and layout manager are attached before any items are set, so the list first
        // renders empty.
        requireView().findViewById<RecyclerView>(R.id.recycler_accessory).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_accessory).layoutManager = linearLayoutManager

        val list = data?.accessories
        // If the argument is missing or its accessories list is null, the adapter never gets items
        // and the screen stays an empty list.
        if (list != null) {
            adapter.setItems(list)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
