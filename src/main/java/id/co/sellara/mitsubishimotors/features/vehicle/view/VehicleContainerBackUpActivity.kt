/*
 * Hosts vehicle screens in one container, choosing from the launching intent's add or edit extras
 * or from its data URI's type parameter and host. onCreate attaches the toolbar view, then
 * setupFragment normalizes the id, wires the refresh button to reload vehicles through the
 * Koin-provided VehicleViewModel, and either places a list or add/edit fragment or starts another
 * activity. Activity results go to any add/edit fragment and permission results go to
 * PermissionHelper. Leaving the add/edit fragment logs a bounce event using the detail-page
 * logger.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailBackUpActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ComponentAttacher
import unnamed.IntentHelper
import unnamed.Logger
import unnamed.PermissionHelper
import unnamed.SafeClickListener
import unnamed.VehicleBackUpToolbarView
import unnamed.VehicleListFragment
import unnamed.VehicleManuallyAddEditFragment
import unnamed.VehicleViewModel
import unnamed.createIntent
import unnamed.loadVehicle
import unnamed.openDeepLink
import unnamed.setMoengageLogEvent
import unnamed.tagName

class VehicleContainerBackUpActivity : BaseActivity() {

    private val binding = VehicleBackUpToolbarView()
    /**
     * Resolved lazily by Koin's viewModel delegate; only the refresh click uses it.
     */
    private val navigator: VehicleViewModel by viewModel()

    /**
     * Passes MyVehicleDetailLogger, which appends current_page with the detail-page value to the
     * property list.
     */
    fun trackEvent(eventName: String) {
        setMoengageLogEvent(eventName, MyVehicleDetailLogger)
    }
    object MyVehicleDetailLogger : (MutableList<Pair<String, Any>>) -> Unit {
        override fun invoke(list: MutableList<Pair<String, Any>>) {
            addPageProperty(list)
        }

        private fun addPageProperty(list: MutableList<Pair<String, Any>>) {
            list.add("current_page" to "My Vehicle Detail")
        }
    }
    companion object {
    }


    /**
     * Calls super, then forwards the result to each VehicleManuallyAddEditFragment in the fragment
     * manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach {
            if(it is VehicleManuallyAddEditFragment) it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Logs only when the container holds the add/edit fragment; add wins over edit when both
     * extras are present.
     */
    override fun onBackPressed() {
        if( supportFragmentManager.findFragmentById(R.id.container) is VehicleManuallyAddEditFragment) {
            when {
                intent.hasExtra("add") -> {
                    trackEvent("Add My Vehicle - Bounced")
                }

                intent.hasExtra("edit") -> {
                    trackEvent("Edit My Vehicle - Bounced")
                }
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentAttacher.attach(binding, this)

        setupFragment()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    private fun setupFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()


        val type = intent.data?.getQueryParameter("type") ?: ""
        // A missing, empty or literal "null" id falls back to "0"
        val id = if (intent.data?.getQueryParameter("id").isNullOrEmpty()) "0" else if (intent.data?.getQueryParameter("id") != "null") intent.data?.getQueryParameter("id") else "0"
        val qrcodeId = intent?.data?.getQueryParameter("qrCodeId")
        val sales = intent?.data?.getQueryParameter("listSales")
        val idWarranty  = intent?.data?.getQueryParameter("idWarranty")
        val imageWarranty  = intent?.data?.getQueryParameter("imageWarranty")
        val messageWarranty  = intent?.data?.getQueryParameter("messageWarranty")
        // Writes the three warranty values to Logger, each with the same prefix.
        Logger.log("cek data warranty = " + idWarranty)
        Logger.log("cek data warranty = " + imageWarranty)
        Logger.log("cek data warranty = " + messageWarranty)
        // Host mvrevamp gets no special case here. Only host myvehicle forces main, and with no
        // data URI typeMain stays the empty type.
        var typeMain = type
        if (intent.data?.host.toString() == "myvehicle") {
            typeMain = "main"
        }
        // Each throttled click runs navigator.loadVehicle() inside this activity's launch block.
        binding.toolbarRefresh.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                this@VehicleContainerBackUpActivity.launch {
                    navigator.loadVehicle()
                }
            }

        })


        // Add and edit extras are checked before the URI type.
        when{
            // Neither this branch nor typeMain add makes a replace, so the committed transaction
            // puts no fragment in the container.
            intent.hasExtra("add") -> {
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleAddActivity::class.java
                    )
                )
            }

            intent.hasExtra("edit") -> {
                fragmentTransaction.replace(R.id.container, VehicleManuallyAddEditFragment.newInstance(intent.extras), VehicleManuallyAddEditFragment.tagName)
            }

            typeMain == "add" -> {
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleAddActivity::class.java
                    )

                )
            }

            // A non-numeric id gives vehicle_id 0 here; only the three warranty values go along
            // with it.
            typeMain == "detail" -> {
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleDetailBackUpActivity::class.java,
                        "vehicle_id" to (id?.toIntOrNull() ?: 0),
                        "idWarranty" to idWarranty,
                        "imageWarranty" to imageWarranty,
                        "messageWarranty" to messageWarranty

                   )

                )
                // This container does not remain behind the detail screen; the transaction below
                // is still committed.
                finish()
            }

            typeMain == "edit" -> {
                // Like the detail branch, a missing id gives a bundle id of 0. A non-numeric id
                // gives null.
                fragmentTransaction.replace(R.id.container, VehicleManuallyAddEditFragment.newInstance(
                    bundleOf("id" to id?.toIntOrNull())), VehicleManuallyAddEditFragment.tagName)
            }

            typeMain == "main" -> {
                // Opens the revamp deep link and also places the list fragment in this container.
                openDeepLink("sellara://mvrevamp")
                fragmentTransaction.replace(R.id.container, VehicleListFragment.newInstance(), VehicleListFragment.tag)

            }

            else -> {
                // Any other typeMain, including an empty one, opens the add/edit fragment with
                // only the qrcode and sales values.
                fragmentTransaction.replace(
                    R.id.container,
                    VehicleManuallyAddEditFragment.newInstance(
                        bundleOf(
                            "qrcode" to qrcodeId,
                            "sales" to sales
                        )
                    ), VehicleManuallyAddEditFragment.tagName
                )
            }

        }



        // The single commit covers every branch; it runs again on re-creation, replacing the
        // container content anew.
        fragmentTransaction.commit()
    }
}
