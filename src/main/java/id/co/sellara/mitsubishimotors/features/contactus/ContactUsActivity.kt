/*
 * Runs the contact-us form screen. It binds the form views and fills the name, address, phone and
 * email fields from the profile the view model loads. On a submit click it passes the field texts,
 * the fixed inquiry type and the car and dealer extras from the launching intent to the view
 * model. The view model answers through LiveData: a loading flag swaps the submit button for a
 * loading panel, and error events go to the base error handler. A NavState either shows a fixed
 * message or, for Initial, leaves the screen through the injected router.
 */
package id.co.sellara.mitsubishimotors.features.contactus

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ContactUsFormViewModel
import unnamed.ResultEvent
import unnamed.NavState
import unnamed.NavigationRouter
import unnamed.SafeClickListener
import unnamed.StringUtils
import unnamed.hide
import unnamed.show

class ContactUsActivity : BaseActivity() {

    companion object
    private val viewModel: ContactUsFormViewModel by viewModel()

    private lateinit var toolbar: Toolbar
    private lateinit var spinnerInquiry: Spinner
    private lateinit var etName: EditText
    private lateinit var etAddress: EditText
    private lateinit var etEmail: EditText
    private lateinit var etPhoneNumber: EditText
    private lateinit var etMessage: EditText
    private lateinit var btnSubmit: Button
    private lateinit var clLoading: ConstraintLayout

    private val repository: NavigationRouter by inject()

    /**
     * Holds the spinner position plus one, and stays 0 until the selection listener first fires.
     */
    private var inquiryType: Int = 0

    /**
     * The layout must be set before bindViews looks up views, and views must be bound before any
     * observer callback touches the lateinit fields, or those accesses throw. The profile is
     * loaded last, so its result reaches an observer that is already registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        bindViews()
        observeViewModel()
        setupListeners()
        viewModel.loadProfile()
    }

    private fun observeViewModel() {
        viewModel.errorEvent.observe(this) { onEventReceived(it) }
        viewModel.submitState.observe(this) { showValidationError(it) }
        viewModel.loadingState.observe(this) { setLoadingState(it) }
        viewModel.profile.observe(this) { setProfile(it) }
    }

    private fun onEventReceived(event: ResultEvent) {
        handleErrorResult(event)
    }

    /**
     * Every state except Initial shows one fixed message, and Initial is taken as the go-ahead to
     * leave through the router.
     */
    private fun showValidationError(state: NavState) {
        when (state) {
            is NavState.Idle -> showMessage("Name cannot be empty")
            is NavState.Loading -> showMessage("Address cannot be empty")
            is NavState.Success -> showMessage("Email cannot be empty")
            is NavState.Empty -> showMessage("Phone Number cannot be empty")
            is NavState.Error -> showMessage("Message cannot be empty")
            is NavState.Initial -> submitForm()
        }
    }

    private fun setLoadingState(loading: Boolean) {
        if (loading) {
            btnSubmit.hide()
            clLoading.show()
        } else {
            btnSubmit.show()
            clLoading.hide()
        }
    }

    /**
     * Only the four contact fields are prefilled, so the message box and the inquiry type are left
     * as they are.
     */
    private fun setProfile(data: ProfileModel.Data) {
        etName.setText(StringUtils.toDisplayText(data.fullname))
        etAddress.setText(StringUtils.toDisplayText(data.address))
        etPhoneNumber.setText(StringUtils.toDisplayText(data.phone))
        etEmail.setText(StringUtils.toDisplayText(data.email))
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun setupInquirySpinner() {
        // Entries come from the inquiry_types array resource, and the adapter is attached before
        // the listener and the preselection below.
        ArrayAdapter.createFromResource(this, R.array.inquiry_types, android.R.layout.simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerInquiry.adapter = this
        }

        spinnerInquiry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions start at 0, so the preselected position 2 gives an inquiryType of 3.
                inquiryType = position + 1
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The inquiry type is preselected and cannot be changed by the user
        spinnerInquiry.setSelection(2)
        spinnerInquiry.isEnabled = false
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        spinnerInquiry = findViewById(R.id.spinnerInquiry)
        etName = findViewById(R.id.etName)
        etAddress = findViewById(R.id.etAddress)
        etEmail = findViewById(R.id.etEmail)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        etMessage = findViewById(R.id.etMessage)
        btnSubmit = findViewById(R.id.btnSubmit)
        clLoading = findViewById(R.id.clLoading)
        // Spinner setup reads spinnerInquiry, so it has to run after the lookups above.
        setupInquirySpinner()
    }

    private fun setupListeners() {
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        btnSubmit.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Runs in the activity's own coroutine scope, so the view model call may suspend
                // without blocking the click handler.
                this@ContactUsActivity.launch {
                    // Field values are the EditText contents at click time. A missing string extra
                    // is sent as an empty string, and a missing dealerID is sent as 0.
                    viewModel.hitContactUs(
                        inquiryType,
                        etName.text,
                        etAddress.text,
                        etEmail.text,
                        etPhoneNumber.text,
                        etMessage.text,
                        intent.getStringExtra("carType") ?: "",
                        intent.getStringExtra("carPlateNumber") ?: "",
                        intent.getStringExtra("carChassis") ?: "",
                        intent.getStringExtra("carMachine") ?: "",
                        intent.getIntExtra("dealerID", 0)
                    )
                }
            }
        })
    }

    private fun submitForm() {
        // Reached only from the Initial submit state, with this activity handed to the router to
        // navigate from.
        repository.navigate(this)
    }

}
