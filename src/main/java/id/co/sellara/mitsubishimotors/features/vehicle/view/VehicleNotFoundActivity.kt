/*
 * Shows a screen for when no vehicle was found, with two ways out: the toolbar's navigation icon
 * just closes it, while the manual-input button opens VehicleContainerActivity and then closes
 * this screen, so going back from the container skips it. onCreate must inflate the layout before
 * initViews looks up the views, because both listeners are attached to the lateinit fields that
 * initViews assigns.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.R

class VehicleNotFoundActivity : BaseActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var inputManualButton: Button

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_not_found)
        initViews()
    }

    private fun initViews() {
        this.toolbar = findViewById(R.id.toolbar_my_vehicle)
        this.inputManualButton = findViewById(R.id.btn_input_manual_vehicle)
        setupToolbar()
        setupInputManualButton()
    }

    private fun setupInputManualButton() {
        inputManualButton.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // The "add" flag is put as the String "true", not a Boolean, so it has to be read
                // with getStringExtra; getBooleanExtra would not find it and would return its
                // default.
                startActivity(
                    ActivityNavigator.createIntent(
                        this@VehicleNotFoundActivity,
                        VehicleContainerActivity::class.java,
                        arrayOf()
                    ).putExtra("add", "true")
                )
                finish()
            }
        })
    }
}
