/*
 * A dialog-type fragment that shows a fixed sample vehicle history and a banner image, with no
 * arguments and no data loading. It inflates its layout, and onViewCreated then builds the list
 * with a linear layout manager, spacing decoration and adapter. Next it fills the adapter with two
 * hardcoded entries and loads a drawable into the banner with Glide. The views are reached through
 * Kotlin synthetic properties, which rely on the inflated view, so initView must run only after
 * onCreateView has returned it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import kotlinx.android.synthetic.main.fragment_vehicle_history_detail.*

class VehicleHistoryTutorialFragment : DialogFragmentType() {

    companion object {

        /**
         * Takes no arguments, so every instance is the same, and returns it as the base dialog
         * type.
         */
        fun create(): DialogFragmentType {
            val sparePartDetailFragment = VehicleHistoryTutorialFragment()
            return sparePartDetailFragment
        }
    }

    // Assigned only in initView; reading it before onViewCreated throws
    // UninitializedPropertyAccessException.
    private lateinit var adapterHistory: VehicleHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A process-wide AppCompat switch that allows vector drawables from resources on older
        // platform versions, and it stays on after this fragment is gone.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vehicle_history_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initView() {
        adapterHistory = VehicleHistoryAdapter()
        rvVehicleHistory.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterHistory
            // Spacing is 4 dp, converted to pixels for the device's density.
            addItemDecoration(EqualSpacingItemDecoration(
                    verticalSpacing = context.intDpToPixels(4),
                    horizontalSpacing = context.intDpToPixels(4),
                    includeEdge = false)
            )
        }

        // Fixed sample entries; nothing here replaces them later.
        adapterHistory.setItems(listOf(
                VehicleHistoryModel.Data(
                        date = "5 Februari 2020",
                        dealer = VehicleHistoryModel.Dealer(name = "CV Maju Bersama")
                ),
                VehicleHistoryModel.Data(
                        date = "3 November 2019",
                        dealer = VehicleHistoryModel.Dealer(name = "CV Sinar Terang")
                )
        ))
        civBannerServiceCenter.run {
            // Glide.with(fragment) ties the image request to this fragment's lifecycle, so the
            // load pauses or clears with it.
            Glide.with(this@VehicleHistoryTutorialFragment).load(R.drawable.bg_tes).into(this)
        }
    }
}
