/*
 * Shows the user's profile details, vehicle list and point balance, and runs the OTP and
 * account-removal flows that start from this screen. onViewCreated starts the profile and vehicle
 * loads, then observeViewModel connects two view models to views, dialogs and activity launches:
 * the fragment's own ProfileViewModel and one shared with the activity. OTP failures from
 * validation or account deletion pass through handleApiError, which picks a dialog by response
 * code. Views come from findViewCached, whose cache lasts only as long as the fragment's view. The
 * shared model's isValidationPending flag gates several observers and is cleared on pause and
 * destroy.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.profile.EditProfileActivity
import id.co.sellara.mitsubishimotors.features.profile.InputOtpSubmitActivity
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProfileFragment : BaseVmFragment<ProfileViewModel>() {
	/**
	 * Scoped to this fragment by Koin, unlike the two below, which Koin scopes to the host
	 * activity so state and events outlive this fragment.
	 */
	override val viewModel: ProfileViewModel by viewModel()

	private val viewModelProfileShared: ProfileViewModel by sharedViewModel()

	private val mainViewModel: CarNavigatorViewModel by sharedViewModel()

	companion object {
        // Fully qualified class name; it is also sent as the type parameter of the QR code
        // deeplink.
        private val TAG = ProfileFragment::class.java.name
        val tag: String get() = TAG
		fun newInstance(): BaseFragment = ProfileFragment()
	}

	/**
	 * Builds the vehicle list and wires the add-vehicle and remove-account buttons; the adapter is
	 * local, so the observer and click listener capture the same instance.
	 */
	private fun setupVehicleList() {
		val vehicleAdapter = VehicleListAdapter()
		findViewCached<RecyclerView>(R.id.profile_vehicle_list).run {
			layoutManager = LinearLayoutManager(context)
			adapter = vehicleAdapter
		}

		// Each emitted list replaces the adapter contents inside a coroutine started on the
		// fragment's own scope.
		viewModel.vehicles.observe(viewLifecycleOwner) { adapterList ->
			launch {
				vehicleAdapter.setVehicles(adapterList)
			}
		}

		findViewCached<RecyclerView>(R.id.profile_vehicle_list).setOnItemClickListener { parent, position, view ->
			if (position != RecyclerView.NO_POSITION) {
				val vehicle = vehicleAdapter.getItem(position)
				openDeeplink("sellara://mvrevamp?type=detail&id=" + vehicle.id)
			}
		}

        findViewCached<Button>(R.id.profile_btn_addvehicle).setOnClickListener(object :
            ClickWrapper() {
            override fun onPostClick(v: View) {
                // Adding a vehicle opens the vehicle flow only for a complete profile; otherwise
                // the user just gets a message.
                if (viewModel.isProfileComplete()) {
                    openDeeplink("sellara://mvrevamp?type=main")
                } else if (!viewModel.isProfileComplete()) {
                    showMessage("Silahkan lengkapi profile Anda terlebih dahulu")
                }
            }
        })

		findViewCached<Button>(R.id.btn_remove_account).setOnClickListener(object :
            ClickWrapper() {
            override fun onPostClick(v: View) {
                val data = UserSession.getCachedData() as ProfileModel.Data?
                data?.phone
                data?.email
                // Shown on the child fragment manager, so the dialog belongs to this fragment
                // rather than to the activity.
                ConfirmDeleteDialog.newInstance().show(this@ProfileFragment.childFragmentManager, "confirm profile")
            }
        })
	}

	private fun observeViewModel() {
		viewModel.validationResult.observe(viewLifecycleOwner) { state ->
			when (state) {
				is ValidationResult.ValidateOnFailed -> {
					handleApiError(state.code, state.message, state.data)
				}

				ValidationResult.ValidateLoading, null -> {
				}

				ValidationResult.ValidateSuccess -> {
					mainViewModel.setNavigator(NavigationEvent(EditProfileFragment.tag))
				}
			}
		}

		viewModel.profile.observe(viewLifecycleOwner) { data ->
			data ?: return@observe
			// Logs the profile view with success_status true whenever profile data arrives.
			trackScreen(true)
			data.fullname.orDefault()
			UserSession.setFullName(data.fullname.orDefault())
			findViewCached<TextView>(R.id.profile_text_name).text = data.fullname.orDefault()
			findViewCached<TextView>(R.id.profile_text_email).text = data.email.orDefault()
			findViewCached<TextView>(R.id.profile_text_phone).text = data.phone.orDefault()
			findViewCached<TextView>(R.id.profile_text_phone2).text = data.phone_2.orDefault()
			findViewCached<TextView>(R.id.profile_text_gender).text = data.gender.orDefault()
			// Converts the stored yyyy-MM-dd date to dd-MM-yyyy, falling back through orDefault
			// when the date is missing.
			findViewCached<TextView>(R.id.profile_text_birthdate).text =
				(data.birthdate?.convertDateFormat("yyyy-MM-dd", "dd-MM-yyyy")).orDefault()
			findViewCached<TextView>(R.id.profile_text_province).text = data.province_name.orDefault()
			findViewCached<TextView>(R.id.profile_text_city).text = data.city_name.orDefault()
			findViewCached<TextView>(R.id.profile_text_address).text = data.address.orDefault()
			findViewCached<TextView>(R.id.profile_text_zipcode).text = data.post_code.orDefault()
			findViewCached<TextView>(R.id.profile_text_sim_expiry).text =
				(data.sim_expiry_date?.convertDateFormat("yyyy-MM-dd", "dd-MM-yyyy")).orDefault()
			// An empty image string shows "-" and a non-empty one shows the uploaded notice.
			findViewCached<TextView>(R.id.profile_text_ktp).text =
				data.ktp_image?.let { if (it.isNotEmpty()) "KTP sudah diunggah" else "-" }
			Glide.with(this)
				.load(data.photo)
				.apply(RequestOptions().placeholder(R.drawable.ic_profile_placeholder))
				.into(findViewCached<CircleImageView>(R.id.profile_image_photo))
			updatePonta(data.ponta_id, data.ponta_point, data.phone)
		}

		viewModel.loginRequired.observe(viewLifecycleOwner) {
			// A login-required event sends the user to EditProfileActivity in first-use mode, but
			// only while the profile is incomplete.
			if (viewModel.isProfileComplete().not()) {
				requireActivity().startActivity<EditProfileActivity>(EditProfileActivity.firstUseKey to true)
			}
		}

		viewModel.emailVerified.observe(viewLifecycleOwner) {
		}

		viewModel.deleteAccHitCounter.observe(viewLifecycleOwner) { state ->
			when (state) {
				is OtpEvent.Failed -> {
					handleApiError(state.responseCode, state.message, state.responseJson)
				}

				is OtpEvent.Success -> {
					// Passes the channel type and its value as extras so the OTP input screen
					// knows where the code was sent.
					requireActivity().startActivity<InputOtpSubmitActivity>(
						"INPUT_TYPE" to state.inputType,
						"METHOD_VALUE" to state.methodValue
					)
				}
				null -> {}
			}
		}

		viewModelProfileShared.emailVerified.observe(viewLifecycleOwner) {
			// Both observers below act only while isValidationPending is true, so events arriving
			// after this fragment pauses are ignored.
			if (it && viewModelProfileShared.isValidationPending) {
				requireActivity().startActivity<InputOtpSubmitActivity>()
			}
		}

		viewModelProfileShared.sessionExpired.observe(viewLifecycleOwner) {
			if (viewModelProfileShared.isValidationPending) {
				val profile = UserSession.getCachedData() as ProfileModel.Data?
				val phoneNumber = profile?.phone
				val email = profile?.email
				// With no phone number, email is the only channel and validation starts at once;
				// otherwise the user chooses among SMS, WhatsApp and email.
				if (phoneNumber.isNullOrEmpty()) {
					viewModel.validateOtpStatus("email", "email", email)
					
				} else {
					showOtpChoices(email, phoneNumber)
				}
			}
		}

		viewModelProfileShared.userEvent.observe(viewLifecycleOwner) { message ->
			if (viewModelProfileShared.isValidationPending) {
				InfoDialogFragment.newInstance(message)
					.show(parentFragmentManager, "delete vehicle")
			}
		}

		// The fragment's model and the shared model both drive the same progress bar, so whichever
		// reports last sets its visibility.
		viewModel.loadingStateData.observe(viewLifecycleOwner) { isLoading ->
			findViewCached<ProgressBar>(R.id.progressLoading).run {
				if (isLoading) visible() else gone()
			}
		}
		viewModelProfileShared.loadingStateData.observe(viewLifecycleOwner) { isLoading ->
			findViewCached<ProgressBar>(R.id.progressLoading).run {
				if (isLoading) visible() else gone()
			}
		}

		viewModel.failureEventData.observe(viewLifecycleOwner) { pageState ->
            if (pageState) {
                trackScreen(false)
            }
        }
	}

	private fun showQrButton() {
		val button: AppCompatTextView = findViewCached(R.id.profile_text_showqrcode)
		button.setOnClickListener(object : ClickWrapper() {
			override fun onPostClick(v: View) {
				openDeeplink("sellara://qrcode?type=$TAG")
			}
		})
	}

	/**
	 * A null or empty points id hides the points line; otherwise it reads as the point value
	 * followed by "Points".
	 */
	private fun updatePonta(pontaId: String?, pontaPoint: String?, phoneNumber: String?) {
		if (pontaId.isNullOrEmpty()) {
			findViewCached<TextView>(R.id.profile_text_mitsubishi).gone()
		} else {
			findViewCached<TextView>(R.id.profile_text_mitsubishi).text = "$pontaPoint Points"
		}
	}

	/**
	 * If context is null the builder stays null, no dialog is shown and the buttons are still
	 * wired on the detached view.
	 */
	private fun showOtpChoices(email: String?, phoneNumber: String?) {
		val inflater = LayoutInflater.from(context)
		var dialog: AlertDialog? = null
		val dialogView = inflater.inflate(R.layout.dialog_choose_otp, null)
		val dialogBuilder: AlertDialog.Builder? = context?.let {
			AlertDialog.Builder(it)
				.setView(dialogView)
		}
		// The email button appears only when an email is known; the phone buttons always show the
		// formatted number.
		if (email.isNullOrEmpty()) {
			dialogView.findViewById<Button>(R.id.button_login_otp_email).gone()
		} else {
			dialogView.findViewById<Button>(R.id.button_login_otp_email).visible()
		}
		dialogView.findViewById<Button>(R.id.button_login_otp_wa).text =
			"Whatsapp ke " + phoneNumber?.formatPhone()
		dialogView.findViewById<Button>(R.id.button_login_otp_sms).text =
			"SMS ke " + phoneNumber?.formatPhone()
		dialogView.findViewById<Button>(R.id.button_login_otp_email).text =
			"Email ke " + email?.maskEmail()
		// The dialog is shown before the listeners are attached, and each listener reads the
		// dialog variable only when clicked, so it dismisses the shown instance.
		dialog = dialogBuilder?.show()
		dialogView.findViewById<Button>(R.id.button_login_otp_sms)
            .setOnClickListener(object : ClickWrapper() {
                override fun onPostClick(v: View) {
                    dialog?.dismiss()
                    // Each button passes its own channel pair: ("phone", "sms"), ("whatsapp",
                    // "whatsapp") or ("email", "email").
                    viewModel.validateOtpStatus("phone", "sms", phoneNumber)
                }
            })
		dialogView.findViewById<Button>(R.id.button_login_otp_wa)
            .setOnClickListener(object : ClickWrapper() {
                override fun onPostClick(v: View) {
                    dialog?.dismiss()
                    viewModel.validateOtpStatus("whatsapp", "whatsapp", phoneNumber)
                }
            })
		dialogView.findViewById<Button>(R.id.button_login_otp_email)
            .setOnClickListener(object : ClickWrapper() {
                override fun onPostClick(v: View) {
                    dialog?.dismiss()
                    viewModel.validateOtpStatus("email", "email", email)
                }
            })

	}

	/**
	 * Parses wait_time from the error payload and picks the UI by code. For example, code "423"
	 * with problems {"wait_time":5} gives waitTime "5" and a wait dialog naming 5 minutes. Code
	 * "406" shows the invalid-OTP dialog without a wait time, and any other code only shows the
	 * message.
	 */
	private fun handleApiError(code: String?, message: String?, problems: String?) {
		// Stays empty when problems is null, is not JSON object text or has no wait_time.
		var waitTime = ""
		problems?.let {
			// Payloads that are not valid JSON object text are swallowed here instead of throwing.
			val jsonObject = runCatching { JSONObject(it) }.getOrNull()
			if (jsonObject != null && jsonObject.has("wait_time")) {
				waitTime = jsonObject["wait_time"].toString()
			}
		}

		when (code) {
			"406" -> {
				showOtpErrorDialog(message, code, null)
			}

			"423" -> {
				showOtpErrorDialog(message, code, waitTime)
			}

			else -> {
				showMessage(message)
			}
		}
	}

	private fun showOtpErrorDialog(title: String?, code: String?, waitTime: String?) {
		val inflater = LayoutInflater.from(context)
		var dialog: AlertDialog? = null
		val dialogView = inflater.inflate(R.layout.dialog_message_box, null)
		val dialogBuilder: AlertDialog.Builder? = context?.let {
			AlertDialog.Builder(it)
				.setView(dialogView)
		}
		// Every code other than "406" falls into the wait layout, including the waitTime text.
		if (code == "406") { // invalid otp
			dialogView.findViewById<TextView>(R.id.tv_title_dialog).text = "Invalid OTP"
			dialogView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
				context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_invalid) }
			)
		} else {//423
			dialogView.findViewById<TextView>(R.id.tv_title_dialog).text =
				"Mohon Menunggu $waitTime Menit"
			dialogView.findViewById<Button>(R.id.btn_back).text = "Tutup"
			dialogView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(
				context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_wait) }
			)
		}
		dialogView.findViewById<TextView>(R.id.tv_subtitle_dialog).text = title
		dialogView.findViewById<TextView>(R.id.tv_subtitle_dialog).visible()
		// One shared message-box layout serves several dialogs, so only the back button container
		// is left visible.
		dialogView.findViewById<RelativeLayout>(R.id.container_button_success).gone()
		dialogView.findViewById<RelativeLayout>(R.id.container_resend_otp).gone()
		dialogView.findViewById<RelativeLayout>(R.id.container_reinput_otp).gone()
		dialogView.findViewById<RelativeLayout>(R.id.container_button_back).visible()
		dialogView.findViewById<LinearLayout>(R.id.container_choose_other_method).gone()
		dialog = dialogBuilder?.show()
		dialogView.findViewById<Button>(R.id.btn_back)
            .setOnClickListener(object : ClickWrapper() {
                override fun onPostClick(v: View) {
                    dialog?.dismiss()
                }
            })

	}

	/**
	 * Sends the same page to two analytics events; the flag goes only to the first, and the second
	 * carries the user id from UserSession.
	 */
	private fun trackScreen(isDelete: Boolean) {
		setMoengageLogEvent("Profile") {
			add("current_page" to "Profile")
			add("success_status" to isDelete)
		}
		setTdLogEvent("t107061_mymitsubishiapp_profile") {
			add("current_page" to "Profile")
			add("user_id" to UserSession.getUserId())
		}
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		menu.add("Edit").apply {
			setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

			// Returning true marks the menu click as consumed; the check runs in a coroutine so
			// the listener returns at once.
			setOnMenuItemClickListener {
				launch {
					viewModel.checkValidationEditButton()
				}
				true
			}
		}
	}

	override fun onResume() {
		super.onResume()
		setToolbarTitle(R.string.title_profile, false)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing the flag here and in onPause stops the shared-model observers from reacting
		// once this screen is not in front.
		viewModelProfileShared.isValidationPending = false
	}

	override fun onPause() {
		super.onPause()
		viewModelProfileShared.isValidationPending = false
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_profile, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		trackPage("page_profile")
		// Posting defers setting the profile deep link until the view's message queue runs it,
		// after the rest of setup.
		view.post {
			setProfileDeepLink("sellara://profile?utm_source=mobileapp&term=android&campaign=Profile")
		}
		// The loads are started before the observers are registered in observeViewModel.
		launch {
            viewModel.loadProfile()
            viewModel.loadVehicle()
        }

		observeViewModel()
		setupVehicleList()
		showQrButton()
		setHasOptionsMenu(true)
	}

	/**
	 * Opens the login deeplink and then recreates the host activity.
	 */
	override fun onAction() {
		openDeeplink("sellara://login", true)
		activity?.recreate()
	}

	// Views looked up by id, kept until the view is destroyed
	private val viewCache = mutableMapOf<Int, View>()
	/**
	 * Returns the cached view for the id, or looks it up in the current view and caches a found
	 * view; the result is an unchecked cast to the caller's type.
	 */
	@Suppress("UNCHECKED_CAST")
	fun <T : View> findViewCached(id: Int): T {
		return (viewCache[id] ?: view?.findViewById<View>(id)?.also {
			viewCache[id] = it
		}) as T
	}

	override fun clearViewCache() {
		viewCache.clear()
	}

	/**
	 * Clearing the cache here keeps views from a destroyed hierarchy from being returned after the
	 * view is created again.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}
}
