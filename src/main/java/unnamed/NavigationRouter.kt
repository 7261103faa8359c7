package unnamed

import android.content.Context

interface NavigationRouter {
    /**
     * The three flags let the sign-in screen reflect why it was opened.
     */
    fun navigateToSignIn(
        context: Context,
        email: String,
        phone: String,
        isPasswordReset: Boolean,
        isSessionExpired: Boolean,
        isSignUpSuccess: Boolean
    )

    fun navigateToWelcome(context: Context)
    fun navigateToService(context: Context)

    fun navigateToProfile(context: Context, activeTab: String)

    /** Opens the screen named [page]; [finishCurrent] closes the calling one. */
    fun navigateTo(context: Context, page: String, finishCurrent: Boolean)

    /** Opens the PDF at [url] in the online viewer, cached under [nameCache]. */
    fun openPdf(context: Context, url: String, name: String?, year: Int?, nameCache: String)

    fun navigateToCart(context: Context)
    fun navigateToBooking(context: Context)

    fun navigateToHome(context: Context)

    /** After a sent form (contact us, leave a message): back to home. */
    fun navigate(context: Context) = navigateToHome(context)

    /** Leaves the screen (the community web view when its page can't go back). */
    fun navigateBack(activity: android.app.Activity) = activity.finish()
    fun navigateToSearch(context: Context, query: String)
    fun navigateToDetail(context: Context, slug: String)
    fun navigateToPromo(context: Context, slug: String,title: String,id: Int, url: String)
    fun navigateToChat(context: Context, label: String, param: String)
    /**
     * Every prefill argument defaults to null, so callers can open the form empty or pass only
     * what they know.
     */
    fun navigationContactUs(
        context: Context,
        preSelectedType: String ?= null,
        preSelectedModelCode: String? = null,
        preSelectedModelName: String? = null,
        preFilledMessage: String? = null,
        extraInfo: String? = null,
        )



    /**
     * message defaults to empty, so callers can leave it out.
     */
    fun navigateToHomeShowWelcomeNote(context: Context,
                                      name: String,
                                      isWelcomeNotePage: Boolean,
                                      message: String = ""
    )

    /** The onboarding slides shown after sign-up, fetched with the new session's token. */
    fun openSlidingInformation(context: Context, token: String)

    /** Home shortcuts: coupons, credit simulation and the owner's manual sections. */
    fun openCoupon(context: Context)

    fun openCreditSimulation(context: Context)

    /** The order tracker's "contact dealer" for a car of the order. */
    fun openCarDetail(context: Context, carName: String, dealerId: String)

    fun openUserManualSection(context: Context)

    /** PDI/PKT of the vehicle (the warranty pop-up's activate button). */
    fun openVehiclePdiPkt(context: Context, type: String, vin: String, isActiveWarranty: Boolean, isConfirm: Boolean, isBack: Boolean)

    /** The screens IntentNavigator opens by intent (its own names for the routes above and beside them). */
    fun openHomeWithWelcomeNote(context: Context, type: String, toCommunityWelcomeNote: Boolean, openNotification: String?)

    fun openActivateWarranty(context: Context, vinNumber: String?)

    /** After the order tracker's warranty signature was accepted: the warranty-activated screen of [vinNumber]. */
    fun navigate(context: Context, vinNumber: String?) = openActivateWarranty(context, vinNumber)

    fun openVehicleAdd(context: Context)

    fun openHome(context: Context)

    fun openOwnerManualOnline(context: Context, url: String, name: String, owner_manual_YEAR: Int, nameCache: String)

    fun openCommunityFeature(context: Context, path: String)

    /** Opens the page that shows the home menu (after the favourites were saved). */
    fun openMenuPage(context: Context)

    fun openSpkSignature(context: Context, vinNumber: String, spkId: String)

    /** Ends the signed-in session on this device: the token, the user and the signed-in flag are dropped. */
    fun clearSession(context: Context) {
        CachePrefs.setSessionToken(null)
        CachePrefs.setUserId("0")
        CachePrefs.setLoggedIn(false)
    }

    /** The e-PDI screen opens the chosen units' documents for signing under this name. */
    fun openPdiDocument(context: Context, vinNumber: String, spkId: String) = openSpkSignature(context, vinNumber, spkId)

    fun openContactUs(context: Context, dimensi: String?, modelName: String? = null, platNumber: String? = null, engineNumber: String? = null, chassisNumber: String? = null)
}
