/*
 * Shows a warranty list from the fragment arguments and asks the user to activate or skip its
 * first entry. onViewCreated fills the title and description from that entry, shows the list, asks
 * the view model for a fresh list and wires each button to a view-model call. Four observers then
 * refresh the list or text, or close the dialog when a call succeeds. A local action string
 * records the last choice, so the button result decides whether to open the vehicle screen before
 * closing.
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
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class WarrantyDialog : BaseDialogFragment() {
    lateinit var adapterWarranty: WarrantyAdapter
    /**
     * Resolved through Koin on first access.
     */
    private val activationManager: NavigationRouter by inject()

    companion object {
        // The list travels in the arguments under "data" and is read back in onViewCreated. It
        // needs at least one item, because the first item supplies the initial title and
        // description, and the reminder that the two buttons answer.
        fun showWarrantyDialog(fragmentManager: FragmentManager, data: List<WarrantyModel.DataWarranty>) {
            val dialog = WarrantyDialog().apply {
                arguments = bundleOf(
                    "data" to data
                )
            }
            dialog.show(fragmentManager, "dialog warranty")

        }
    }

    /**
     * Koin view model scoped to this fragment.
     */
    val warrantyViewModel: WarrantyViewModel by viewModel()
    private var warrantyList: ArrayList<WarrantyModel.DataWarranty> = arrayListOf()
    /**
     * Set only when a list item is tapped. Otherwise it stays empty.
     */
    var vin: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Transparent window background, so only the inflated layout shows. A tap outside does not
        // close the dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_warranty, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("POPUP_WARRANTY_LIST_FOR_BUG_FORM", "POPUP_WARRANTY_LIST_FOR_BUG_FORM")
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing "data" argument yields an empty list, and the next line then throws
        // IndexOutOfBoundsException.
        warrantyList = arguments?.getParcelableArrayList("data") ?: arrayListOf()
        requireView().findViewById<TextView>(R.id.tv_description).text = warrantyList[0].description
        requireView().findViewById<TextView>(R.id.tv_title).text = warrantyList[0].title
        adapterWarranty = WarrantyAdapter(requireContext())
        // The result arrives through the warrantyList observer and replaces the items set just
        // below.
        warrantyViewModel.getPopupWarrantyList()

        // Shared by the click listeners and the popupButton observer. The last press before the
        // result arrives decides what happens.
        var action = ""
        val btnYa = requireView().findViewById<Button>(R.id.btn_ya)
        btnYa.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                action = "activate"
                warrantyViewModel.getPopupWarrantyButton(warrantyList[0].id, "activate")
            }
        })

        val btnNo = requireView().findViewById<Button>(R.id.btn_no)
        btnNo.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                action = "skip"
                warrantyViewModel.getPopupWarrantyButton(warrantyList[0].id, "skip")
            }
        })

        val rvWarranty = requireView().findViewById<RecyclerView>(R.id.rv_warranty)
        rvWarranty.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvWarranty.adapter = adapterWarranty

        val ivDismiss = requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog)
        ivDismiss.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The dialog closes only when skipAll reports success.
                warrantyViewModel.skipAllPopupWarranty()
            }
        })

        // Tapping an item activates that item rather than the first one, and keeps its VIN for the
        // vehicle screen.
        adapterWarranty.setOnItemClickListener {
            action = "activate"
            warrantyViewModel.getPopupWarrantyButton(it.id, "activate")
            vin = it.vin.toString()
        }
        adapterWarranty.replaceItems(warrantyList)

        // On success, nulls are dropped and the list is replaced. Failures and other states leave
        // the current items.
        warrantyViewModel.warrantyList.observe(this) {
            when (it) {
                is Resource.ResourceSuccess<*> -> it.data?.let { data ->
                    adapterWarranty.replaceItems(data.filterNotNull())
                }
                is Resource.Failure -> {
                }
                else -> {}
            }
        }

        // On success the title and description are replaced, with a null field showing as empty
        // text.
        warrantyViewModel.message.observe(this) {
            when (it) {
                is Resource.ResourceSuccess<*> -> {
                    requireView().findViewById<TextView>(R.id.tv_description).text = it.data?.description.orEmpty()
                    requireView().findViewById<TextView>(R.id.tv_title).text = it.data?.title.orEmpty()
                }
                is Resource.Failure -> {
                }
                else -> {}
            }
        }

        // On success, an "activate" choice opens the vehicle screen with "PDI" and the stored VIN
        // and then closes the dialog. Any other choice only closes it. A failure leaves it open
        // for another try.
        warrantyViewModel.popupButton.observe(this) { it ->
            when (it) {
                is Resource.ResourceSuccess<*> -> {
                    if(action == "activate") {
                        activationManager.openVehiclePdiPkt(requireContext(), "PDI", vin, false, true, true)
                        dismiss()
                    } else {
                        dismiss()
                    }
                }
                is Resource.Failure -> {
                }
                else -> {}
            }
        }

        // Closing after skipAll succeeds. Failures keep the dialog shown.
        warrantyViewModel.skipAll.observe(this) {
            when (it) {
                is Resource.ResourceSuccess<*> -> dismiss()
                is Resource.Failure -> {
                }
                else -> {}
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * super.show throws IllegalStateException when the manager has already saved its state. The
     * fallback then adds the dialog with commitAllowingStateLoss.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // Skipped when the fragment is already added, so it is never added twice. In that case
            // the exception is dropped.
            if (!isAdded) {
                val ft = manager.beginTransaction()
                ft.add(this, tag)
                ft.commitAllowingStateLoss()
            }
        }
    }
}
