package unnamed

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf

import com.moe.pushlibrary.MoEHelper

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewHtmlActivity
import id.co.sellara.mitsubishimotors.features.faq.ui.FaqActivity
import id.co.sellara.mitsubishimotors.features.faq.ui.PanduanActivity
import id.co.sellara.mitsubishimotors.features.faq.ui.SocialActivity
import id.co.sellara.mitsubishimotors.setting.ChangePasswordActivity

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Settings screen fragment that reads its state from SettingViewModel and turns row clicks into
 * navigation, dialogs and analytics events; every view lookup goes through requireView(), so the
 * helpers below work only between onViewCreated and view destruction.
 */
class SettingFragment: BaseVmFragment<SettingViewModel>() {

    companion object {
        val TAG: String = SettingFragment::class.java.name
        val tag: String get() = TAG
        fun newInstance(): DialogFragmentType = SettingFragment()
    }


    /**
     * Assigned by showPontaDialog during onViewCreated; the ponta_link listener reads it only when
     * clicked, so showPontaDialog must stay in onViewCreated before any click can reach that
     * listener.
     */
    private lateinit var pontaDialog: PontaDialogFragment

    /**
     * Request code given to the ponta dialog through setTargetFragment; onActivityResult reloads
     * the profile only when a result arrives with this code 20 and RESULT_OK.
     */
    private val pontaRequestCode = 20

    override val viewModel: SettingViewModel by viewModel()

