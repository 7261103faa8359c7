/*
 * Collects a customer signature on a pad, saves it as an image in the app cache, and asks the view
 * model to request warranty activation with that file path and the SPK detail id and VIN from the
 * launching intent. onCreate binds the views and then observes three LiveData streams from the
 * view model. Signing enables the activate button, and each accepted click copies the pad bitmap
 * into imageBitmap, checks storage permission, saves the image and calls requestWarranty. Loading
 * updates swap the progress container and the button, and a Success state navigates away with the
 * VIN while any other state shows a toast. imageBitmap is shared between the click and the
 * permission callback, so a permission result is only handled after a click.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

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

import id.co.sellara.mitsubishimotors.features.spktracker.R

import java.io.File
import java.io.FileOutputStream
import java.util.UUID

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.ResultEvent
import unnamed.NavigationRouter
import unnamed.SpkSignatureViewModel
import unnamed.SpkSignatureViewModel.WarrantyState
import unnamed.WebViewDialogs
import unnamed.hide
import unnamed.linkifyText
import unnamed.log
import unnamed.show

/**
 * Activity untuk tanda tangan konsumen saat aktivasi SPK.
 */
class SpkSignatureActivity : BaseActivity() {

    /**
     * Supplies the error, loading and activation-state LiveData observed below, plus
     * requestWarranty.
     */
    private val spkViewModel: SpkSignatureViewModel by viewModel()

    /**
     * Used only after a Success state, to leave this screen with the VIN extra.
     */
    private val warrantyRepository: NavigationRouter by inject()

    private lateinit var toolbar: Toolbar
    private lateinit var signaturePad: SignaturePad
    private lateinit var btnActivateWarranty: Button
    private lateinit var clPbContainer: ConstraintLayout
    /**
     * Assigned on every activate click and read again in onRequestPermissionsResult, so that
     * callback saves the same snapshot that was taken before the permission prompt.
     */
    private lateinit var imageBitmap: Bitmap

    // Permission request code
    private var requestCode = 0

    // When set, back press clears the signature pad instead of closing the screen
    private var signatureReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before bindViews, because findViewById only finds views once this layout is
        // set.
        setContentView(R.layout.activity_signature)

