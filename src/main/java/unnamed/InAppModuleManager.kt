/*
 * Tracks the foreground activity and whether an in-app view is already on screen, so a second
 * campaign view is only added when the caller bypasses the check. The singleton registers itself
 * for lifecycle callbacks once, in initialiseModule. When the app goes to the background it clears
 * config metadata, resets each storage's screen data and forwards the event to every cached
 * handler. Registering an activity of a different class also resets that screen data before the
 * new activity is stored. The current activity is held weakly, and three separate locks guard
 * visibility changes, initialisation and resets.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import java.lang.ref.WeakReference

internal object InAppModuleManager : AppBackgroundListener {

    private val showInAppCampaigns = hashSetOf<String>()

    /**
     * Held across both the visibility check and the addView, so two callers can't both see nothing
     * visible and both add a view.
     */
    private val viewLock = Any()

    /**
     * Guards initialisation and also every write to inAppVisible.
     */
    private val initLock = Any()

    private val resetLock = Any()

    private var isModuleInitialised = false

    /**
     * Weak, so a stored activity can still be garbage-collected; readers then get null, as if none
     * were registered.
     */
    private var activityRef: WeakReference<Activity>? = null

    private var inAppVisible = false

    /**
     * onActivityResumed registers the resumed activity only while this is true.
     */
    private var isActivityRegistrable = false

    /**
     * Config metadata is cleared and screen data reset before any handler is told of the
     * background.
     */
    override fun onAppBackground(context: Context) {
        InAppLogger.print(message = AppBackgroundLogger)
        InAppConfigChangeHandler.getInstance().clearConfigMeta()
        resetShowInAppShowState()
        InAppCacheRegistry.handlers.forEach { (_, handler) ->
            handler.onAppBackground(context)
        }
    }

    fun addInAppToViewHierarchy(
        root: FrameLayout,
        view: View,
        payload: InAppCampaign,
        bypass: Boolean
    ) {
        synchronized(viewLock) {
            // With bypass the view is added even while another in-app is visible; either way the
            // flag ends up true.
            if (!isInAppVisible() || bypass) {
                root.addView(view)
                // Takes initLock while viewLock is still held.
                setInAppVisible(true)
            } else {
                InAppLogger.print(message = AddInAppLogger(payload))
            }
        }
    }

    fun onActivityResumed(currentActivity: Activity) {
        if (isActivityRegistrable.not()) {
            return
        }
        registerActivity(currentActivity)
    }

    fun getCurrentActivity(): Activity? = activityRef?.get()

    fun getCurrentActivityName(): String? = activityRef?.get()?.let {
        it.javaClass.name
    }

    fun initialiseModule() {
        // Checked once without the lock for the common already-initialised case, then again inside
        // it, so register runs at most once even with concurrent callers.
        if (isModuleInitialised) return
        synchronized(initLock) {
            if (isModuleInitialised) return
            InAppLogger.print(message = InitialiseModuleLogger)
            ActivityLifecycleHandler.register(this)
            isModuleInitialised = true
        }
    }

    fun isInAppVisible(): Boolean = inAppVisible

    fun registerActivity(activity: Activity) {
        InAppLogger.print(message = RegisterActivityLogger(activity))
        // Must run before setCurrentActivity, because it compares against the previously stored
        // activity; after the store the names would always match.
        resetIfActivityChanged(activity)
        setCurrentActivity(activity)
    }

    fun resetShowInAppShowState() {
        try {
            synchronized(lock = resetLock) {
                InAppCacheRegistry.storages.values.forEach {
                    // ScreenData(null, -1) is written to every registered storage.
                    it.update(ScreenData(null, -1))
                }
            }
        } catch (error: Throwable) {
            InAppLogger.print(1, error, ResetShowStateLogger)
        }
    }

    fun unRegisterActivity(activity: Activity) {
        try {
            InAppLogger.print(message = UnRegisterActivityLogger(activity))
            // Clears only when the stored activity equals this one, so unregistering an older
            // activity after a newer one registered keeps the newer one.
            if (activityRef?.get() == activity) {
                InAppLogger.print(message = NullActivityLogger)
                setCurrentActivity(null)
            }
        } catch (error: Exception) {
            InAppLogger.print(1, error, UnRegisterFailureLogger)
        }
    }

    private fun resetIfActivityChanged(activity: Activity) {
        val currentName = getCurrentActivityName()
        val incomingName = activity::class.java.name
        // Compares class names, not instances: going from A to B resets, a recreated A does not,
        // and with no stored activity the null name always differs, so the first registration
        // resets.
        if (currentName != incomingName) {
            InAppLogger.print(message = ClearInstanceCacheLogger)
            resetShowInAppShowState()
        }
    }

    private fun setCurrentActivity(activity: Activity?) {
        activityRef = activity?.let(::WeakReference)
    }

    fun setInAppVisible(visible: Boolean) {
        synchronized(initLock) {
            inAppVisible = visible
        }
    }

    /**
     * Each logger builds its text only when invoked.
     */
    private object AppBackgroundLogger : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager onAppBackground() : "
        }
    }

    private class UnRegisterActivityLogger(private val activity: Activity) : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager unRegisterActivity() : " + activity.javaClass.name
        }
    }

    private object UnRegisterFailureLogger : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager unRegisterActivity() : "
        }
    }

    private object NullActivityLogger : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager unRegisterActivity() : setting null"
        }
    }

    private object ClearInstanceCacheLogger : Function0<String> {
        override fun invoke(): String {
            // Reads showInAppCampaigns at the moment the message is built.
            return "InApp_6.7.0_InAppModuleManager clearIsShowInAppCalledForInstanceCache() : clearing.. $showInAppCampaigns"
        }
    }

    private class AddInAppLogger(private val candidate: InAppCampaign) : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager addInAppToViewHierarchy(): another campaign visible," +
                " cannot show campaign " + candidate.campaignId
        }
    }

    private class RegisterActivityLogger(private val activity: Activity) : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager registerActivity() : " + activity.javaClass.name
        }
    }

    private object InitialiseModuleLogger : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager initialiseModule() : Initialising InApp module"
        }
    }

    private object ResetShowStateLogger : Function0<String> {
        override fun invoke(): String {
            return "InApp_6.7.0_InAppModuleManager resetShowInAppShowState(): "
        }
    }
}
