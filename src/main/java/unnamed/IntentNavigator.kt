/*
 * Implements NavigationRouter by starting each screen with an explicit Intent. Some Intents are
 * built by hand; others come from Anko's startActivity, whose key-value pairs become extras. The
 * extra keys set here must match what each target activity reads, so a key must be renamed on both
 * sides together. Several routes reuse others: navigateToHome and openMenuPage end in openHome,
 * and navigateTo and navigateToHomeShowWelcomeNote end in openHomeWithWelcomeNote. Routes with no
 * screen throw through noRoute instead of starting anything, and the class keeps no state, so
 * calls may come in any order.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

import id.co.sellara.mitsubishimotors.features.contactus.ContactUsActivity
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.CreditSimulationActivity
import id.co.sellara.mitsubishimotors.features.home.CommunityFeatureActivity
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import id.co.sellara.mitsubishimotors.features.slidingInformation.SlidingInformationActivity
import id.co.sellara.mitsubishimotors.features.specialevent.CouponActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SpkSignatureActivity
import id.co.sellara.mitsubishimotors.features.user_manual.view.UserManualSectionActivity
import id.co.sellara.mitsubishimotors.features.user_manual.view.ViewOwnerManualOnlineActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleActivateWarranty
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleAddActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity

import org.jetbrains.anko.startActivity

/**
 * Реализация интерфейса [NavigationRouter] используя intent.
 */
internal class IntentNavigator() : NavigationRouter
{



    // Starts HomeActivity with Welcome_note always true, plus the note type, the
    // community-web-view flag and an optional notification string. Assigning
    // FLAG_ACTIVITY_CLEAR_TOP replaces any other flags, and if HomeActivity is already in the
    // task, the activities above it are closed instead of a second home being stacked on top.
    override fun openHomeWithWelcomeNote(context: Context, type: String, toCommunityWelcomeNote: Boolean, openNotification: String?) {
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("Welcome_note", true)
        intent.putExtra("Welcome_note_type", type)
        intent.putExtra("community_webview", toCommunityWelcomeNote)
        // openNotification may be null, and the extra is then stored as null, so a getStringExtra
        // on the home side returns null just as if it were absent.
        intent.putExtra("open_notification", openNotification)
        context.startActivity(intent)
    }

    // vinNumber may be null and travels under the key constant that VehicleActivateWarranty itself
    // declares, so sender and reader share one name.
    override fun openActivateWarranty(context: Context, vinNumber: String?) {
        context.startActivity<VehicleActivateWarranty>(VehicleActivateWarranty.VIN_NUMBER_KEY to vinNumber)
    }

    override fun openVehicleAdd(context: Context) {
        context.startActivity<VehicleAddActivity>()
    }

