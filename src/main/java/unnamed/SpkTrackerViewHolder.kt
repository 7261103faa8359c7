/*
 * Fills one expandable card of an order-tracking list from a vehicle record and the search result
 * that holds it, and wires the card's clicks. bind is the single entry point: it sets the texts,
 * collapses the detail area and attaches adapters for the stage row and the history list. It then
 * hands off to bindHistoryNavigation, bindContactButton and bindTrackButton. The holder keeps
 * state across binds in currentPosition, statusTitles and the two adapters, so a rebind must reset
 * whatever it relies on. Delete and contact actions go through callbacks passed in on each bind,
 * while analytics events and screen navigation go straight through the hosting activity.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.HistoryX
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.StatusX
import id.co.sellara.mitsubishimotors.features.spktracker.view.EPDIActivity

/**
 * Binds one vehicle of an SPK together with its parent search result. The history page index is
 * kept per holder and starts again at the first page on each bind.
 */
class SpkTrackerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.carContainer)
    private val carImage = itemView.findViewById<ImageView>(R.id.carImage)
    private val carNameTop = itemView.findViewById<TextView>(R.id.carNameTop)
    private val carVariantTop = itemView.findViewById<TextView>(R.id.carVariantTop)
    private val trackStatus = itemView.findViewById<TextView>(R.id.trackStatus)
    private val expandButton = itemView.findViewById<ImageView>(R.id.expandButton)
    private val detailLayout = itemView.findViewById<ConstraintLayout>(R.id.vehicleDetailLayout)
    private val expandArrow = itemView.findViewById<ImageView>(R.id.expandArrow)
    private val carNameBottom = itemView.findViewById<TextView>(R.id.carNameBottom)
    private val carVariantBottom = itemView.findViewById<TextView>(R.id.carVariantBottom)
    private val colorText = itemView.findViewById<TextView>(R.id.colorText)
    private val spkNumber = itemView.findViewById<TextView>(R.id.spkNumber)
    private val customerType = itemView.findViewById<TextView>(R.id.customerType)
    private val spkCustomer = itemView.findViewById<TextView>(R.id.spkCustomer)
    private val dealerSpkNumber = itemView.findViewById<TextView>(R.id.dealerSpkNumber)
    private val dealerName = itemView.findViewById<TextView>(R.id.dealerName)
    private val dealerCity = itemView.findViewById<TextView>(R.id.dealerCity)
    private val statusRecycler = itemView.findViewById<RecyclerView>(R.id.rvOrderStatus)
    private val historyRecycler = itemView.findViewById<RecyclerView>(R.id.rvOrderStatusHistory)
    private val trackButton = itemView.findViewById<Button>(R.id.trackButton)
    private val contactDealerButton = itemView.findViewById<Button>(R.id.secondaryButton)

    private val previousNav = itemView.findViewById<TextView>(R.id.previousNav)
    private val nextNav = itemView.findViewById<TextView>(R.id.nextNav)
    private val pageCounter = itemView.findViewById<TextView>(R.id.pageCounter)
    /**
     * Shown on the page counter as currentPosition + 1, so index 2 reads "3"; after a bind only
     * the previous and next clicks change it.
     */
    private var currentPosition = 0

    /**
     * The cast runs when the holder is created, so the item view's context must be an Activity or
     * construction throws; hideKeyboard is called on it on every card click.
     */
    private val context = itemView.context as Activity
    private var statusTitles = mutableListOf<String>()
    private val statusAdapter = StatusAdapter()
    private val historyAdapter = HistoryStatusAdapter()
    /**
     * Handed to both the stage row and the history list of this holder; the pool gives out views
     * by view type.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    fun bind(
            data: SpkDetailModel,
            parentData: SPKTrackerSearchResultModel,
            onDeleteVehicle: ((String) -> Unit)?,
            onContactDealer: ((String, String) -> Unit)?
    ) {
        carImage.loadImage(data.car_thumbnail)
        carImage.loadImage(data.car_thumbnail)
        carNameTop.text = data.car_name
        carVariantTop.text = data.car_variant
        carNameBottom.text = data.car_name
        carVariantBottom.text = data.car_variant
        colorText.text = data.car_color?.let { StringUtils.formatColorName(it) }
        trackStatus.text = data.track_status_description

        // spk
        spkNumber.text = parentData.spk_number
        customerType.text = parentData.customer_type
        spkCustomer.text = parentData.spk_customer
        dealerSpkNumber.text = parentData.dealer_spk_number
        // dealer info
        dealerName.text = parentData.dealer_name
        dealerCity.text = parentData.dealer_city

        // The expanded flag is a local captured by the click listener below, so every bind starts
        // collapsed, with the down arrow and hidden details, whatever the recycled view showed
        // before.
        var expanded = false
        expandArrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.arrow_down))
        detailLayout.hide()
        // Only the expanding click logs an event; collapsing logs nothing.
        rootLayout.setSafeOnClickListener {
            context.hideKeyboard()

            if (expanded) {
                expandArrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.arrow_down))
                detailLayout.hide()
                expanded = false
            } else {
                logExpandedEvent(itemView.context, parentData)
                expandArrow.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.arrow_up))
                detailLayout.show()
                expanded = true
            }
        }

        // order status recycler view
        val gridLM = LinearLayoutManager(historyRecycler.context, RecyclerView.HORIZONTAL, false)

        // Horizontal row of tracking stages; setHasFixedSize tells RecyclerView that adapter
        // changes do not change the list's own size, so it can skip relayout of the parent.
        statusRecycler.layoutManager = gridLM
        statusRecycler.adapter = statusAdapter
        statusRecycler.setHasFixedSize(true)
        statusRecycler.setRecycledViewPool(recycledViewPool)

        // order status history
        val orderLj = LinearLayoutManager(historyRecycler.context, RecyclerView.VERTICAL, false)

        historyRecycler.layoutManager = orderLj
        historyRecycler.adapter = historyAdapter
        historyRecycler.setHasFixedSize(true)
        historyRecycler.setRecycledViewPool(recycledViewPool)

        data.tracking_status.status.forEach { status ->
            statusTitles.add(status.title)
        }

        // The stage adapter gets this vehicle's full stage list; bindTrackButton and
        // bindContactButton read the same list by index and by status.
        statusAdapter.updateData(data.tracking_status.status)

        // Only the first history entry is shown initially, which matches the page counter starting
        // at "1". With empty history the adapter is cleared.
        if (!data.tracking_status.history.isEmpty()) {
            historyAdapter.setItems(data.tracking_status.history[0].status)
        } else {
            historyAdapter.clearItems()
        }

        // Called after the first page is loaded so that its reset to position 0 and counter "1"
        // match what the adapter already shows.
        bindHistoryNavigation(data.tracking_status.history)

        // bottom part
        expandButton.setSafeOnClickListener {
            // Passes the vehicle id as a string to the caller's callback and then logs the event;
            // with a null callback only the event is logged.
            onDeleteVehicle?.invoke(data.id.toString())
            logDeleteVehicleEvent(itemView.context, data, parentData)
        }

        // Binding contact dealer button
        val firstVehicle = parentData.details.first()
        // The contact action gets the variant of the first vehicle in the parent result, not of
        // this row's vehicle; first() throws NoSuchElementException if details is empty.
        bindContactButton(data.tracking_status.status, firstVehicle.car_variant, parentData.dealer_id.toString(), onContactDealer)

        // Binding track button
        bindTrackButton(data)
    }

    private fun bindTrackButton(data: SpkDetailModel) {
        trackButton.setSafeOnClickListener {
            // The whole vehicle record travels under the "data_tracker" extra, so SpkDetailModel
            // must be storable in an Intent.
            val intent = Intent(itemView.context, EPDIActivity::class.java)
            intent.putExtra("data_tracker", data)
            itemView.context.startActivity(intent)
        }

        // Visibility reads stages by position, so the list needs at least four entries or indexing
        // throws. Example: stage quantities [_, _, 2, 1] with data.quantity 2 gives 2 > 0 and 1 !=
        // 2, so the button shows; with stage index 3 at 2 it is gone.
        val trackStatus = data.tracking_status.status

        trackButton.visibility = if (
                trackStatus[2].quantity > 0 &&
                trackStatus[3].quantity != data.quantity) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun bindContactButton(list: List<StatusX>, carVariant: String, dealerId: String, onContactDealer: ((String, String) -> Unit)?) {
        // The profile is read and checked once per bind, so a profile completed after binding
        // still counts as incomplete until the card is bound again; the cast throws if cachedData
        // holds a non-null value of another type.
        val profileModel = UserSession.cachedData as ProfileModel.Data?
        val isProfileComplete = ProfileValidator.isBasicProfileComplete(profileModel)

        contactDealerButton.setSafeOnClickListener {
            // An incomplete profile shows the prompt instead of calling onContactDealer.
            if (!isProfileComplete) {
                showProfileAlert(contactDealerButton.context)
            } else {
                onContactDealer?.invoke(carVariant, dealerId)
            }
        }

        // The button stays visible only while fewer than four stages are complete or active
        var pembayaranDanAdminDozen = 0
        // Only exact "complete" or "active" strings count. Example: complete, complete, active,
        // pending gives 3, so the button shows; one more complete or active stage makes 4 and
        // hides it.
        list.forEach { x -> if (x.status == "complete" || x.status == "active") pembayaranDanAdminDozen++ }
        if (pembayaranDanAdminDozen < 4) contactDealerButton.show() else if(pembayaranDanAdminDozen > 3) contactDealerButton.hide()
    }

    private fun bindHistoryNavigation(history: List<HistoryX>) {
        // The click listeners below capture this bind's history list, so paging always walks the
        // entries of the vehicle bound last.
        currentPosition = 0
        // The primary color marks a direction that has reached its end and secondary one that can
        // still move; on a fresh bind previous is at its end.
        previousNav.setTextColorRes(R.color.primary)
        pageCounter.text = "1"
        previousNav.setSafeOnClickListener {
            // At position 0 the click does nothing, which also covers an empty history.
            if (currentPosition > 0) {
                currentPosition--
                Logger.log(history[currentPosition].vin)
                historyAdapter.clearItems()
                historyAdapter.setItems(history[currentPosition].status)
                pageCounter.text = "${currentPosition+1}"

                // Moving back always leaves next able to move, so next turns secondary in both
                // branches and only previous depends on whether the first page was reached.
                if (currentPosition != 0) {
                    previousNav.setTextColorRes(R.color.secondary)
                    nextNav.setTextColorRes(R.color.secondary)
                } else {
                    previousNav.setTextColorRes(R.color.primary)
                    nextNav.setTextColorRes(R.color.secondary)
                }
            }
        }

        nextNav.setSafeOnClickListener {
            // With an empty history size - 1 is -1, so the click does nothing. Example with 3
            // entries: from 0 a click moves to 1 and shows "2", a second moves to 2, shows "3" and
            // turns next primary, and a third does nothing.
            if (currentPosition < history.size - 1) {
                currentPosition++
                Logger.log(history[currentPosition].vin)
                historyAdapter.clearItems()
                historyAdapter.setItems(history[currentPosition].status)
                pageCounter.text = "${currentPosition+1}"
                if (currentPosition == history.size - 1) {
                    nextNav.setTextColorRes(R.color.primary)
                    previousNav.setTextColorRes(R.color.secondary)
                } else {
                    nextNav.setTextColorRes(R.color.secondary)
                    previousNav.setTextColorRes(R.color.secondary)
                }
            }
        }
    }

    private fun showProfileAlert(context: Context) {
        // The negative button, labelled with the platform's yes string, opens the profile-editing
        // deep link through navigateUrlTo; the positive one, labelled no, only dismisses the
        // dialog.
        context.alert {
            message = "Profile Anda belum lengkap, lengkapi sekarang?"
            negativeButton(
                    titleId = android.R.string.yes,
                    onClickListener = { navigateUrlTo(context, "sellara://editprofile") }
            )
            positiveButton(titleId = android.R.string.no, onClickListener = { dialog -> dialog.dismiss() })
        }.show()
    }

    /**
     * Casts the context to BaseActivity, so this throws for any other host; each added pair
     * becomes one attribute of the event.
     */
    private fun logExpandedEvent(context: android.content.Context, model: SPKTrackerSearchResultModel) {
        (context as BaseActivity).setMoengageLogEvent("Lacak Pesanan Kendaraan - Expanded") {
            add("current_page" to "Lacak Pesananan Kendaraan")
            add("user_id" to model.user_id)
            add("spk_number" to model.spk_number)
            add("dealer_id" to model.dealer_id)
            add("dealer_code" to model.dealer_code)
            add("dealer_name" to model.dealer_name)
            add("salesman_code" to model.salesman_code)
            add("salesman_name" to model.salesman_name)
            add("spk_customer" to model.spk_customer)
        }
    }

    /**
     * Sends the same attributes as the expanded event plus the vehicle's id, name and color, and
     * runs on each click of the delete control.
     */
    private fun logDeleteVehicleEvent(context: android.content.Context,detail: SpkDetailModel, searchResult: SPKTrackerSearchResultModel) {
        (context as BaseActivity).setMoengageLogEvent("Lacak Pesanan Kendaraan History - Delete Mobil") {
            add("current_page" to "Lacak Pesananan Kendaraan")
            add("user_id" to searchResult.user_id)
            add("vehicle_id" to detail.id)
            add("vehicle_name" to detail.car_name)
            add("color_name" to detail.car_color)

            add("spk_number" to searchResult.spk_number)
            add("dealer_id" to searchResult.dealer_id)
            add("dealer_code" to searchResult.dealer_code)
            add("dealer_name" to searchResult.dealer_name)
            add("salesman_code" to searchResult.salesman_code)
            add("salesman_name" to searchResult.salesman_name)
            add("spk_customer" to searchResult.spk_customer)
        }
    }

}
