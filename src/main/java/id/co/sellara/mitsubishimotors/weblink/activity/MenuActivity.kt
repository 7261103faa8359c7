/*
 * Shows a menu screen with exit, booking and emergency image buttons, each tinted while pressed by
 * one shared touch listener. Booking and emergency clicks launch a request to the view model with
 * a route string; its state stream comes back through observeState to handleState, which either
 * opens the matching activity or shows a dialog. The three dialog builders share the single
 * dialog3 slot: each dismisses what the slot holds before building and showing a new dialog, and
 * each dialog button clears it. onPause and onResume animate the constraint layout between an open
 * and a closed arrangement, and onResume then shows the login dialog if the user is not logged in.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.solrelio.weblink.sdk.WEBLINK
import com.solrelio.weblink.sdk.widgets.WLDialog
import id.co.sellara.mitsubishimotors.weblink.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DialogUtils
import unnamed.KenwoodViewModel
import unnamed.OffscreenDialogActivity
import unnamed.SafeClickListener
import unnamed.show

/**
 * Menu activity.
 *
 */
class MenuActivity : OffscreenDialogActivity() {

    /**
     * The one dialog currently shown by this activity; every builder dismisses it first, so at
     * most one of these dialogs is on screen, and every dialog button nulls it after dismissing.
     */
    private var dialog3: Dialog? = null
    /**
     * Assigned in onCreate; animateLayout clones it and dereferences it with !!, so it must be set
     * before onPause or onResume animate.
     */
    var rootLayout: ConstraintLayout? = null

    private val viewModel by viewModel<KenwoodViewModel>()
    /**
     * A single instance serves all three buttons; it has no fields, so each button's pressed look
     * lives only in its own background's color filter.
     */
    val touchListener = ButtonTouchListener()