    override fun openHome(context: Context) {
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    // Passes type, vin and three flags under their own keys. addFlags ORs CLEAR_TOP into a fresh
    // Intent, which here has the same effect as assigning flags.
    override fun openVehiclePdiPkt(context: Context,type:String,vin:String,isActiveWarranty:Boolean,isConfirm:Boolean,isBack:Boolean) {
        val intent = Intent(context, VehiclePdiPktActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type",type)
        intent.putExtra("vin",vin)
        intent.putExtra("active_warranty",isActiveWarranty)
        intent.putExtra("isConfirm",isConfirm)
        intent.putExtra("isBack",isBack)
        context.startActivity(intent)
    }

    override fun openUserManualSection(context: Context) {
        context.startActivity(Intent(context, UserManualSectionActivity::class.java))
    }

    override fun openCoupon(context: Context) {
        context.startActivity<CouponActivity>()
    }

    override fun openOwnerManualOnline(
        context: Context,
        url: String,
        name: String,
        owner_manual_YEAR: Int,
        nameCache: String
    ) {
        // The viewer must read these exact keys, mixed case included, and owner_manual_YEAR
        // arrives as an Int extra, not a String.
        context.startActivity<ViewOwnerManualOnlineActivity>(
            "owner_manual_URL" to url,
            "owner_manual_NAME" to name,
            "owner_manual_YEAR" to owner_manual_YEAR,
            "name_cache" to nameCache
        )
    }

    override fun openCommunityFeature(context: Context, path: String) {
        // login_url_community is always true on this route, and path is passed on unchanged as
        // path_url.
        val intent = Intent(context, CommunityFeatureActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("login_url_community", true)
            putExtra("path_url", path)
        }
        context.startActivity(intent)
    }

    override fun openSpkSignature(context: Context, vinNumber: String, spkId: String) {
        context.startActivity<SpkSignatureActivity>(
            "data_vin" to vinNumber,
            "data_spk_id" to spkId
        )
    }

    // Maps the car fields onto the contact screen's own keys: dimensi becomes carType, and the
    // engine and chassis numbers become carMachine and carChassis.
    override fun openContactUs(
        context: Context,
        dimensi: String?,
        modelName: String?,
        platNumber: String?,
        engineNumber: String?,
        chassisNumber: String?
    ) {
        context.startActivity<ContactUsActivity>(
            "carType" to dimensi,
            "carChassis" to chassisNumber,
            "carMachine" to engineNumber,
            "carPlateNumber" to platNumber,
            "dealerID" to modelName?.toIntOrNull() // read as a number
        )
    }

    override fun openSlidingInformation(context: Context, token: String) {
        // Clears activities above SlidingInformationActivity and hands it the token. The log call
        // runs before startActivity, so it is written even if the start then fails.
        val intent = Intent(context, SlidingInformationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("token", token)
        Logger.log("cek token 2")
        context.startActivity(intent)
    }

    override fun openCreditSimulation(context: Context) {
        context.startActivity<CreditSimulationActivity>()
    }

    // An order's car in the order tracker: its "contact dealer" button, the contact form about that car at its dealer.
    override fun openCarDetail(context: Context, carName: String, dealerId: String) = openContactUs(context, carName, dealerId)

    // Same as openHome, CLEAR_TOP behaviour included.
    override fun navigateToHome(context: Context) = openHome(context)

    // The home menu is on HomeActivity, which reloads it when it resumes.
    override fun openMenuPage(context: Context) = openHome(context)

    // The profile is a tab of home, opened by its deep link; the link carries no tab.
    override fun navigateToProfile(context: Context, activeTab: String) {
        context.openDeepLink("sellara://profile", false)
    }

    // [page] is a welcome-note type that HomeActivity shows (e.g. After-Warranty-Activation).
    override fun navigateTo(context: Context, page: String, finishCurrent: Boolean) {
        // page becomes Welcome_note_type, with the community flag false and no notification. For
        // example, page "After-Warranty-Activation" reaches home with Welcome_note true and that
        // type.
        openHomeWithWelcomeNote(context, page, false, null)
        // The finish comes after the start request, so the current screen closes behind home. When
        // context is not an Activity, the as? cast yields null and nothing is finished.
        if (finishCurrent) (context as? Activity)?.finish()
    }

    // The viewer reads the name as required and -1 as "no year".
    override fun openPdf(context: Context, url: String, name: String?, year: Int?, nameCache: String) =
        openOwnerManualOnline(context, url, name.orEmpty(), year ?: -1, nameCache)

    // Routes that no screen in this build takes: they fail loudly rather than open nothing.
    private fun noRoute(route: String): Nothing = throw UnsupportedOperationException("IntentNavigator has no route for $route")

    // Each of these routes throws at once from noRoute, whatever its arguments. Callers must not
    // reach them, or must catch UnsupportedOperationException, whose message names the route, e.g.
    // "IntentNavigator has no route for sign-in".
    override fun navigateToSignIn(context: Context, email: String, phone: String, isPasswordReset: Boolean, isSessionExpired: Boolean, isSignUpSuccess: Boolean) = noRoute("sign-in")
    override fun navigateToWelcome(context: Context) = noRoute("welcome")
    override fun navigateToService(context: Context) = noRoute("service")
    override fun navigateToCart(context: Context) = noRoute("cart")
    override fun navigateToBooking(context: Context) = noRoute("booking")
    override fun navigateToSearch(context: Context, query: String) = noRoute("search")
    override fun navigateToDetail(context: Context, slug: String) = noRoute("detail")
    override fun navigateToPromo(context: Context, slug: String, title: String, id: Int, url: String) = noRoute("promo")
    override fun navigateToChat(context: Context, label: String, param: String) = noRoute("chat")
    // This throws even though openContactUs above does start the contact screen, because the two
    // are separate router entries.
    override fun navigationContactUs(context: Context, preSelectedType: String?, preSelectedModelCode: String?, preSelectedModelName: String?, preFilledMessage: String?, extraInfo: String?) = noRoute("contact us")
    // [name] is the welcome-note type, [isWelcomeNotePage] the community-web-view flag, [message] a link to open ("" for none).
    override fun navigateToHomeShowWelcomeNote(context: Context, name: String, isWelcomeNotePage: Boolean, message: String) =
        openHomeWithWelcomeNote(context, name, isWelcomeNotePage, message.ifEmpty { null })
}
