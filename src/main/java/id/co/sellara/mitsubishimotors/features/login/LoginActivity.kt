/*
 * Drives the sign-in screen, which offers email-and-password login, OTP login by email or phone
 * number, and Google sign-in, then routes the user on once signed in. onCreate reads any deep-link
 * host, path and "tag" query from the launching intent and registers LiveData observers on the
 * Koin-provided LoginViewModel. It then wires the views and, last, sends users who are already
 * logged in past the form. Button handlers call view-model methods inside coroutines, and results
 * come back only through the observers, which toggle progress indicators, show dialogs, send
 * analytics events and open the next screen. The deep-link fields and isFirstTime are shared
 * state, read by those observers and by the close and back handlers.
 */
package id.co.sellara.mitsubishimotors.features.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.moe.pushlibrary.MoEHelper
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.home.tutorial.DummyHomeActivity
import id.co.sellara.mitsubishimotors.features.login.model.PostLoginSocialMedia
import id.co.sellara.mitsubishimotors.features.login.presenter.otp.submit.LoginWithOtpSubmitActivity
import id.co.sellara.mitsubishimotors.features.slidingInformation.SlidingInformationActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.CachePrefs
import unnamed.LoginNavigator
import unnamed.DialogTutorial
import unnamed.FeatureFlags
import unnamed.Gender
import unnamed.Logger
import unnamed.OperationResult as LoginStatus
import unnamed.LoginViewModel
import unnamed.LoginViewModel.UiState as LoginState
import unnamed.OtpChannelDialog
import unnamed.LoginOtpDialogFragment
import unnamed.PushTokenRefresher
import unnamed.SafeClickListener
import unnamed.gone
import unnamed.isValidEmail
import unnamed.isPhoneNumber
import unnamed.NavigationUtils
import unnamed.toCalendar
import unnamed.validateEmailField
import unnamed.validateNotEmpty
import unnamed.visible
import java.util.Date
import java.util.Locale

/**
 * Implements DialogTutorial.ResultListener so it can act as the listener for the first-launch
 * tutorial dialog.
 */
class LoginActivity : BaseActivity(), DialogTutorial.ResultListener {
    /**
     * Navigation helper injected by Koin. It opens deep links and the home screen, and receives
     * the "loginDismiss" event when the cancel icon closes the screen.
     */
    private val authHelper: LoginNavigator by inject()

    companion object {
        const val INITIAL_ZERO = 0
    }

    /**
     * Copied from the intent's data URI in onCreate, and null when the activity was started
     * without one. A host of "logincommunityfeature" switches the login call, the redirect and the
     * sliding-information extras to the deep-link path.
     */
    private var deeplinkHost: String? = null
    private var deeplinkPath: String? = null
    /**
     * Value of the "tag" query parameter. When it is present, the target opened after login is "#"
     * plus the tag, and deeplinkPath is ignored.
     */
    private var deeplinkTag: String? = null
    /**
     * Set only by startTutorialIfNeeded. When true, the cancel icon and the back key start
     * DummyHomeActivity before finishing instead of just finishing.
     */
    private var isFirstTime = false

    /**
     * Koin's viewModel delegate scopes this to the activity, so its LiveData keeps its last values
     * across configuration changes.
     */
    private val loginViewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // activity_login also holds the WebLink car sign-in's fields.
        listOf(R.id.edtUsername, R.id.edtPassword, R.id.submitLogin).forEach { findViewById<View>(it).visibility = View.GONE }

        deeplinkHost = intent.data?.host
        deeplinkPath = intent.data?.path
        deeplinkTag = intent.data?.getQueryParameter("tag")
        Logger.debug("DEEPLINK Host-- > $deeplinkHost , Path = ${intent.data?.path} , Query = ${intent.data?.query} , QueryParam = ${intent.data?.queryParameterNames} , TAG $deeplinkTag")

