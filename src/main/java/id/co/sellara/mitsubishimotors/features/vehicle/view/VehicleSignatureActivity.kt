/*
 * Screen that captures a handwritten signature, saves it as an image in the app's cache directory
 * and asks the view model to activate the vehicle warranty with it. Views are bound in onCreate,
 * then three LiveData streams from the view model drive error handling, the progress overlay and
 * the outcome: success opens VehicleActivateWarranty with the "data_vin" extra passed along, and
 * failure shows a toast. The signature pad toggles the button and the isSigned flag. The button
 * click stores the bitmap in imageBitmap, which the permission callback reuses if saving had to
 * wait for a runtime grant.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.PermissionChecker
import com.github.gcacace.signaturepad.views.SignaturePad
import id.co.sellara.mitsubishimotors.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ResultEvent
import unnamed.SafeClickListener
import unnamed.VehicleSignatureViewModel
import unnamed.WarrantyDisclaimerDialog
import unnamed.hide
import unnamed.linkifyText
import unnamed.show

class VehicleSignatureActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var signaturePad: SignaturePad
    private lateinit var activateWarrantyButton: Button
    private lateinit var progressContainer: ConstraintLayout
    /**
     * Assigned on each activate click before any permission request, so onRequestPermissionsResult
     * can save the same bitmap after the user answers.
     */
    private lateinit var imageBitmap: Bitmap

    /**
     * Used both to make the request and to match its result; results with any other code are
     * ignored.
     */
    private var permissionRequestCode = 0
    /**
     * Set by the pad's onSigned and onClear callbacks; back press reads it to decide between
     * clearing the pad and leaving.
     */
    private var isSigned = false

    private val viewModel: VehicleSignatureViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_signature);

        // Must run before observeViewModel, because the observers touch the lateinit progress
        // container and button.
        bindViews()
        observeViewModel()
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        signaturePad = findViewById(R.id.signature_pad)
        activateWarrantyButton = findViewById(R.id.btn_activate_warranty)
        progressContainer = findViewById(R.id.cl_pb_container)

        setupToolbar()
        setupSignaturePad()
        setupFinishButton()
        setupDescriptionLink()
    }

    private fun observeViewModel() {
        viewModel.errorEventData.observe(this, ::onUiStateChanged)
        viewModel.loadingStateData.observe(this, ::onLoadingChanged)
        viewModel.warranty.observe(this, ::onActivationResult)
    }

    private fun onUiStateChanged(result: ResultEvent) {
        onResultEvent(result)
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        // While loading, the button is hidden and the overlay shown, so no second activation can
        // start from the button until loading ends.
        if (isLoading) {
            progressContainer.show()
            activateWarrantyButton.hide()
        } else {
            progressContainer.hide()
            activateWarrantyButton.show()
        }
    }

    private fun onActivationResult(isSuccess: Boolean?) {
        // A null result counts as failure, both for tracking and for the toast.
        trackActivation(isSuccess == true)
        if (isSuccess == true) {
            val intent = ActivityNavigator.createIntent(this, VehicleActivateWarranty::class.java, emptyArray())
                .putExtra(
                    VehicleActivateWarranty.VIN_NUMBER_KEY,
                    getIntent().getStringExtra("data_vin")
                )

            startActivity(intent)
        } else {
            Toast.makeText(this, "Aktivasi Garansi Gagal", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onToolbarNavClicked(view: View) {
        finish()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            onToolbarNavClicked(it)
        }
    }

    private fun setupSignaturePad() {
        signaturePad.setOnSignedListener (object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                activateWarrantyButton.isEnabled = true
                isSigned = true
            }

            override fun onClear() {
                activateWarrantyButton.isEnabled = false
                isSigned = false
            }

            override fun onStartSigning() {
            }
        })
    }

    private fun handleBackPress() {
        // The first back press on a signed pad only clears it; clearing fires the pad's onClear,
        // which resets isSigned and disables the button, so the next press finishes.
        if (isSigned) {
            signaturePad.clear()
            return
        }

        finish()
    }

    private fun setupFinishButton() {
        activateWarrantyButton.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                imageBitmap = signaturePad.signatureBitmap
                checkPermissionAndSave(imageBitmap)
            }
        })
    }

    private fun checkPermissionAndSave(bitmap: Bitmap) {
        // The media permission is chosen only on API 33 and up, where the check below is skipped,
        // so it is never requested.
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        } else {
            Manifest.permission.READ_MEDIA_IMAGES
        }

        // Before API 23 permissions are granted at install, so saving goes ahead without a
        // request. From API 33 the image goes to private cache, which needs no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_DENIED) {
                requestPermissions(arrayOf(permission), permissionRequestCode)
                // Saving stops here and resumes in onRequestPermissionsResult with imageBitmap.
                return
            }
        }

        saveSignatureImage(bitmap)
    }

    private fun saveSignatureImage(bitmap: Bitmap) {
        // The name depends only on the view model's prefix, so an earlier file with that prefix is
        // deleted and replaced.
        val imageName = "${viewModel.signatureFilePrefix}_Digital_Signature.jpg"
        val file = File(cacheDir, imageName)

        if (file.exists()) {
            file.delete()
        }

        val stream = FileOutputStream(file)
        // Stretched to exactly 1600 by 1000 pixels whatever the pad's size; filtering is off, so
        // pixels are sampled without smoothing.
        val alteredBitmap = Bitmap.createScaledBitmap(bitmap, 1600, 1000, false)
        alteredBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

        stream.flush()
        stream.close()

        launch {
            // Runs only after the stream is flushed and closed, so the view model receives a
            // complete file path.
            viewModel.activateWarranty("${getIntent().getStringExtra("data_vin")}", file.absolutePath)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, is handled as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveSignatureImage(imageBitmap)
            } else {
                showMessage("Need access save the Signature")
            }
        }
    }

    private fun setupDescriptionLink() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WarrantyDisclaimerDialog.newInstance().show(supportFragmentManager, "webview")
            }

            // Keeps the default link colour from super but removes the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }

        val descriptionTextView = findViewById<TextView>(R.id.tv_label_signature_desc)

        // Passes the phrase "link berikut" together with the span that opens the disclaimer
        // dialog.
        descriptionTextView.linkifyText(arrayOf("link berikut"), arrayOf<ClickableSpan>(clickableSpan))
    }

    private fun trackActivation(isSuccess: Boolean) {
        // Sends the VIN extra and the outcome on every activation result; spk_detail_id is always
        // an empty string here.
        setMoengageLogEvent("Aktivasi Garansi") {
            add("current_page" to "Aktivasi Garansi")
            add("spk_detail_id" to "")
            add("vin" to getIntent().getStringExtra("data_vin"))
            add("success_status" to isSuccess)
        }
    }

    /**
     * The system back button goes through handleBackPress, while the toolbar's navigation button
     * finishes directly without clearing the pad.
     */
    override fun onBackPressed() {
        handleBackPress()
    }
}
