/*
 * Shows the contact form, fills the sender fields from the loaded profile, fixes the inquiry type
 * and sends the form through the view model on a throttled tap. The view model drives the screen
 * through four observed streams: errors, loading, profile and submit outcome. All four are
 * registered before the profile load starts.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Contact us, leave a message: the form of the contact-us screen as a tab of home (and the page of the contact-us
 * container). The signed-in user's profile fills the name, address, phone and e-mail; the inquiry type is the leave-a-
 * message one; each empty required field shows its message; a sent message leads home.
 */
class LeaveMsgFragment : BaseFragment() {

    /**
     * Koin resolves this for the fragment on first access.
     */
    private val viewModel: ContactUsFormViewModel by viewModel()
    private val router: NavigationRouter by inject()

    /**
     * Stays 0 until the spinner's listener runs, and then holds the selected position plus one.
     */
    private var inquiryType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_contact_us, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? ToolbarHost)?.setToolbarTitleRes(R.string.contactUsTitle)
        val name = view.findViewById<EditText>(R.id.etName)
        val address = view.findViewById<EditText>(R.id.etAddress)
        val email = view.findViewById<EditText>(R.id.etEmail)
        val phone = view.findViewById<EditText>(R.id.etPhoneNumber)
        val message = view.findViewById<EditText>(R.id.etMessage)
        val submit = view.findViewById<Button>(R.id.btnSubmit)
        val loading = view.findViewById<ConstraintLayout>(R.id.clLoading)
        view.findViewById<Spinner>(R.id.spinnerInquiry).apply {
            adapter = ArrayAdapter.createFromResource(context, R.array.inquiry_types, android.R.layout.simple_spinner_item)
                .apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Positions count from 0, so the first entry is sent as 1.
                    inquiryType = position + 1
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            // Position 2 makes the listener set inquiryType to 3. The spinner is then disabled so
            // the user cannot pick another type.
            setSelection(2)
            isEnabled = false
        }

        viewModel.errorEvent.observe(viewLifecycleOwner) { showError(it) }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            // While a request runs, the loading view replaces the submit button, so the button
            // cannot be tapped again.
            if (it) { submit.hide(); loading.show() } else { submit.show(); loading.hide() }
        }
        viewModel.profile.observe(viewLifecycleOwner) { data: ProfileModel.Data ->
            name.setText(StringUtils.toDisplayText(data.fullname))
            address.setText(StringUtils.toDisplayText(data.address))
            phone.setText(StringUtils.toDisplayText(data.phone))
            email.setText(StringUtils.toDisplayText(data.email))
        }
        // NavState.Initial leads on through the router. Every other state shows the message for
        // one empty field.
        viewModel.submitState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is NavState.Idle -> showMessage("Name cannot be empty")
                is NavState.Loading -> showMessage("Address cannot be empty")
                is NavState.Success -> showMessage("Email cannot be empty")
                is NavState.Empty -> showMessage("Phone Number cannot be empty")
                is NavState.Error -> showMessage("Message cannot be empty")
                is NavState.Initial -> router.navigate(requireActivity())
            }
        }
        submit.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The field texts are read at tap time, so edits made after the profile filled
                // them are the ones sent.
                launch {
                    viewModel.hitContactUs(inquiryType, name.text, address.text, email.text, phone.text, message.text,
                        "", "", "", "", 0)
                }
            }
        })
        // Runs after the observers are in place. The loaded profile reaches the fields through the
        // profile observer.
        viewModel.loadProfile()
    }

    companion object {
        /**
         * The class's full name. tag is a second name for the same value.
         */
        val TAG: String = LeaveMsgFragment::class.java.name
        val tag: String get() = TAG

        fun newInstance(): LeaveMsgFragment = LeaveMsgFragment()
    }
}