        setMoengageLogEvent("Login - Form") {
            add("current_page" to "Login")
        }
        setTdLogEvent("t107008_mymitsubishiapp_loginform") {
            add("current_page" to "login")
        }
        trackDeeplink("sellara://login?utm_source=mobileapp&term=android&campaign=Login")
        trackScreen("page_login")
        // The push token is refreshed every time this screen is created, whether or not the user
        // goes on to log in.
        PushTokenRefresher.refreshToken(applicationContext)

        // The observers are registered before the views get their click handlers, so every login
        // started from the form already has handlers for its results.
        observeViewModel()
        observeLoadingState()
        observeProfileAndLogin()

        startTutorialIfNeeded()

        initializeView()

        // Runs after the form is fully built. If the user is already logged in, it navigates away
        // at once.
        handleRedirectResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 90 matches the one startGoogleSignInIntent uses, so its data carries the
        // Google account result. A RESULT_OK under request code 100 closes this screen as well.
        when (requestCode) {
            100 -> if (resultCode == Activity.RESULT_OK) {
                finish()
            }
            90 -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * The Google client has to be created first because the handler set up in setupGoogleButton
     * reads the lateinit mGoogleSignInClient, which throws if it is read before it is assigned.
     */
    fun initializeView() {
        initGoogleSignInClient()
        initializeState()
        setupGoogleButton()

        // The cancel icon records a bounce. First-launch users are sent to DummyHomeActivity, and
        // all other users finish and report "loginDismiss" with false to authHelper.
        findCachedView<ImageView>(R.id.image_view_cancel_login).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                trackLoginBounced()
                if (isFirstTime) {
                    val intent = Intent(this@LoginActivity, DummyHomeActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    finish()
                    authHelper.handleEvent(this@LoginActivity, "loginDismiss", false)
                }
            }
        })

        // Adds a 24dp leading icon with 8dp padding. setBounds is needed because
        // setCompoundDrawables draws using the bounds already on the drawable, not its intrinsic
        // size.
        findCachedView<EditText>(R.id.edit_text_email_login).apply {
            val icon = ContextCompat.getDrawable(context, R.drawable.ic_email)
            icon?.setBounds(
                0, 0,
                dip(24),
                dip(24)
            )
            setCompoundDrawables(icon, null, null, null)
            compoundDrawablePadding = dip(8)
        }

        // Gives the password field the same 24dp icon and 8dp padding as the email field, so the
        // two inputs line up.
        findCachedView<EditText>(R.id.edit_text_password_login).apply {
            val icon = ContextCompat.getDrawable(context, R.drawable.ic_password)
            icon?.setBounds(
                0, 0,
                dip(24),
                dip(24)
            )
            setCompoundDrawables(icon, null, null, null)
            compoundDrawablePadding = dip(8)
        }

