/*
 * Hosts the vehicle screens in one container and chooses what to show from the launching intent:
 * its add or edit extras, or the query parameters and host of its data URI. onCreate attaches the
 * toolbar component, then setupFragment builds one fragment transaction, wires the share-VIN
 * button, and either places a list or add/edit fragment or starts another activity. Activity
 * results are forwarded to any add/edit fragment, and permission results go to PermissionHelper.
 * Backing out of the add/edit fragment logs a bounce event before normal back handling.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailActivity
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleShareVinActivity
import unnamed.BaseActivity
import unnamed.ComponentAttacher
import unnamed.IntentHelper
import unnamed.ListVehicleFragment
import unnamed.PermissionHelper
import unnamed.SafeClickListener
import unnamed.VehicleManuallyAddEditFragment
import unnamed.VehicleToolbarComponent
import unnamed.openDeepLink
import unnamed.setMoengageLogEvent
import unnamed.tag
import unnamed.tagName
import unnamed.createIntent

class VehicleContainerActivity : BaseActivity() {

    /**
     * Attached in onCreate before setupFragment sets the click listener on its toolbarShareVin
     * view.
     */
    private val binding = VehicleToolbarComponent()


    companion object {
    }


    /**
     * Passes RevampPageLogger to setMoengageLogEvent as the callback that appends the current_page
     * pair to a property list.
     */
    fun trackEvent(eventName: String) {
        setMoengageLogEvent(eventName, RevampPageLogger)
    }

    /**
     * Function object that takes a mutable list of property pairs and appends one current_page
     * entry; being an object, a single instance serves every call.
     */
    object RevampPageLogger : (MutableList<Pair<String, Any>>) -> Unit {
        override fun invoke(list: MutableList<Pair<String, Any>>) {
            addPageProperty(list)
        }

        private fun addPageProperty(list: MutableList<Pair<String, Any>>) {
            list.add("current_page" to "My Vehicle Revamp Data")
        }
    }

    /**
     * Calls super first, then forwards the result to each VehicleManuallyAddEditFragment in the
     * fragment manager; other fragments get nothing from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.fragments.forEach {
            if(it is VehicleManuallyAddEditFragment) it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Logs only when the container shows the add/edit fragment. If the intent has both add and
     * edit extras, only the add event is logged because when stops at the first match. super runs
     * in every case.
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


        // A missing data URI or type parameter leaves type empty and id null; each other parameter
        // is null when absent.
        val type = intent.data?.getQueryParameter("type") ?: ""
        val id = intent.data?.getQueryParameter("id")
        val qrcodeId = intent?.data?.getQueryParameter("qrCodeId")
        val sales = intent?.data?.getQueryParameter("listSales")
        val idWarranty  = intent?.data?.getQueryParameter("idWarranty")
        val imageWarranty  = intent?.data?.getQueryParameter("imageWarranty")
        val messageWarranty  = intent?.data?.getQueryParameter("messageWarranty")
        val desWarranty = intent?.data?.getQueryParameter("desWarranty")
        val vinWarranty  = intent?.data?.getQueryParameter("vinWarranty")
        val vinAfterSales  = intent?.data?.getQueryParameter("vinAfterSales")
        val typePopup  = intent?.data?.getQueryParameter("typePopup")
        val deepLinkHost = intent.data?.host
        // Worked cases: host mvrevamp with no type gives main, and host mvrevamp with type=detail
        // gives detail. Any other host keeps type as it is, so an empty type falls to the else
        // branch below.
        var typeMain = if (deepLinkHost == "mvrevamp"){
            if (type.isEmpty())
                "main"
            else
                intent.data?.getQueryParameter("type").toString()
        } else{
            type
        }
        // These hosts always open the vehicle list
        if (intent.data?.host.toString() == "myvehiclerevamp") {
            typeMain = "main"
        }
        if (intent.data?.host.toString() == "myvehicle") {
            typeMain = "main"
        }


        // id is parsed on each click; a missing or non-numeric id sends vehicle_id 0 to the share
        // screen.
        binding.toolbarShareVin.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                startActivity(
                    IntentHelper.createIntent(
                        this@VehicleContainerActivity,
                        VehicleShareVinActivity::class.java
                    )
                        .putExtra("vehicle_id", id?.toIntOrNull() ?: 0)
                )
            }

        })
        // Default content. Within one transaction a later replace on the same container wins, so
        // this list fragment stays only in branches that make no replace: add, detail and
        // detailAfterSales.
        fragmentTransaction.replace(R.id.container, ListVehicleFragment.newInstance(), ListVehicleFragment.tag)

        when{
            // Extras take priority over the URI type; the add/edit fragment receives the launching
            // intent's whole extras bundle.
            intent.hasExtra("add") || intent.hasExtra("edit") -> {
                fragmentTransaction.replace(R.id.container, VehicleManuallyAddEditFragment.newInstance(intent.extras), VehicleManuallyAddEditFragment.tagName)
            }

            // The list fragment placed above stays in the container beneath the started add
            // activity.
            typeMain == "add" -> {
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleAddActivity::class.java
                    )

                )
            }

            typeMain == "detail" -> {
                // A missing or non-numeric id becomes 0.
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleDetailActivity::class.java,
                        "vehicle_id" to (id?.toIntOrNull() ?: 0),
                        "idWarranty" to idWarranty,
                        "imageWarranty" to imageWarranty,
                        "messageWarranty" to messageWarranty,
                        "vinWarranty" to vinWarranty,
                        "desWarranty" to desWarranty,
                        "typePopup" to typePopup,

                    )

                )
                // The transaction below is still committed after finish is called here.
                finish()
            }

            // Opens the same detail screen, but passes only vehicle_id and vinAfterSales as
            // extras.
            typeMain == "detailAfterSales" -> {
                startActivity(
                    IntentHelper.createIntent(
                        this,
                        VehicleDetailActivity::class.java,
                        "vehicle_id" to (id?.toIntOrNull() ?: 0),
                        "vinAfterSales" to vinAfterSales
                    )
                )
                finish()
            }

            typeMain == "edit" -> {
                // A missing or non-numeric id puts null under the id key rather than 0.
                fragmentTransaction.replace(R.id.container, VehicleManuallyAddEditFragment.newInstance(
                    bundleOf("id" to id?.toIntOrNull())), VehicleManuallyAddEditFragment.tagName)
            }

            typeMain == "main" -> {
                fragmentTransaction.replace(R.id.container, ListVehicleFragment.newInstance(), ListVehicleFragment.tag)

            }

            else -> {
                // Reached for any other typeMain, including an empty one. The add/edit fragment
                // then gets only the qrcode and sales values, each null when absent.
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



        // setupFragment runs on every onCreate, including re-creation with saved state, so the
        // container content is replaced again each time.
        fragmentTransaction.commit()
    }
}
