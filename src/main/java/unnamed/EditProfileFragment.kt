/*
 * Shows the user's profile in a form built by EditProfileUI and sends edits back through
 * EditProfileViewModel. Once the view exists, observers fill the form from profileLiveData, show
 * or dismiss a progress dialog from loadingState, and send uiEvents to handleState, which runs the
 * OTP phone check, the error dialogs and the success alert. Saving starts when the view model
 * emits Idle: onUpdateProfile checks the fields, builds a ProfileModel.Data from them plus ids and
 * tokens of the loaded profile, and passes it on with the image paths that pickImage stores after
 * askImagePermissions. Screen, form and bounce events go to MoEngage, and onStop logs a bounce
 * unless an update succeeded.
 */
package unnamed

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.moe.pushlibrary.MoEHelper
import com.moengage.core.model.UserGender
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.profile.ActivationCodeActivity
import java.io.File
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.collect
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("DEPRECATION")
class EditProfileFragment : BaseVmFragment<EditProfileViewModel>() {
    /**
     * Koin's viewModel delegate supplies the instance, and it is the same one the binding and
     * every observer below use.
     */
    override val viewModel: EditProfileViewModel by viewModel()

    /**
     * Created on first access, which is onCreateView, so the UI object is built with the already
     * resolved view model.
     */
    private val binding by lazy { EditProfileUI(viewModel) }

    /**
     * Cleared only by a successful update, so onStop then skips the bounce event for the rest of
     * this fragment's life.
     */
    private var shouldTrackBounce = true
    /**
     * Set in onActivityCreated; observeLoading relies on it being set before loadingState first
     * delivers.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Path of the compressed avatar file, null until a gallery pick resolves; it goes both into
     * the profile's photo field and as a separate argument to the update.
     */
    private var avatarPath: String? = null
    /**
     * Same as avatarPath but for the KTP image taken through the camera request code.
     */
    private var ktpPath: String? = null

    /**
     * Injected by Koin and used only after a successful update, to navigate with the
     * "loginDismiss" route.
     */
    private val navigationRouter by inject<NavigationRouter>()