    /**
     * One-button dialog whose close icon and confirm button both only dismiss and clear the slot;
     * the activity keeps running.
     */
    private fun showSimpleDialog(
        title: String,
        message: String,
        buttonText: String
    ) {
        // Dismissing before reassigning keeps an earlier dialog from staying on screen after the
        // field no longer refers to it.
        dialog3?.dismiss()

        WLDialog.initDialogContext(this)
        dialog3 =
            Dialog(this).apply {
                // Hide android title bar
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                // Comes after requestWindowFeature because a window feature cannot be requested
                // once content has been added.
                setContentView(R.layout.dialog_layout)
                // Safe calls mean a view missing from dialog_layout just leaves that text unset
                // instead of throwing.
                findViewById<TextView>(R.id.titleText)?.text = title
                findViewById<TextView>(R.id.messageText)?.text = message
                val closeButton = findViewById<ImageView>(R.id.close_button)
                val confirmButton = findViewById<Button>(R.id.confirm_button)
                // The cancel button of the shared layout is not touched here; only
                // showConfirmDialog calls show() on it.
                confirmButton?.text = buttonText

                // Close dialog when close button pressed
                closeButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            // Inside the listener dialog3 resolves to the activity field, since
                            // Dialog has no such member, so this dismisses whatever the slot holds
                            // and then empties it.
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )

                // Close dialog when confirm button pressed
                confirmButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )
            }
        // Shown only after apply returns, so dialog3 already holds this dialog when any of its
        // buttons can fire.
        WLDialog.showDialog(dialog3)
    }

    /**
     * Two-choice dialog: close and cancel only dismiss, while confirm also ends the activity.
     */
    private fun showConfirmDialog(
        title: String,
        message: String,
        btnCancel: String,
        btnOk: String
    ) {
        dialog3?.dismiss()

        WLDialog.initDialogContext(this)
        dialog3 =
            Dialog(this).apply {
                // Hide android title bar
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                setContentView(R.layout.dialog_layout)
                findViewById<TextView>(R.id.titleText)?.text = title
                findViewById<TextView>(R.id.messageText)?.text = message
                val closeButton = findViewById<ImageView>(R.id.close_button)
                val cancelButton = findViewById<Button>(R.id.cancel_button)
                val confirmButton = findViewById<Button>(R.id.confirm_button)
                cancelButton?.text = btnCancel
                // Only this builder reveals the cancel button, giving the layout a second choice.
                cancelButton?.show()
                confirmButton?.text = btnOk

                // Close dialog when close button pressed
                closeButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )
                // Close dialog when cancel button pressed
                cancelButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )
                // Execute action when the confirm button is pressed and close the dialog.
                confirmButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                            val resultIntent = Intent()
                            // setResult and finish resolve to the activity, not the Dialog; the
                            // activity returns RESULT_CANCELED with an empty intent and then
                            // closes.
                            setResult(Activity.RESULT_CANCELED, resultIntent)
                            finish()
                        }
                    }
                )
            }
        WLDialog.showDialog(dialog3)
    }

    /**
     * Same flow as showSimpleDialog, but the message is start-aligned; both buttons only dismiss,
     * and nothing here starts a login.
     */
    private fun showLoginDialog(
        title: String,
        message: String,
        buttonText: String
    ) {
        dialog3?.dismiss()

        WLDialog.initDialogContext(this)
        dialog3 =
            Dialog(this).apply {
                // Hide android title bar
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setCancelable(true)
                setContentView(R.layout.dialog_layout)
                findViewById<TextView>(R.id.titleText)?.text = title
                findViewById<TextView>(R.id.messageText)?.apply {
                    text = message
                    // Only this builder changes the message gravity; the others keep whatever
                    // dialog_layout sets.
                    gravity = Gravity.START
                }
                val closeButton = findViewById<ImageView>(R.id.close_button)
                val confirmButton = findViewById<Button>(R.id.confirm_button)
                confirmButton?.text = buttonText


                // Close dialog when close button pressed
                closeButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )

                // Close dialog when confirm button pressed
                confirmButton?.setOnClickListener(
                    object : SafeClickListener() {
                        override fun onThrottledClick(v: View?) {
                            dialog3?.dismiss()
                            dialog3 = null
                        }
                    }
                )
            }
        WLDialog.showDialog(dialog3)
    }

    /**
     * isOpen true puts the guideline at 100% of the parent, pushes both buttons to horizontal bias
     * 0, centers the car image vertically and widens it to 30%; false moves the guideline to 40%,
     * centers the buttons, sets the image's vertical bias to 0.535 and its width to 20%.
     */
    private fun animateLayout(isOpen: Boolean) {
        val constraintSet =
            ConstraintSet().apply {
                // Cloning copies every current constraint of rootLayout, so only the values set
                // below change.
                clone(rootLayout)

                if (isOpen) {
                    setGuidelinePercent(R.id.guideline, 1f)
                    setHorizontalBias(R.id.button_booking, 0f)
                    setHorizontalBias(R.id.button_emergency, 0f)
                    setVerticalBias(R.id.car_image, 0.5f)
                    constrainPercentWidth(R.id.car_image, 0.3f)
                } else {
                    setGuidelinePercent(R.id.guideline, 0.4f)
                    setHorizontalBias(R.id.button_booking, 0.5f)
                    setHorizontalBias(R.id.button_emergency, 0.5f)
                    setVerticalBias(R.id.car_image, 0.535f)
                    constrainPercentWidth(R.id.car_image, 0.2f)
                }
            }

        val transition =
            AutoTransition().apply {
                duration = 1_000
                // With tension 1.0 the views first move slightly backward, then overshoot the
                // target before settling within the 1000 ms.
                interpolator = AnticipateOvershootInterpolator(1.0f)
            }
        // Must run before applyTo so the transition records the current layout as its start;
        // reversed, the views would jump to the new constraints without animating.
        TransitionManager.beginDelayedTransition(rootLayout!!, transition)
        constraintSet.applyTo(rootLayout)
    }

    /**
     * Each button gets the pressed tint from touchListener and its click through
     * SafeClickListener; exit only asks for confirmation before the activity closes.
     */
    private fun setupButtons() {
        findViewById<ImageButton>(R.id.button_exit).apply {
            setOnTouchListener(touchListener)
            setOnClickListener(
                object : SafeClickListener() {
                    override fun onThrottledClick(v: View?) {
                        showConfirmDialog(
                            getString(R.string.dialogIdWarning),
                            getString(R.string.dialogDescExit),
                            getString(R.string.dialogBtnCancel),
                            getString(R.string.dialogBtnExit)
                        )
                    }
                }
            )
        }
        findViewById<ImageButton>(R.id.button_booking).apply {
            setOnTouchListener(touchListener)
            setOnClickListener(
                object : SafeClickListener() {
                    override fun onThrottledClick(v: View?) {
                        launch {
                            // The route string sent here returns as ContinueOpenLink.link.
                            viewModel.fetchVehicle("booking", true)
                        }
                    }
                }
            )
        }
        findViewById<ImageButton>(R.id.button_emergency).apply {
            setOnTouchListener(touchListener)
            setOnClickListener(
                object : SafeClickListener() {
                    override fun onThrottledClick(v: View?) {
                        launch {
                            viewModel.fetchVehicle("emergency", true)
                        }
                    }
                }
            )
        }
    }

    /**
     * Observe changes to the UI state.
     */
    private fun observeState() {
        // Observing with this activity as owner ties delivery to its lifecycle, so handleState
        // runs only while the activity is active and the observer is removed when it is destroyed.
        viewModel.state.observe(this) { state ->
            handleState(state)
        }
    }

    /**
     * ContinueOpenLink opens a screen; Loading, Empty and NoVehicle each show the simple dialog
     * with different texts; NotLoggedIn shows the login dialog.
     */
    private fun handleState(state: KenwoodViewModel.ViewState) {
        when (state) {
            is KenwoodViewModel.ViewState.ContinueOpenLink -> {
                // Only "emergency" and "booking" are handled, so any other route does nothing.
                // These strings must match the ones passed to fetchVehicle in setupButtons.
                if (state.link == "emergency") {
                    // The intent is started from the WEBLINK instance's context rather than this
                    // activity, so FLAG_ACTIVITY_NEW_TASK is set because Android requires it when
                    // starting an activity from a context that is not an Activity.
                    Intent(WEBLINK.getInstance().context, EmergencyActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }.let {
                        WEBLINK.getInstance().context.startActivity(it)
                    }
                } else if (state.link == "booking") {
                    Intent(WEBLINK.getInstance().context, BookingActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }.let {
                        WEBLINK.getInstance().context.startActivity(it)
                    }
                }
            }

            is KenwoodViewModel.ViewState.Loading -> {
                // Loading shows the same fixed prefix plus dialogDescLogin text that
                // showSessionExpiredDialog passes to DialogUtils.
                showSimpleDialog(
                    getString(R.string.dialogIdWarning),
                    "Sesi sudah berakhir, ${getString(R.string.dialogDescLogin)}",
                    getString(R.string.dialogIdDefault)
                )
            }

            is KenwoodViewModel.ViewState.Empty -> {
                // Only this state uses the En title and button strings; the others use the Id
                // strings.
                showSimpleDialog(
                    getString(R.string.dialogEnWarning),
                    getString(R.string.dialogDescVehicle),
                    getString(R.string.dialogEnDefault)
                )
            }

            is KenwoodViewModel.ViewState.NoVehicle -> {
                showSimpleDialog(
                    getString(R.string.dialogIdWarning),
                    getString(R.string.dialogDescProfile),
                    getString(R.string.dialogIdDefault)
                )
            }

            is KenwoodViewModel.ViewState.NotLoggedIn -> {
                showLoginDialog(
                    getString(R.string.dialogIdWarning),
                    getString(R.string.dialogDescLogin),
                    getString(R.string.dialogBtnLogin)
                )
            }
        }
    }

    /**
     * super is not called, so back never finishes this activity; it hands control to the WEBLINK
     * home app instead.
     */
    override fun onBackPressed() {
        WEBLINK.getInstance().activateHomeApp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate and setContentView, because the feature must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout)
        // Set before anything can animate, since animateLayout needs it.
        rootLayout = findViewById(R.id.menu_root)
        setupButtons()
        observeState()
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so no dialog window outlives the activity; dialogs from
        // showSessionExpiredDialog are not held in dialog3 and are not covered here.
        dialog3?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Animates to the open arrangement, so the next onResume starts its closing animation from
        // there.
        animateLayout(true)
    }

    override fun onResume() {
        super.onResume()
        // Timeline after resume: 2000 ms wait, then the 1000 ms animation starts, then 1500 ms
        // more, so the login check runs 3500 ms after resume, about 500 ms after the animation
        // ends.
        launch {
            delay(2000)
            animateLayout(false)
            // The animation takes 1 second.
            delay(1500)
            if (!viewModel.isLoggedIn()) {
                showLoginDialog(
                    getString(R.string.dialogIdWarning),
                    getString(R.string.dialogDescLogin),
                    getString(R.string.dialogBtnLogin)
                )
            }
        }
    }

    /**
     * Builds its dialog through DialogUtils instead of the dialog3 slot, with the same texts as
     * the Loading state.
     */
    override fun showSessionExpiredDialog(message: String?) {
        DialogUtils.createDialog(
            this,
            getString(R.string.dialogIdWarning),
            "Sesi sudah berakhir, ${getString(R.string.dialogDescLogin)}",
            getString(R.string.dialogIdDefault)
        )
    }

    /**
     * Tints an image button while a finger is down and clears the tint on release or cancel, then
     * passes the event on to the view.
     */
    class ButtonTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    (v as ImageButton).background.setColorFilter(
                        0x77000000,
                        PorterDuff.Mode.SRC_ATOP
                    )
                    // Redraws so the new color filter shows at once; the cast assumes the listener
                    // is attached only to ImageButtons and throws for any other view or a null
                    // view.
                    v.invalidate()
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    val button = v as ImageButton
                    button.background.clearColorFilter()
                    button.invalidate()
                }
            }
            // Forwarding to the view's own onTouchEvent keeps normal click handling, so
            // SafeClickListener still fires on ACTION_UP; without it this listener would consume
            // the touch and swallow clicks.
            return v?.onTouchEvent(event) ?: true
        }
    }

    companion object {
    }
}
