/*
 * Implements FeedNavigator by turning each request into an explicit Intent, built with Anko's
 * intentFor, and starting it from the Context it is given. Most methods start their screen with no
 * extras. openUrl, openCarDetail, openEventDetail and openBannerDetail each send a boolean flag
 * plus their payload as extras. Nothing is kept between calls, so the methods can be called in any
 * order.
 */
package unnamed

import android.content.Context
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.BengkelSiagaContainerActivity
import id.co.sellara.mitsubishimotors.features.car.CarContainerActivity
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.feednews.FeedsContainerActivity
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.home.HomeContainerActivity
import id.co.sellara.mitsubishimotors.features.profile.EditProfileActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBookingActivity
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveActivity
import org.jetbrains.anko.intentFor

class AppNavigator : FeedNavigator {

    override fun openFeed(context: Context) {

        context.startActivity(context.intentFor<EditProfileActivity>())
    }

    override fun openUrl(context: Context, payload: String) {

        // The payload must parse as an integer. "42" sends the Int 42 under "id" next to
        // detail=true, while a non-numeric payload such as "abc" makes toInt throw
        // NumberFormatException before any activity starts.
        context.startActivity(context.intentFor<DealerActivity>().putExtra("detail", true).putExtra("id", payload.toInt()))

    }

    override fun openEvents(context: Context) {

        context.startActivity(context.intentFor<DealerActivity>())
    }

    override fun openCarDetail(context: Context, payload: CarModel.Data) {

        // The car model travels under "car", beside the flag keyed by
        // CarContainerActivity.tagDetail.
        context.startActivity(context.intentFor<CarContainerActivity>()
            .putExtra(CarContainerActivity.tagDetail, true)
            .putExtra("car", payload))
    }

    override fun openEventDetail(context: Context, payload: EventModel.Data) {

        // Copies the event's id, photo, title, start date and description into a feed-detail
        // model, with null in the third slot and the fixed category "Events".
        val data = ItemDetailFeedsModel(payload.event_id, payload.photo, null, payload.title, payload.start_date, payload.description, "Events")

        // data.id travels twice: once inside the model under "data", and again as a string under
        // "id", so an id of 7 is sent as "7".
        context.startActivity(context.intentFor<FeedsContainerActivity>()
            .putExtra("feedsdetail", true)
            .putExtra("data", data)
            .putExtra("id", data.id.toString()))
    }

    override fun openBannerDetail(context: Context, payload: BannerModel.Data) {

        // Sends the banner model under "data", with navigateToPromo set on the home container.
        context.startActivity(context.intentFor<HomeContainerActivity>()
            .putExtra("navigateToPromo", true)
            .putExtra("data", payload))
    }

    override fun openGallery(context: Context) {
        context.startActivity(context.intentFor<TestDriveActivity>())
    }

    override fun openDealers(context: Context) {
        context.startActivity(context.intentFor<BengkelSiagaContainerActivity>())
    }

    override fun openBooking(context: Context) {
        context.startActivity(context.intentFor<ServiceBookingActivity>())
    }
}