    private fun observeProfile() {
        viewModel.profileLiveData.observe(viewLifecycleOwner) { data ->
            binding.apply {
                name.setText(data.fullname)
                email.setText(data.email)
                // The email field is only made editable when the profile has none; otherwise it
                // keeps whatever enabled state the layout gives it.
                if (data.email.isNullOrEmpty()) {
                    email.isEnabled = true
                    // Each time the empty email field gains focus, an alert warns that a
                    // verification link will be sent to the address entered.
                    email.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
                        if (hasFocus) {
                            requireActivity().alert {
                                setMessage("Pastikan email yang Anda isi sudah benar, karena kami akan mengirimkan link verifikasi email terlebih dahulu ke email Anda")
                                setNeutralText("Ok") { dialog -> dialog.dismiss() }
                            }.show()
                        }
                    }
                }
                phone.setText(data.phone)
                phone2.setText(data.phone_2)
                gender.setText(data.gender)
                // Any gender other than exactly "male", null included, selects position 1.
                if (data.gender == "male")
                    spinGender.setSelection(0)
                else spinGender.setSelection(1)
                // Stored dates are shown day first, so "1990-03-05" appears as "05-03-1990";
                // onUpdateProfile converts back before saving.
                dateBirth.setText(data.birthdate?.convertDateFormat("yyyy-MM-dd", "dd-MM-yyyy"))
                sim.setText(data.sim_expiry_date?.convertDateFormat("yyyy-MM-dd", "dd-MM-yyyy"))
                provinces.setText(data.province_name)
                cities.setText(data.city_name)
                zipcode.setText(data.post_code)
                address.setText(data.address)
                photo.loadImage(data.photo, R.drawable.placeholder)
                // The upload prompt and placeholder are swapped for the KTP preview only when a
                // KTP image exists; pickImage does the same swap for a new photo.
                if (!data.ktp_image.isNullOrEmpty()) {
                    textUploadktp.hide()
                    imgIdCard.hide()
                    ktp.show()
                    ktp.loadImageWithOptions(data.ktp_image)
                }
            }
        }
        // Refreshing and loading provinces are suspend calls, so they run in a coroutine after the
        // observer is attached. The profile is loaded after the provinces, which its location is
        // looked up in.
        launch {
            viewModel.refreshProfile()
            viewModel.loadProvinces()
            viewModel.loadProfile()
        }
    }

    override fun onAction() {
        // Opens the login route through NavigationHelper and then closes the host activity.
        NavigationHelper.openUrl(this, "exampleapp://login", true)
        activity?.finish()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setToolbarTitle(R.string.edit_profile, true)

        // The dialog is built once here and hidden at once, so it only appears when loadingState
        // reports loading.
        progressDialog = requireActivity().showProgressDialog("Updating..", null) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        progressDialog.hide()
    }

    private fun observeLoading() {
        // LiveData delivers only once the view lifecycle is started, which is after
        // onActivityCreated, so progressDialog is already set when this runs.
        viewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            logDebug("loading $isLoading")

            if (isLoading) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        }
    }

    private fun observeState() {
        viewModel.uiEvents.observe(viewLifecycleOwner, ::handleState)
        // failureEventData feeds handleSaveResult, which only reacts to true.
        viewModel.failureEventData.observe(viewLifecycleOwner, ::handleSaveResult)
    }

    private fun handleState(state: EditProfileViewModel.UiEvent?) {
        if (state is EditProfileViewModel.UiEvent.UpdateSuccess) {
            // Stops onStop from also logging a bounce for a form that was saved.
            shouldTrackBounce = false
            trackEvent("Edit Profile - Form", true)
            MoEHelper.getInstance(requireContext()).apply {
                setUniqueId(state.profile.user_id)
                setFullName(state.profile.fullname.orEmpty())
                setEmail(state.profile.email.orEmpty())
                setNumber(state.profile.phone.orEmpty())

                // The gender is compared case-insensitively here; anything that is not "male",
                // including null, is sent as FEMALE.
                if (state.profile.gender?.lowercase(Locale.getDefault()) == "male") {
                    setGender(UserGender.MALE)
                } else {
                    setGender(UserGender.FEMALE)
                }

                // A missing birthdate, or one that does not parse as yyyy-MM-dd, is sent as the
                // current date.
                setBirthDate(
                    state.profile.birthdate?.toCalendar("yyyy-MM-dd")?.time ?: Date(),
                )
            }
            // The message shown comes from the event, and only the Ok button moves on to the login
            // route.
            requireActivity().alert {
                setMessage(state.message.orEmpty())
                setNeutralText("Ok") { dialog ->
                    dialog.dismiss()
                    navigationRouter.navigateTo(requireContext(), "loginDismiss", false)
                }
            }.show()
        } else if (state is EditProfileViewModel.UiEvent.PhoneError) {
            // The number passed the check: the verification code is sent to it.
            showDialogChooserOTPMethod(state.phone)
        } else if (state is EditProfileViewModel.UiEvent.Idle) {
            // An Idle event is what starts a save: onUpdateProfile is a suspend function, so it
            // needs a coroutine.
            launch {
                onUpdateProfile()
            }
        } else if (state is EditProfileViewModel.UiEvent.OtpSent) {
            // The phone and the chosen channel go to ActivationCodeActivity; its result comes back
            // in onActivityResult under REQUEST_CODE.
            val intent = requireActivity().intentFor<ActivationCodeActivity>()
                .putExtra(ActivationCodeActivity.getPhoneKey(), state.phone)
                .putExtra("INPUT_TYPE", state.inputType)

            startActivityForResult(intent, EditProfileViewModel.REQUEST_CODE)
        } else if (state is EditProfileViewModel.UiEvent.VerificationError) {
            // Verification errors carry no response body, so no wait time can be read for them.
            handleOtpError(state.errorCode, state.errorMessage, null)
        } else if (state is EditProfileViewModel.UiEvent.ApiFailure) {
            // API failures pass their raw body so handleOtpError can read a wait time from it.
            handleOtpError(state.code, state.message, state.raw)
        }
    }

    private fun handleSaveResult(saved: Boolean) {
        if (saved) {
            // A true value here logs the form event with success_status false.
            trackEvent("Edit Profile - Form", false)
        }
    }

    suspend fun onUpdateProfile() {
        // every check runs so that each invalid field shows its error
        val isValid = binding.name.validateNotEmpty("Name still Empty") and
            binding.name.validateMinLength(getString(R.string.name_min_3_characters), 3) and
            binding.phone.validateNotEmpty("Name still Empty") and
            binding.phone.validateMinLength(getString(R.string.phone_number_minumum_length), 9) and
            binding.phone.checkPhoneNumber(getString(R.string.phone_number_no_valid)) and
            binding.dateBirth.validateNotEmpty("Date of birth still empty") and
            binding.address.validateNotEmpty("Address still Empty") and
            binding.address.validateMinLength(getString(R.string.address_min_13_characters), 13)
        if (!isValid) {
            return
        }

        // valid  date format
        if (!binding.dateBirth.text.toString().isValidDate("dd-MM-yyyy")) {
            showMessageDialog("Tanggal lahir tidak valid")
            return
        }

        try {
            // Ids missing from the selected city or province become 0, and ponta, qrcode, token
            // and user_id are copied from the profile the view model already holds.
            val profile = ProfileModel.Data(
                address = binding.address.text.toString(),
                birthdate = binding.dateBirth.text.toString().convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd"),
                city_id = viewModel.getCity(binding.spinCity.selectedItemPosition)?.id ?: 0,
                city_name = viewModel.getCity(binding.spinCity.selectedItemPosition)?.name,
                email = binding.email.text.toString(),
                fullname = binding.name.text.toString(),
                gender = binding.gender.text.toString().toLowerCase(),
                ktp_image = ktpPath,
                phone = binding.phone.text.toString(),
                phone_2 = binding.phone2.text.toString(),
                photo = avatarPath,
                ponta_id = viewModel.getProfile()?.ponta_id,
                ponta_point = viewModel.getProfile()?.ponta_point,
                post_code = binding.zipcode.text.toString(),
                province_id = viewModel.getSelectedProvince()?.id ?: 0,
                province_name = viewModel.getSelectedProvince()?.name,
                qrcode_image = viewModel.getProfile()?.qrcode_image,
                sim_expiry_date = binding.sim.text.toString().convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd"),
                token = viewModel.getProfile()?.token,
                user_id = viewModel.getProfile()?.user_id.orEmpty(),
            )

            // The image paths go both inside the model and as separate arguments; either can be
            // null when nothing was picked.
            viewModel.onUpdateProfile(profile, avatarPath, ktpPath)
        } catch (e: Exception) {
            // Any exception while building or sending the profile ends here; the message dialog is
            // only shown while the fragment is still attached.
            if (activity != null) {
                showMessageDialog("Data belum selesai dimuat, silahkan coba lagi")
            }
        }
    }

    private fun pickImage(requestCode: Int) {
        launch {
            // A null result from the picker means nothing to handle, so the coroutine stops.
            val images = ImagePicker.with(childFragmentManager).requestImages() ?: return@launch

            images.collect { image ->
                if (requestCode == GALLERY_REQUEST_CODE) {
                    // Gallery images set the avatar: the file is resolved, compressed, stored in
                    // avatarPath and shown in the photo view.
                    launch {
                        try {
                            val file = context?.let { ctx ->
                                FileUtils.getPath(ctx, image)?.let { ImageCompressor.compressImage(ctx, File(it)) }
                            }
                            // If the path cannot be resolved or the context is gone, avatarPath
                            // becomes null, dropping any earlier pick.
                            avatarPath = file?.path

                            view?.let {
                                Glide.with(it)
                                    .load(file)
                                    .into(binding.photo)
                            }
                        } catch (e: Exception) {
                            Logger.logException(e)

                            Toast.makeText(
                                requireActivity(),
                                "Failed to get avatar, please try again",
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                    }
                } else if (requestCode == CAMERA_REQUEST_CODE) {
                    // Camera images replace the KTP upload prompt with the preview before the file
                    // is resolved.
                    binding.textUploadktp.hide()
                    binding.imgIdCard.hide()
                    binding.ktp.show()

                    val file = context?.let { ctx ->
                        FileUtils.getPath(ctx, image)?.let { ImageCompressor.compressImage(ctx, File(it)) }
                    }
                    // As with the avatar, an unresolved path sets ktpPath back to null.
                    ktpPath = file?.path

                    view?.let {
                        Glide.with(it)
                            .load(file)
                            .apply(RequestOptions())
                            .into(binding.ktp)
                    }
                }
            }
        }
    }

    private fun showDialogChooserOTPMethod(phone: String) {
        // The dialog offers the two OTP channels; each button shows the phone through
        // maskPhoneNumber.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_otp_method, null)
        val builder = context?.let { AlertDialog.Builder(it).setView(view) }

        val btnWa = view.findViewById<Button>(R.id.button_login_otp_wa)
        val btnSMS = view.findViewById<Button>(R.id.button_login_otp_sms)
        btnWa.text = "Whatsapp ke ${phone.maskPhoneNumber()}"
        btnSMS.text = "SMS ke ${phone.maskPhoneNumber()}"

        // builder is null when the fragment has no context, and then no dialog is shown.
        val dialog = builder?.show()

        btnSMS.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dialog?.dismiss()
                // Each button dismisses the dialog first, then asks the view model to send the
                // code over its channel, "sms" or "whatsapp".
                launch { viewModel.sendVerificationCode(phone, "sms") }
            }
        })
        btnWa.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dialog?.dismiss()
                launch {
                    viewModel.sendVerificationCode(phone, "whatsapp")
                }
            }
        })
    }

    private fun showOtpErrorDialog(errorMsg: String, traceID: String?, waitTime: String?) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp_message, null)
        val builder = context?.let { AlertDialog.Builder(it).setView(view) }

        view.findViewById<ImageView>(R.id.iv_icon_dialog)
            .setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_failed) })

        // Only "406" gets the invalid-OTP title and icon; any other trace ID gets the wait icon, a
        // title with waitTime and a "Tutup" back button.
        if (traceID == "406") {
            view.findViewById<TextView>(R.id.tv_title_dialog).text = "Invalid OTP"
            view.findViewById<ImageView>(R.id.iv_icon_dialog)
                .setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_failed) })
        } else {
            view.findViewById<ImageView>(R.id.iv_icon_dialog)
                .setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_wait) })
            view.findViewById<TextView>(R.id.tv_title_dialog).text = "Mohon Menunggu $waitTime Menit"
            view.findViewById<Button>(R.id.btn_back).text = "Tutup"
        }

        val tvMsg = view.findViewById<TextView>(R.id.tv_subtitle_dialog)
        tvMsg.show()

        // Only the back button container stays visible; success, resend, re-input and other-method
        // controls are hidden.
        view.findViewById<RelativeLayout>(R.id.container_button_success).hide()
        view.findViewById<RelativeLayout>(R.id.container_resend_otp).hide()
        view.findViewById<RelativeLayout>(R.id.container_reinput_otp).hide()
        view.findViewById<RelativeLayout>(R.id.container_button_back).show()
        view.findViewById<LinearLayout>(R.id.container_choose_other_method).hide()
        // The subtitle made visible above is filled with the error message.
        view.findViewById<TextView>(R.id.tv_subtitle_dialog).text = errorMsg

        val dialog = builder?.show()

        view.findViewById<Button>(R.id.btn_back)
            .setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    dialog?.dismiss()
                }
            })
    }

    private fun handleOtpError(traceID: String?, errorMsg: String?, bodyResp: String?) {
        // The wait time is read from the "wait_time" key of the response body. With no body or no
        // key it is an empty string. A body that is not JSON object text is treated as having no key.
        val waitTime = if (bodyResp != null) {
            // runCatching turns a body that JSONObject cannot parse into null.
            val jsonObj = runCatching { JSONObject(bodyResp) }.getOrNull()
            if (jsonObj != null && jsonObj.has("wait_time")) {
                // A body of {"wait_time": 5} gives "5", which then appears in the "423" dialog
                // title.
                jsonObj.get("wait_time").toString()
            } else {
                ""
            }
        } else {
            ""
        }

        // "406" shows the OTP dialog with no wait time, "423" shows it with the parsed one, and
        // every other code or null falls back to a plain message dialog.
        when (traceID) {
            "406" -> {
                showOtpErrorDialog(errorMsg.toString(), traceID, null)
            }

            "423" -> {
                showOtpErrorDialog(errorMsg.toString(), traceID, waitTime)
            }

            else -> {
                showMessageDialog(errorMsg)
            }
        }
    }

    fun askImagePermissions(requestCode: Int) {
        // Without an attached activity nothing is asked and no picker opens.
        val activity = activity ?: return

        // From Android 13 (TIRAMISU) image access is requested as READ_MEDIA_IMAGES; earlier
        // versions ask for WRITE_EXTERNAL_STORAGE; CAMERA is asked on every version.
        val permissions =
            arrayOf(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    android.Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                android.Manifest.permission.CAMERA,
            )

        activity.askPermissions(permissions) {
            // The helper's names: onCancel logs the prompt, onFinish is "all granted", onRequest asks again after a
            // rationale, onGranted reports the ones refused.
            onCancel {
                setMoengageLogEvent("Pop Up Tracking") {
                    add("current_page" to "PROFILE")
                    add("user_access" to "EDIT_PROFILE")
                    add("show_reason" to "CONFIRM_PERMISSION_USE_IMAGE_PHOTO")
                }
            }
            // The picker is launched once every permission is granted.
            onFinish {
                // The request code given by the caller goes straight to pickImage, which compares
                // it with GALLERY_REQUEST_CODE and CAMERA_REQUEST_CODE.
                pickImage(requestCode)
                logDebug("Granted")
            }
            onDenied {
                // Each denied permission is logged as an error, and no dialog is shown.
                it.forEach { permission -> Logger.logError(permission) }
            }
            onRequest { request ->
                requireActivity().alert {
                    setMessage("Akses file dibutuhkan untuk upload foto")
                    // The retry button continues the pending request so the system prompt appears
                    // again.
                    setNeutralText("retry") { request.proceed() }
                }.show()
            }
            onGranted {
                showMessageDialog("Akses file dibutuhkan untuk upload foto")
            }
        }
    }

    private fun trackEvent(
        key: String,
        successStatus: Boolean = true,
    ) {
        // Every event carries current_page "Edit Profile"; success_status defaults to true.
        setMoengageLogEvent(key) {
            add("current_page" to "Edit Profile")

            if (key != "Edit My Vehicle - Bounced") {
                add("success_status" to successStatus)
            }
        }
    }

    private fun trackBounce() {
        // Called from onStop, so leaving or backgrounding the screen logs a bounce unless an
        // update succeeded.
        if (shouldTrackBounce) {
            trackEvent("Edit Profile - Bounced")
        }
    }

    override fun onCreateView(
        inflater:
        LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = createAnkoView(container, binding)

    override fun onStop() {
        // The bounce is logged before the superclass stop work runs.
        trackBounce()

        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // registered again on the next onViewCreated.
        observeProfile()
        observeLoading()
        observeState()

        trackScreen("page_profile_edit")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for REQUEST_CODE goes on; any other result returns without touching
        // the view model, and an OK result without the phone extra throws.
        val phone = if (requestCode == EditProfileViewModel.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra(ActivationCodeActivity.getPhoneKey())
                ?: throw IllegalArgumentException("Phone must be set")
        } else {
            return
        }

        // The view model gets the phone that ActivationCodeActivity returned.
        viewModel.onPhoneVerified(requestCode, phone)
    }

    companion object {
        val TAG: String = EditProfileFragment::class.java.name
        /**
         * Returns the same value as TAG, the fragment's full class name.
         */
        val tag: String get() = TAG
        /**
         * Gallery (1) and camera (2) codes, passed to askImagePermissions and read by pickImage to
         * decide whether the pick is the avatar or the KTP image.
         */
        val GALLERY_REQUEST_CODE = 1
        val CAMERA_REQUEST_CODE = 2

        /**
         * Returns a fresh fragment typed as BaseFragment, with no arguments set.
         */
        fun newInstance(): BaseFragment = EditProfileFragment()
    }
}