        bindViews()
        // The observers use this activity as lifecycle owner, so updates stop reaching the views
        // after it is destroyed.
        observeViewModel()
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar_my_vehicle)
        signaturePad = findViewById(R.id.signature_pad)
        btnActivateWarranty = findViewById(R.id.btn_activate_warranty)
        clPbContainer = findViewById(R.id.cl_pb_container)

        setupToolbar()
        setupSignaturePad()
        setupActivateButton()
        setupSignatureDescLink()
    }

    private fun observeViewModel() {
        spkViewModel.getErrorEventData().observe(this) { error ->
            onStateChanged(error)
        }
        spkViewModel.getLoadingStateData().observe(this) { isLoading ->
            onLoadingChanged(isLoading)
        }
        spkViewModel.state.observe(this) { state ->
            onActivationResult(state)
        }
    }

    private fun onStateChanged(state: ResultEvent) {
        handleErrorResult(state)
    }

    private fun onLoadingChanged(loading: Boolean) {
        // While loading, the button is hidden so it cannot be tapped again; when loading ends, the
        // button is shown again and the progress container is hidden.
        if (loading) show(clPbContainer)
            .also { hide(btnActivateWarranty) }
        else {
            hide(clPbContainer)
            show(btnActivateWarranty)
        }
    }

    private fun onActivationResult(state: WarrantyState) {
        // Every state other than Success counts as failure: it logs false and shows the toast.
        if (state is WarrantyState.Success) {
            logActivationEvent(success = true)
            warrantyRepository.navigate(
                this,
                intent.getStringExtra("data_vin")
            )
        } else {
            logActivationEvent(success = false)
            Toast.makeText(this, "Aktivasi Garansi Gagal", Toast.LENGTH_SHORT).show()
        }
    }

    private fun logActivationEvent(success: Boolean) {
        // Both outcomes log the same event name, and only success_status differs between them.
        logMoengageEvent("Aktivasi Garansi") {
            add("current_page" to "Aktivasi Garansi")
            add("spk_detail_id" to intent.getStringExtra("data_spk_id"))
            add("vin" to "")
            add("success_status" to success)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupSignaturePad() {
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {}

            // The button is enabled after strokes are drawn and disabled again by onClear, and
            // signatureReady follows the same rule.
            override fun onSigned() {
                btnActivateWarranty.isEnabled = true
                signatureReady = true
            }

            override fun onClear() {
                btnActivateWarranty.isEnabled = false
                signatureReady = false
            }
        })
    }

    private fun setupActivateButton() {
        btnActivateWarranty.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // The bitmap is taken at click time, so strokes drawn during a permission prompt
                // are not part of the saved image.
                imageBitmap = signaturePad.signatureBitmap
                checkPermissionAndSave(imageBitmap)
            }
        })
    }

    private fun setupSignatureDescLink() {
        // Tapping the span opens the web view dialog, and updateDrawState keeps the link colour
        // but removes the underline.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewDialogs.dialog.create().show(supportFragmentManager, "webview")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        val tvSignDesc: TextView = findViewById(R.id.tv_label_signature_desc)
        tvSignDesc.linkifyText(
            arrayOf("link berikut"),
            arrayOf(clickableSpan)
        )
    }

    private fun handleBack() {
        if (signatureReady) {
            // Clearing fires onClear, which resets signatureReady, so a second back press finishes
            // the screen.
            signaturePad.clear()
        } else {
            finish()
        }
    }

    private fun checkPermissionAndSave(bitmap: Bitmap) {
        // Handle Android 13+ media permission specifically
        val permission =
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU)
                // On API 23 to 32, the only range where the check below runs, this is the
                // permission requested, for example on API 30.
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            else
                android.Manifest.permission.READ_MEDIA_IMAGES
        // Below API 23, permissions are granted at install time, so the image is saved straight
        // away. From API 33 the image goes to private cache, which needs no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) {
            // When permission is denied, saving moves to onRequestPermissionsResult, which runs
            // after the user answers the prompt.
            if (PermissionChecker.checkSelfPermission(
                    this,
                    permission
                ) == PackageManager
                    .PERMISSION_DENIED
            ) {
                // No explanation needed, we can request the permission.
                requestPermissions(
                    arrayOf(
                        permission
                    ),
                    requestCode
                )
            } else {
                saveImage(bitmap)
            }
        } else {
            saveImage(bitmap)
        }
    }

    override fun onBackPressed() {
        // super is not called, so leaving the screen happens only through finish in handleBack.
        handleBack()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only results for this activity's own request code are handled, and any other code is
            // ignored.
            this.requestCode -> {
                // The results array is empty when the request is interrupted, and that case is
                // treated as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(imageBitmap)
                } else {
                    showMessage("Need access save the Signature")
                }
            }
        }
    }

    private fun saveImage(bitmap: Bitmap) {
        // A random UUID name gives each attempt its own file in cacheDir, so earlier files are not
        // overwritten.
        val imageName = UUID.randomUUID().toString() + ".jpg"
        val f = File(cacheDir, imageName)

        val fos = FileOutputStream(f)
        // The image is always scaled to 1600 by 1000 whatever the pad's shape, without filtering.
        // PNG is lossless, so the quality argument of 100 has no effect.
        val savedBitmap = Bitmap.createScaledBitmap(bitmap, 1600, 1000, false)
        savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        // The stream is closed before the path is passed on, so the file is fully written when the
        // request uses it.
        fos.close()

        // A missing data_vin or data_spk_id extra makes !! throw a NullPointerException.
        val vin: String = intent.getStringExtra("data_vin")!!
        log("VIN ->> " + vin)

        // requestWarranty runs in a coroutine started from this activity. The screen reacts only
        // through the LiveData observers set in observeViewModel.
        launch {
            spkViewModel.requestWarranty(
                signaturePath = f.absolutePath,
                spkDetailId = intent.getStringExtra("data_spk_id")!!,
                vin = intent.getStringExtra("data_vin")!!
            )
        }
    }

}
