/*
 * Menu screen whose booking and emergency buttons ask the view model to fetch the vehicle, tagged
 * with a link name. The view model's state stream then drives every outcome: a matching screen
 * opens, login opens, or a warning dialog appears. On resume, the layout animates from its
 * expanded to its compact state and then checks login. On pause it snaps back to expanded, so the
 * animation replays on each return.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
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
import androidx.transition.TransitionSet
import com.solrelio.weblink.sdk.widgets.WLDialog
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.KenwoodViewModel
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
import unnamed.getViewModel
class MenuActivity : UsbAccessoryActivity() {
    /**
     * With LazyThreadSafetyMode.NONE there is no locking, so the first access must not race. Here
     * observeViewModel in onCreate makes that first access.
     */
    private val viewModel: KenwoodViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, KenwoodViewModel::class, null)
    }

    /**
     * This is assigned in onCreate, so applyLayoutState must not run before it.
     */
    private lateinit var rootLayout: ConstraintLayout
    /**
     * One listener serves both buttons. It keeps no state of its own.
     */
    private val touchListener = ButtonTouchFeedbackListener()
    /**
     * This holds the warning dialog currently shown, or null. It is replaced on each
     * showWarningDialog call and set to null when either dialog button closes it.
     */
    private var dialog2: Dialog? = null

    /**
     * Clones the current constraints, edits them, and animates to the result. Expanded puts
     * guideline o0 at 100%, pushes g and i to bias 0, and gives N a 0.5 vertical bias and 30%
     * width. Compact puts o0 at 40%, centres g and i at 0.5, and gives N a 0.535 bias and 20%
     * width.
     */
    private fun applyLayoutState(isExpanded: Boolean) {
        val constraintSet = ConstraintSet().apply { this.clone(rootLayout) }

        if (isExpanded) {
            constraintSet.setGuidelinePercent(R.id.o0, 1.0f)
            constraintSet.setHorizontalBias(R.id.g, 0f)
            constraintSet.setHorizontalBias(R.id.i, 0f)
            constraintSet.setVerticalBias(R.id.N, 0.5f)
            constraintSet.constrainPercentWidth(R.id.N, 0.3f)
        } else {
            constraintSet.setGuidelinePercent(R.id.o0, 0.4f)
            constraintSet.setHorizontalBias(R.id.g, 0.5f)
            constraintSet.setHorizontalBias(R.id.i, 0.5f)
            constraintSet.setVerticalBias(R.id.N, 0.535f)
            constraintSet.constrainPercentWidth(R.id.N, 0.2f)
        }

        val durationMillis = 1000L
        val setDuration: TransitionSet = AutoTransition().setDuration(durationMillis)
        // With tension 1.0 the views pull back slightly before moving and overshoot before
        // settling.
        setDuration.interpolator = AnticipateOvershootInterpolator(1.0f)
        // beginDelayedTransition must come before applyTo so the change is captured and animated
        // over the 1000 ms. Applied first, the layout would jump.
        TransitionManager.beginDelayedTransition(rootLayout, setDuration)
        constraintSet.applyTo(rootLayout)
    }

    /**
     * Each button gets the press tint plus a throttled click that launches fetchVehicle. The
     * outcome arrives through the observed state, not here, and the tag strings must match the
     * branches in handleNavigation.
     */
    private fun initEvent() {
        findViewById<ImageButton>(R.id.g).let { booking ->
            booking.setOnTouchListener(touchListener)

            booking.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    launch {
                        viewModel.fetchVehicle("booking", true)
                    }
                }
            })
        }

        findViewById<ImageButton>(R.id.i).let { emergency ->
            emergency.setOnTouchListener(touchListener)

            emergency.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    launch {
                        viewModel.fetchVehicle("emergency", true)
                    }
                }
            })
        }
    }

    private fun observeViewModel() {
        // Every emitted state goes to handleNavigation. This covers states from both buttons and
        // anything else the view model posts.
        viewModel.state.observe(this) { viewState ->
            handleNavigation(viewState)
        }
    }

    private fun handleNavigation(viewState: KenwoodViewModel.ViewState) {
        when (viewState) {
            is KenwoodViewModel.ViewState.ContinueOpenLink -> {
                // A link other than "emergency" or "booking" matches no branch, so nothing
                // happens.
                when (viewState.link) {
                    "emergency" -> {
                        Intent(this@MenuActivity, EmergencyActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(this)
                        }
                    }

                    "booking" -> {
                        Intent(this@MenuActivity, BookingActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(this)
                        }
                    }
                }
            }

            is KenwoodViewModel.ViewState.Loading -> {
                // Loading is handled the same way as NotLoggedIn: both open LoginActivity.
                Intent(this@MenuActivity, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                }
            }

            is KenwoodViewModel.ViewState.Empty -> {
                // Empty and NoVehicle differ only in which string resources the dialog shows.
                val title = getString(R.string.g)
                val description = getString(R.string.e)
                val confirmation = getString(R.string.f)
                showWarningDialog(title, description, confirmation)
            }

            is KenwoodViewModel.ViewState.NoVehicle -> {
                val title = getString(R.string.j)
                val description = getString(R.string.d)
                val confirmation = getString(R.string.h)
                showWarningDialog(title, description, confirmation)
            }

            is KenwoodViewModel.ViewState.NotLoggedIn -> {
                Intent(this@MenuActivity, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                }
            }
        }
    }

    private fun showWarningDialog(title: String, description: String, confirmation: String) {
        // Dismissing the earlier dialog first means at most one warning is visible at a time.
        dialog2?.dismiss()

        WLDialog.initDialogContext(this)
        dialog2 = Dialog(this)
        dialog2?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is cancelable, back or an outside tap can close it without the
        // buttons. In that case dialog2 keeps the closed dialog until the next call or onDestroy.
        dialog2?.setCancelable(true)
        dialog2?.setContentView(R.layout.j)

        // These lookups must follow setContentView. The safe calls silently skip any view missing
        // from layout j.
        val message1 = dialog2?.findViewById<TextView>(R.id.x)
        message1?.text = title
        val message2 = dialog2?.findViewById<TextView>(R.id.w)
        message2?.text = description
        val dialogCancel = dialog2?.findViewById<ImageView>(R.id.f)
        val confirmButton = dialog2?.findViewById<Button>(R.id.y)
        confirmButton?.text = confirmation

        // Both the close icon and the confirm button only dismiss the dialog; neither starts any
        // further action.
        dialogCancel?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dialog2?.dismiss()
                dialog2 = null
            }
        })

        confirmButton?.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dialog2?.dismiss()
                dialog2 = null
            }
        })

        WLDialog.showDialog(dialog2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.h)

        // rootLayout is set here, before onResume can call applyLayoutState.
        rootLayout = findViewById(R.id.P)
        initEvent()
        observeViewModel()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        dialog2?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Returning to the expanded layout lets the next onResume play the collapse animation
        // again.
        applyLayoutState(true)
    }

    override fun onResume() {
        super.onResume()
        // Timeline from resume: at 2000 ms the 1000 ms collapse starts, and at 3500 ms the login
        // check runs. Every resume launches a new coroutine.
        launch {
            delay(2000L)

            // Toggle the layout to the non-expanded state
            applyLayoutState(false)

            delay(1_500)

            // Check if user is logged in
            if (!viewModel.isLoggedIn()) {
                Intent(this@MenuActivity, LoginActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                }
            }
        }
    }
}
