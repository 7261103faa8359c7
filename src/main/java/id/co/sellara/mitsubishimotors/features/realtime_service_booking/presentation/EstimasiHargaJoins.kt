package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.Context
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import unnamed.BaseBindingActivity
import unnamed.BookingConfirmDialog
import unnamed.PermissionCallbacks
import unnamed.RealtimeBookingDisclaimerDialog
import unnamed.RealtimeBookingViewModel
import unnamed.RetryRequest

/*
 * The cost-estimate screens (RealTimeServiceBookingEstimasiHargaActivity and its BackUp) name the view model's, the
 * dialogs' and the permission callbacks' members in other forms; each name here is the member under the caller's name.
 */

/** Book now: the booking made on the add screen, confirmed with its id (the view model's updatePostBookingNow). */
fun RealtimeBookingViewModel.updateBookingNow(post: RtbCreateBookingPostModule, id: String) = updatePostBookingNow(post, id)

fun RealtimeBookingViewModel.getRealtimeBookingDisclaimer() = fetchRealtimeBookingDisclaimer()

val BookingConfirmDialog.Companion.factory: BookingConfirmDialog.Companion get() = this

val RealtimeBookingDisclaimerDialog.Companion.factory: RealtimeBookingDisclaimerDialog.Companion get() = this

/** The estimate screen's first load: the real-time booking disclaimer that observeDisclaimer shows (the BackUp screen asks for it the same way). */
fun BaseBindingActivity<RealtimeBookingViewModel>.initialize(context: Context) = viewModel.getRealtimeBookingDisclaimer()

/* The permission callbacks in setter form: what runs once all are granted, and the rationale with its retry. */
fun PermissionCallbacks.setOnFinish(block: () -> Unit) { onFinish = block }

fun PermissionCallbacks.setOnRequest(block: (RetryRequest) -> Unit) { onRequest = block }