    /**
     * The account group is shown when isNotificationEnabled() returns true and hidden otherwise;
     * it is checked once per view creation and not again when the switch changes.
     */
    private fun updateAccountGroupVisibility() {
        if (viewModel.isNotificationEnabled()) {
            requireView().findViewById<Group>(R.id.setting_account_group).show()
        } else {
            requireView().findViewById<Group>(R.id.setting_account_group).hide()
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.info).setSafeOnClickListener {
            ActivityNavigator.start(requireActivity(), FaqActivity::class.java)
        }

        requireView().findViewById<AppCompatTextView>(R.id.test_error_new_relic).setSafeOnClickListener {
            // Index 10 is out of bounds on purpose, to raise a test crash
            Logger.logError("TEST ERROR ${intArrayOf(1, 2, 3)[10]}")
        }

        requireView().findViewById<AppCompatTextView>(R.id.text_panduan).setSafeOnClickListener {
            ActivityNavigator.start(requireActivity(), PanduanActivity::class.java,
                PanduanActivity.extraLink to "https://app-guide.example/panduan-penggunaan-aplikasi"
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.text_social_media).setSafeOnClickListener {
            ActivityNavigator.start(requireActivity(), SocialActivity::class.java)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_campaign_lebaran).setSafeOnClickListener {
            navigate("sellara://ramadhan")
        }
        // The version label is a fixed literal and is not read from package info.
        requireView().findViewById<AppCompatTextView>(R.id.tv_version).text = "2.6.4"

        requireView().findViewById<AppCompatTextView>(R.id.ponta_link).setSafeOnClickListener {
            // A null flag does nothing at all; true opens the ponta dialog, and false logs a
            // pop-up event and offers to open profile editing instead.
            viewModel.getProfileFlag()?.let { enabled ->
                if (enabled) {
                    // When fragmentManager is null, the dialog is silently not shown.
                    fragmentManager?.let { pontaDialog.show(it, "ponta") }
                } else {
                    logMoengageEvent("Pop Up Tracking") {
                        add("current_page" to "SETTING")
                        add("user_access" to "PONTA")
                        add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
                    }
                    requireActivity().buildAlertDialog {
                        setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
                        setNegativeButton(android.R.string.yes) {
                            this@SettingFragment.navigate("sellara://editprofile")
                        }
                        setPositiveButton(android.R.string.no) { dialog ->
                            dialog.dismiss()
                        }
                    }.show()

                }
            }
        }
        requireView().findViewById<Switch>(R.id.notification_switch).apply {
            // The switch starts from isFeatureEnabled(), which is a different view model call from
            // the one that controls the account group above.
            isChecked = viewModel.isFeatureEnabled()
            // Each toggle logs its analytics events first and then sends "1" for on or "0" for off
            // to the view model in a coroutine; the switch is not rolled back if that call fails.
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    logMoengageEvent("Set Notification ON") {
                        add("current_page" to "Setting")
                        add("success_status" to true) }
                    logTd("t107080_mymitsubishiapp_setnotificationon")
                    launch{
                        viewModel.toogleChange("1")
                    }
                } else {
                    logTd("t107079_mymitsubishiapp_setnotificationoff")
                    logMoengageEvent("Set Notification OFF") {
                        add("current_page" to "Setting")
                        add("success_status" to true) }
                    launch{
                        viewModel.toogleChange("0")
                    }
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.term_of_use).setSafeOnClickListener {
            // The three legal rows below differ only in toolbar title and LegalTexts content; each
            // passes the HTML string as an extra to WebViewHtmlActivity instead of loading it from
            // a URL.
            val bundle = bundleOf(
                WebViewHtmlFragment.ARG_TOOLBAR_TITLE to "Term of Service",
                WebViewHtmlFragment.ARG_DATA to LegalTexts.termsOfService
            )
            logMoengageEvent("Term of Service") { add("current_page" to "Term of Service" ) }
            startActivity(
                ActivityNavigator.createIntent(requireActivity(), WebViewHtmlActivity::class.java)
                    .putExtras(bundle)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.privacy_policy).setSafeOnClickListener {
            val bundle = bundleOf(
                WebViewHtmlFragment.ARG_TOOLBAR_TITLE to "Privacy Policy",
                WebViewHtmlFragment.ARG_DATA to LegalTexts.privacyPolicy
            )
            logMoengageEvent("Privacy Policy") { add("current_page" to "Privacy Policy") }
            startActivity(
                ActivityNavigator.createIntent(requireActivity(), WebViewHtmlActivity::class.java)
                    .putExtras(bundle)
            )
        }

        requireView().findViewById<AppCompatTextView>(R.id.setting_about).setSafeOnClickListener {
            val bundle = bundleOf(
                WebViewHtmlFragment.ARG_TOOLBAR_TITLE to "About",
                WebViewHtmlFragment.ARG_DATA to LegalTexts.companyProfile
            )
            logMoengageEvent("About") { add("current_page" to "About") }
            startActivity(
                ActivityNavigator.createIntent(requireActivity(), WebViewHtmlActivity::class.java)
                    .putExtras(bundle)
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.setting_changepasw).setSafeOnClickListener {
            ActivityNavigator.start(requireActivity(), ChangePasswordActivity::class.java
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.setting_signout).setSafeOnClickListener {
            // Created fresh on each click, so each dialog tracks its own outcome; the buttons set
            // it before the dismiss listener runs, and that stops a bounce from being logged
            // twice.
            var buttonHandled = false
            requireActivity().buildAlertDialog {
                setIconRes(R.drawable.ic_logout)
                setMessage(getString(R.string.logout_confirm_message))
                // Confirming logout signs the user out of the push library, clears the session
                // through the view model and then leaves the screen through the activity's back
                // press.
                setNegativeButton(android.R.string.yes) {
                    buttonHandled = true
                    logTd("t107084_mymitsubishiapp_logout")
                    MoEHelper.getInstance(requireContext()).logoutUser()
                    viewModel.clearSession()
                    activity?.onBackPressed()

                }
                // Cancelling logs the bounce itself and dismisses; the dismiss listener then sees
                // buttonHandled set to true and logs nothing more.
                setPositiveButton(android.R.string.no) {
                    buttonHandled = true
                    logTd("t107085_mymitsubishiapp_logoutbounced")
                    logMoengageEvent("Log out - Bounced") { add("current_page" to "Setting") }
                    it.dismiss()
                }
                // Fires on any dismissal, including back press and after either button; the event
                // is logged only when neither button handled the dialog.
                setOnDismissListener {
                    if (!buttonHandled) logTd("t107085_mymitsubishiapp_logoutbounced")

                }
            }.show()
        }
    }




    /**
     * Opens the login deep link with the current screen closed and then also finishes the hosting
     * activity, if there is one.
     */
    override fun onAction() {
        navigate("sellara://login", closeCurrent = true)

        activity?.finish()
    }



    private fun observeLoadingDialog() {
        // One dialog per view, dismissed right after it is built so that it starts hidden; after
        // that, only loadingStateData controls it, with true showing it and false hiding it.
        val dialog = requireActivity().progressDialog("Loading", null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }.apply {
            dismiss()
        }

        viewModel.loadingStateData.observe(viewLifecycleOwner) {
            if (it) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }

    }

    /**
     * The observer has an empty body, but it keeps profileLiveData active for the view's lifetime
     * while loadProfile runs in a coroutine.
     */
    private fun loadProfile() {
        viewModel.profileLiveData.observe(viewLifecycleOwner) { }
        launch {
            viewModel.loadProfile()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Logged on every view creation, so returning to this fragment after its view is destroyed
        // logs the event again.
        logMoengageEvent("Setting") { add("current_page" to "Setting") }
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    private fun showPontaDialog() {
        // Builds the dialog ahead of time with "Setting" as its source and makes this fragment its
        // target, so its result comes back through onActivityResult with pontaRequestCode.
        pontaDialog = PontaDialogFragment.newInstance("Setting").apply {
            setTargetFragment(this@SettingFragment, pontaRequestCode)
        }
    }


    private fun observeLogoutState() {
        // Only the Idle state counts as a finished logout: it logs the event, signs out of the
        // push library and opens login with the current screen closed, while every other state is
        // ignored.
        viewModel.stateLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is SettingViewModel.SettingViewState.Idle -> {

                    logMoengageEvent("Log out") {
                        add("current_page" to "Setting")
                        add("success_status" to true)
                        add("forced_logout" to false)
                    }

                    MoEHelper.getInstance(requireContext()).logoutUser()
                    navigate("sellara://login", closeCurrent = true)
                }

                else -> return@observe
            }
        }
    }

    private fun onSettingPageLogged() {
        logTd("t107081_mymitsubishiapp_setting")
    }

    /**
     * For example, the ponta dialog returning RESULT_OK with code 20 triggers a profile reload;
     * any other code or result only goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pontaRequestCode) {
                launch {
                    viewModel.loadProfile()
                }
            }
        }

    }

    /**
     * Every tracking event from this screen carries the page name and the user id that UserSession
     * holds at the moment of the call.
     */
    private fun logTd(event: String) = setTdLogEvent(event) {
        add("current_page" to "Setting")
        add("user_id" to UserSession.instance.userId)
    }



    /**
     * Order matters: the view exists here, so the helpers can use requireView(); pontaDialog is
     * assigned before any click can occur, and the observers are tied to viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_settings")
        updateAccountGroupVisibility()
        setupClickListeners()
        observeLoadingDialog()
        showPontaDialog()
        loadProfile()
        observeLogoutState()
        // Posting defers the page event until after onViewCreated returns, to a later turn of the
        // main thread.
        view.post(::onSettingPageLogged)
    }
}