        findCachedView<TextView>(R.id.text_view_forget_password_login).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startActivity<LoginForgotPasswordActivity>()
            }
        })

        findCachedView<TextView>(R.id.text_view_register_login).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                NavigationUtils.openUrl(this@LoginActivity, "sellara://register")
            }
        })

        findCachedView<Button>(R.id.button_login).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Login goes ahead only when the email is non-empty and well formed and the
                // password is non-empty. Each validator receives the error string it should show.
                // Both values are trimmed before they are sent.
                if (findCachedView<EditText>(R.id.edit_text_email_login).validateEmailField(
                        getString(R.string.email_empty),
                        getString(R.string.email_not_valid)
                    ) && findCachedView<EditText>(R.id.edit_text_password_login).validateNotEmpty(getString(R.string.password_empty))
                ) {
                    // Host "logincommunityfeature" uses makeLoginFromDeeplink. Any other host, or
                    // no deep link at all (the ?: branch), uses makeLogin with the same trimmed
                    // credentials.
                    deeplinkHost?.let { host ->
                        when (host) {
                            "logincommunityfeature" -> launch {
                                loginViewModel.makeLoginFromDeeplink(
                                    findCachedView<EditText>(
                                        R.id.edit_text_email_login
                                    ).text.toString().trim(),
                                    findCachedView<EditText>(R.id.edit_text_password_login).text.toString().trim()
                                )
                            }

                            else -> launch {
                                loginViewModel.makeLogin(
                                    findCachedView<EditText>(
                                        R.id.edit_text_email_login
                                    ).text.toString().trim(),
                                    findCachedView<EditText>(R.id.edit_text_password_login).text.toString().trim()
                                )
                            }
                        }
                    } ?: launch {
                        loginViewModel.makeLogin(
                            findCachedView<EditText>(
                                R.id.edit_text_email_login
                            ).text.toString().trim(),
                            findCachedView<EditText>(R.id.edit_text_password_login).text.toString().trim()
                        )
                    }

                    // Both events are sent right after the coroutine is launched, before the login
                    // result is known, so they count attempts and not successes.
                    setTdLogEvent("t107009_mymitsubishiapp_loginsubmit") {
                        add("current_page" to "login")
                        add("email" to findCachedView<EditText>(R.id.edit_text_email_login).text.toString().trim())
                    }
                    setTdLogEvent("t107006_mymitsubishiapp_login") {
                        add("current_page" to "login")
                        add("user_email" to findCachedView<EditText>(R.id.edit_text_email_login).text.toString().trim())
                    }
                }
            }
        })

        // The OTP button validates the entered OTP text. The outcome comes back through
        // loginViewModel.status.
        findCachedView<Button>(R.id.button_login_otp).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                submitOtpLogin()
            }
        })

        // Switches between the OTP and email forms. The button label names the method that is
        // currently hidden, and the forgot-password link appears only with the email form.
        findCachedView<Button>(R.id.btn_change_login_method).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                if (findCachedView<LinearLayout>(R.id.container_login_by_otp).isVisible) {
                    findCachedView<LinearLayout>(R.id.container_login_by_otp).visibility = View.GONE
                    findCachedView<LinearLayout>(R.id.container_login_by_email).visibility =
                        View.VISIBLE
                    findCachedView<Button>(R.id.btn_change_login_method).text =
                        "LOGIN WITH OTP"
                    findCachedView<TextView>(R.id.text_view_forget_password_login).visibility = View.VISIBLE
                } else {
                    findCachedView<LinearLayout>(R.id.container_login_by_otp).visibility = View.VISIBLE
                    findCachedView<LinearLayout>(R.id.container_login_by_email).visibility = View.GONE
                    findCachedView<Button>(R.id.btn_change_login_method).text =
                        "LOGIN WITH EMAIL"
                    findCachedView<TextView>(R.id.text_view_forget_password_login).visibility = View.GONE
                }
            }
        })
    }

    fun initializeState() {
    }

    fun observeViewModel() {
        loginViewModel.errorEventData.observe(this) { event ->
            onResultEvent(event)
        }

        // After a login emits isVisible, the stored token is read, and nothing happens without
        // one. With a token, a community deep link opens "#tag", or else its path ("" when the
        // path is null), and sets RESULT_OK. Every other case loads sliding information with the
        // token, and that result arrives in slidingInfo.
        loginViewModel.isVisible.observe(this) {
            launch {
                val token = CachePrefs.getToken()
                if (token != null) {
                    if (deeplinkHost == "logincommunityfeature") {
                        if (deeplinkTag != null) {
                            authHelper.openDeeplink(this@LoginActivity, "#$deeplinkTag")
                            setResult(Activity.RESULT_OK)
                        } else {
                            authHelper.openDeeplink(this@LoginActivity, deeplinkPath ?: "")
                            setResult(Activity.RESULT_OK)
                        }
                    } else {
                        loginViewModel.getSlidingInformation(token)
                    }
                }
            }
        }

        loginViewModel.isLoading
            .observe(this@LoginActivity) {
                if (deeplinkTag != null) {
                    authHelper.openDeeplink(this@LoginActivity, "#$deeplinkTag")
                    setResult(Activity.RESULT_OK)
                } else {
                    authHelper.openDeeplink(this@LoginActivity, deeplinkPath ?: "")
                    setResult(Activity.RESULT_OK)
                }
            }

        // The sliding-information state decides between the home screen and
        // SlidingInformationActivity; see handleNavigationEvent.
        loginViewModel.slidingInfo.observe(this) { state ->
            handleNavigationEvent(state)
        }
    }

    fun observeLoadingState() {
        // While loadingStateData is true, the login button is replaced by its progress bar, and
        // false restores it. The OTP spinner is handled separately through status.
        loginViewModel.loadingStateData.observe(this) { loading ->
            if (loading) showLoginProgress() else showLoginButton()
        }
    }

    fun observeProfileAndLogin() {
        // Each profile emission counts as a successful login. It sends the success event and
        // pushes the user's identity attributes into MoEngage.
        loginViewModel.profile.observe(this) { profile ->
            setMoengageLogEvent("Login") {
                add("current_page" to "Login")
                add("success_status" to true)
                add("user_email" to profile?.email)
            }

            MoEHelper.getInstance(applicationContext).let { moeHelper ->
                moeHelper.setUniqueId(profile.user_id)
                moeHelper.setFullName(profile.fullname ?: "")
                moeHelper.setEmail(profile.email ?: "")
                moeHelper.setNumber(profile.phone ?: "")
                // Any gender other than "male", in any letter case, is recorded as FEMALE, and so
                // is a missing gender.
                moeHelper.setGender(
                    if (profile.gender?.lowercase(Locale.getDefault()) == "male") Gender.MALE else Gender.FEMALE
                )

                // Prevent date nullability
                val fallbackBob = profile.birthdate?.toCalendar("yyyy-MM-dd")?.time
                // The birthdate is parsed as yyyy-MM-dd, for example "1990-05-17". If it is null,
                // or toCalendar returns null, today's date is recorded instead.
                moeHelper.setBirthDate(fallbackBob ?: Date())

                moeHelper.setUserAttribute("is_vehicle_exist", profile.isVehicleExist)
            }
        }

        // Only a true value sends the failure event. A false emission is ignored.
        loginViewModel.failureEventData.observe(this) { isFailed ->
            if (isFailed) {
                setMoengageLogEvent("Login") {
                    add("current_page" to "Login")
                    add("success_status" to false)
                }
            }
        }

        // Maps each OTP-flow result. Success opens the OTP entry screen, and Loading shows the OTP
        // spinner. Idle shows the invalid-input toast. Failed and OtpValidationFailed go to
        // handleOtpError, and only the latter passes its data. Empty starts requestOtpLogin. Any
        // other result is ignored.
        loginViewModel.status.observe(this) { openOtpDialog ->
            when (openOtpDialog) {
                is LoginStatus.Success -> {
                    openOtpSubmit(
                        openOtpDialog.type,
                        openOtpDialog.value,
                        openOtpDialog.inputType
                    )
                }

                LoginStatus.Loading -> {
                    showOtpProgress()
                }

                LoginStatus.Idle -> {
                    showInvalidInputError()
                }

                is LoginStatus.Failed -> {
                    handleOtpError(
                        openOtpDialog.message,
                        openOtpDialog.code,
                        null
                    )
                }

                is LoginStatus.OtpValidationFailed -> {
                    handleOtpError(
                        openOtpDialog.message,
                        openOtpDialog.code,
                        openOtpDialog.data
                    )
                }

                // An Empty result from checkValidationStatus is what moves the flow on to the OTP
                // request step.
                LoginStatus.Empty -> {
                    requestOtpLogin()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Does the same as the cancel icon, except that it does not report "loginDismiss" to
     * authHelper.
     */
    override fun onBackPressed() {
        trackLoginBounced()
        if (isFirstTime) {
            val intent = Intent(this@LoginActivity, DummyHomeActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            finish()
        }
        super.onBackPressed()
    }

    /**
     * Non-empty text goes to checkValidationStatus, and its verdict arrives through status. An
     * empty field only shows the invalid-input toast, and no request is made.
     */
    private fun submitOtpLogin() {
        if (findCachedView<EditText>(R.id.edit_text_otp).text.isNotEmpty()) {
            loginViewModel.checkValidationStatus(findCachedView<EditText>(R.id.edit_text_otp).text.toString())
        } else {
            showInvalidInputError()
        }
    }

    /**
     * Empty means there is no sliding information, so the result is set to OK and home opens.
     * Success passes its data to SlidingInformationActivity, together with whether this was a
     * community deep link and whether this is the first launch. Any other state does nothing.
     */
    private fun handleNavigationEvent(state: LoginState) {
        if (state == LoginState.Empty) {
            setResult(Activity.RESULT_OK)
            authHelper.openHome(this@LoginActivity)
        } else if (state is LoginState.Success) {
            startActivity<SlidingInformationActivity>(
                "Sliding_info" to state.data,
                "deeplink" to (deeplinkHost == "logincommunityfeature"),
                "isFirstTime" to isFirstTime
            )
        }
    }

    /**
     * Lets logged-in users skip the form. A community deep link opens its "#tag" or path, and host
     * "login" opens home. Both set RESULT_OK. Any other host, or a logged-out user, stays on the
     * form.
     */
    fun handleRedirectResult() {
        when (deeplinkHost) {
            "logincommunityfeature" -> {
                if (CachePrefs.isLoggedIn()) {
                    if (deeplinkTag != null) {
                        authHelper.openDeeplink(this, "#$deeplinkTag")
                        setResult(Activity.RESULT_OK)
                    } else {
                        authHelper.openDeeplink(this, deeplinkPath ?: "")
                        setResult(Activity.RESULT_OK)
                    }
                }
            }
            "login" -> {
                if (CachePrefs.isLoggedIn()) {
                    setResult(Activity.RESULT_OK)
                    authHelper.openHome(this)
                }
            }
        }
    }

    /**
     * Shared by the cancel icon and the back key, so both exits send the same two bounce events.
     */
    private fun trackLoginBounced() {
        setMoengageLogEvent("Login - Bounced") {
            add("current_page" to "Login")
        }
        setTdLogEvent("t107007_mymitsubishiapp_loginbounced") {
            add("current_page" to "login")
        }
    }

    override fun onTagSelected(tag: String?) {

    }

    fun setupGoogleButton() {
        findCachedView<Button>(R.id.btnLoginGoogle).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                startGoogleSignInIntent()
            }
        })
    }

    fun initGoogleSignInClient() {
        // DEFAULT_SIGN_IN with requestEmail makes account.email available in handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    /**
     * Called when status reports Empty. For analytics, digits-only text is logged as phone_number
     * and anything else as email. Routing uses isPhoneNumber and isValidEmail instead, so the key
     * that is logged can differ from the route taken. A phone number opens OtpChannelDialog with
     * the text under STRING_OTP. An email requests an OTP directly with "email". Anything else, or
     * an empty field, shows the invalid-input toast, and an empty field is not tracked.
     */
    fun requestOtpLogin() {
        if (findCachedView<EditText>(R.id.edit_text_otp).text.isNotEmpty()) {
            setTdLogEvent("t107011_mymitsubishiapp_loginwithotprequest") {
                add("current_page" to "login")
                if (TextUtils.isDigitsOnly(findCachedView<EditText>(R.id.edit_text_otp).text.toString())) {
                    add("phone_number" to findCachedView<EditText>(R.id.edit_text_otp).text.toString())
                } else {
                    add("email" to findCachedView<EditText>(R.id.edit_text_otp).text.toString())
                }
            }
            if (findCachedView<EditText>(R.id.edit_text_otp).text.toString().isPhoneNumber()) {
                OtpChannelDialog.newInstance(
                    bundleOf(Pair("STRING_OTP", findCachedView<EditText>(R.id.edit_text_otp).text.toString()))
                ).show(supportFragmentManager, "otp_phone")
            } else if (findCachedView<EditText>(R.id.edit_text_otp).text.toString().isValidEmail()) {
                loginViewModel.requestOtp(findCachedView<EditText>(R.id.edit_text_otp).text.toString(), "email")
            } else {
                showInvalidInputError()
            }
        } else {
            showInvalidInputError()
        }
    }

    /**
     * The key becomes "phone_number" when type is "phone", and otherwise it is type itself;
     * "email" stays "email". The OTP spinner is hidden and the button restored before leaving, and
     * the deep-link host and path are forwarded with the OTP text and inputType.
     */
    fun openOtpSubmit(type: String, otpString: String, inputType: String) {
        val eventKey = if (type == "phone") type + "_number" else type
        findCachedView<ProgressBar>(R.id.progress_bar_login_otp).gone()
        findCachedView<Button>(R.id.button_login_otp).visible()
        setMoengageLogEvent("Login with OTP - Request") {
            add("current_page" to "Request OTP Login")
            add("success_status" to true)
            add(eventKey to otpString)
        }
        startActivity<LoginWithOtpSubmitActivity>(
            "deeplinkHost" to deeplinkHost,
            "deeplinkpath" to deeplinkPath,
            "OTP_STRING" to otpString,
            "INPUT_TYPE" to inputType
        )
    }

    /**
     * The OTP and password forms each have their own spinner and button, so a pending OTP request
     * never hides the password login button.
     */
    fun showOtpProgress() {
        findCachedView<ProgressBar>(R.id.progress_bar_login_otp).visible()
        findCachedView<Button>(R.id.button_login_otp).gone()
    }

    fun showLoginProgress() {
        findCachedView<ProgressBar>(R.id.progress_bar_login).visible()
        findCachedView<Button>(R.id.button_login).gone()
    }

    fun showLoginButton() {
        findCachedView<ProgressBar>(R.id.progress_bar_login).gone()
        findCachedView<Button>(R.id.button_login).visible()
    }

    /**
     * Shown for empty or unrecognised OTP input and for an Idle status.
     */
    fun showInvalidInputError() {
        showToast("Silakan masukkan email/nomor hp yang valid")
    }

    /**
     * Despite its name, inputType carries a JSON string whose optional "wait_time" is read here.
     * Only OtpValidationFailed supplies it; Failed passes null. Text that is not a JSON object is
     * treated as having no wait time.
     */
    fun handleOtpError(message: String, code: String?, inputType: String?) {
        // For example, inputType {"wait_time":60} gives waitTime "60", and a JSON object without
        // that key leaves it "".
        var waitTime = ""
        if (inputType != null) {
            val jsonObject = runCatching { JSONObject(inputType) }.getOrNull()
            if (jsonObject != null && jsonObject.has("wait_time"))
                waitTime = jsonObject.get("wait_time").toString()
        }

        /**
         * Handle OTP Login exception
         *
         * errorcode:
         * 406: OTP is Suspended then show dialog prompt
         * */

        findCachedView<ProgressBar>(R.id.progress_bar_login_otp).gone()
        findCachedView<Button>(R.id.button_login_otp).visible()
        // Code "406" opens the suspension dialog without a wait time. Code "423" opens the same
        // fragment with WAIT_TIME and DIALOG_TYPE "OTP_SUSPENDED_VALIDATION". Any other code, null
        // included, only shows the message as a toast.
        when (code) {
            "406" -> {
                val otpDialog = LoginOtpDialogFragment.newInstance(
                    bundleOf(
                        Pair("OTP_STRING", "otpString"),
                        Pair("OTP_MESSAGE", message),
                        Pair("INPUT_TYPE", "inputType"),
                        Pair("FROM_LOGIN", true),
                        Pair("DIALOG_TYPE", "OTP_SUSPENDED")
                    )
                )
                otpDialog.show(supportFragmentManager, "pop up response otp")
            }

            "423" -> {
                val otpDialog = LoginOtpDialogFragment.newInstance(
                    bundleOf(
                        Pair("OTP_STRING", "otpString"),
                        Pair("OTP_MESSAGE", message),
                        Pair("INPUT_TYPE", "inputType"),
                        Pair("FROM_LOGIN", true),
                        Pair("WAIT_TIME", waitTime),
                        Pair("DIALOG_TYPE", "OTP_SUSPENDED_VALIDATION")
                    )
                )
                otpDialog.show(supportFragmentManager, "pop up response otp")
            }

            else -> showToast(message)
        }
    }

    private fun startGoogleSignInIntent() {
        // Starts the Google account picker with request code 90, which onActivityResult passes
        // back to handleSignInResult.
        mGoogleSignInClient
            .signInIntent
            .let { this.startActivityForResult(it, 90) }
    }

    /**
     * getResult throws ApiException when the sign-in task failed, and that goes to the catch
     * block. A null account only shows a toast. A missing email, name, photo or id is sent as an
     * empty string, together with the cached device id and provider "google".
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            if (account != null) {

                val postLoginSocialMedia = PostLoginSocialMedia(
                    CachePrefs.getDeviceId(),
                    account.email ?: "",
                    account.displayName ?: "",
                    account.photoUrl?.toString() ?: "",
                    account.id ?: "",
                    "google"
                )

                launch {
                    loginViewModel.onLoginWithSocial(postLoginSocialMedia)
                }
                // Success is tracked as soon as the backend call is launched, before the backend
                // answers.
                trackSocialLogin("Google", account.email, true)
                setTdLogEvent("t107010_mymitsubishiapp_loginsocialmedia") {
                    add("current_page" to "login")
                    add("social_media" to "google")
                }
            } else {
                showToast("Failed Login with Google")
            }
        } catch (e: ApiException) {
            // The failure is tracked with no email. The alert then shows the Google status code
            // and the exception message.
            trackSocialLogin("Google", null, false)
            setMoengageLogEvent("Pop Up Tracking") {
                add("current_page" to "REGISTER")
                add("user_access" to "LOGIN_GOOGLE")
                add("show_reason" to "FAILED_LOGIN_GOOGLE")
            }

            alert {
                title = "Failed Login with Google"
                message = "signInResult failed code=" + e.statusCode + " Message : " + e.message
                positiveButton(android.R.string.ok) { dialog -> dialog.dismiss() }
            }.show()
        }
    }

    /**
     * Shared by the success and failure paths of Google sign-in. On failure the email is null.
     */
    fun trackSocialLogin(socialMedia: String, email: String?, isSuccess: Boolean) {
        setMoengageLogEvent("Login Social Media") {
            add("current_page" to "Login")
            add("success_status" to isSuccess)
            add("social_media" to socialMedia)
            add("user_email" to email)
        }
    }

    /** Determines if its first time for app launch*/
    fun startTutorialIfNeeded() {
        // Both FeatureFlags and loginViewModel.isEnabled must be true. The 1500 ms delay, followed
        // by post on view_tutorial_login, shows the dialog on the main thread once that anchor
        // view has processed its queued work.
        if (FeatureFlags.isEnabled() && loginViewModel.isEnabled()) {
            isFirstTime = true
            loginViewModel.dismissTutorialLogin()
            launch {
                delay(1500L)
                findCachedView<View>(R.id.view_tutorial_login).post { showTutorialDialog() }
            }
        }
    }

    /**
     * A single-step tutorial anchored on view_tutorial_login. Exceptions from building or showing
     * it, such as showing after the state has been saved, are logged instead of crashing the
     * screen.
     */
    fun showTutorialDialog() {
        val steps = listOf(
            "Masukkan email dan password untuk masuk ke akun Anda"
        ).toTypedArray()

        try {
            DialogTutorial.newInstance(
                null,
                findCachedView<View>(R.id.view_tutorial_login),
                steps,
                "tutorial_1",
                false,
                false,
                true,
                true
            ).show(supportFragmentManager, "tutorial_1")
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }

    /**
     * Assigned in initGoogleSignInClient, which initializeView calls before any click handler can
     * read it.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Maps view ids to views found earlier. The map lives as long as this activity instance.
     */
    private val viewCache = mutableMapOf<Int, View>()

    @Suppress("UNCHECKED_CAST")
    protected fun <T : View> findCachedView(id: Int): T {
        val result = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
        return result as T
    }
}
