/*
 * Hosts the service booking screens in one activity. It builds its layout in code: a coordinator
 * layout holding an app bar, with a title and back arrow, above a fragment container. It then
 * chooses which fragment to show from the launching intent. Intent extras take priority over
 * deep-link query parameters, and the "type" parameter selects detail, add or a hand-off to
 * ServiceBookingActivity. The title view is created during createLayout, so that call must come
 * before showInitialFragment. Activity results are forwarded to the current fragment. The toolbar
 * arrow and system back both pass through onBackPressed, which logs a bounce event for the add
 * flow.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dimenAttr
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import unnamed.BaseActivity
import unnamed.Logger
import unnamed.ServiceBookingAddFragment
import unnamed.ServiceBookingDetailFragment
import unnamed.applyCustomFont
import unnamed.applySecondaryTextStyle

class ServiceBokingContainerActivity : BaseActivity() {

    /**
     * Assigned inside createAppBar; because it is lateinit, reading it before createLayout has run
     * throws.
     */
    private lateinit var titleBar: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        createLayout()
        showInitialFragment()
    }

    private fun createLayout() {
        coordinatorLayout {
            createAppBar(this)
            createFragmentContainer(this)
        }
    }

    private fun showInitialFragment() {
        // A missing data URI or a missing "type" becomes an empty string, which falls through to
        // the else branch. The other parameters stay null when absent.
        var queryType = intent.data?.getQueryParameter("type") ?: ""
        var qrcodeParam = intent?.data?.getQueryParameter("qrCodeId")
        var salesParam = intent?.data?.getQueryParameter("listSales")
        var dealerParam = intent?.data?.getQueryParameter("dealer")
        var idParam = intent?.data?.getQueryParameter("id")


        var vehicleId = intent?.data?.getQueryParameter("vehicle_id")
        var dealerId = intent?.data?.getQueryParameter("dealer_id")
        var dealerName = intent?.data?.getQueryParameter("dealer_name")
        var serviceTypeId = intent?.data?.getQueryParameter("service_type_id")
        var subId = intent?.data?.getQueryParameter("sub_id")

        Logger.log("cek query param = $queryType")

        supportFragmentManager.beginTransaction().apply {

            // Branch order sets priority. An intent with the "sbdetail" extra shows the detail
            // screen even if it also carries a "type" query parameter, and "sbdetail" wins over
            // "sbadd". Only the detail branches set the title text here.
            when {
                intent.hasExtra("sbdetail") -> {
                    titleBar.text = "Service Booking Detail"
                    replace(
                        R.id.fragment_container,
                        ServiceBookingDetailFragment.newInstance(intent.extras),
                        ServiceBookingDetailFragment.getTagName()
                    )
                }
                intent.hasExtra("sbadd") -> {
                    replace(
                        R.id.fragment_container,
                        ServiceBookingAddFragment.newInstance(intent.extras),
                        ServiceBookingAddFragment.TAG
                    )
                }
                queryType == "detail" -> {
                    titleBar.text = "Service Booking Detail"
                    // A non-numeric or absent id goes into the bundle as null.
                    replace(
                        R.id.fragment_container,
                        ServiceBookingDetailFragment.newInstance(bundleOf("id" to idParam?.toIntOrNull(), ServiceBookingDetailFragment.getStatusKey() to 1)),
                        ServiceBookingDetailFragment.getTagName()
                    )
                }
                // For example, ?type=add&dealer_id=5&vehicle_id=9 passes both ids to the fragment
                // as strings, and every absent parameter goes in as null.
                queryType == "add" -> {
                    replace(
                        R.id.fragment_container,
                        ServiceBookingAddFragment.newInstance(bundleOf("dealer" to dealerParam, "vehicleId" to vehicleId, "dealerId" to dealerId, "dealerName" to dealerName, "serviceTypeId" to serviceTypeId, "subId" to subId)),
                        ServiceBookingAddFragment.TAG
                    )
                }
                // No fragment is added on this path; the transaction is still committed below,
                // with no operations, while this activity closes.
                queryType=="main" -> {
                    startActivity<ServiceBookingActivity>()
                    finish()
                }
                else -> {
                    replace(
                        R.id.fragment_container,
                        ServiceBookingAddFragment.newInstance(bundleOf("qrcode" to qrcodeParam, "sales" to salesParam, "dealer" to dealerParam)),
                        ServiceBookingAddFragment.TAG
                    )
                }
            }

            commit()
        }
    }

    /**
     * Passes every result on to whichever fragment sits in the container at that moment. Nothing
     * is forwarded when the container holds no fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The bounce event is logged only when the add fragment is showing and the activity was opened
     * with the "sbadd" extra, so deep-link opens of the add screen log nothing. The toolbar back
     * arrow also reaches here through onNavigationClick.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if(currentFragment is ServiceBookingAddFragment){
            if (intent.hasExtra("sbadd")) {
                setMoengageLogEvent("Add Service Booking - Bounced") {
                    add("current_page" to "Service Booking Add")
                }
            }
        }

        super.onBackPressed()
    }

    /**
     * ScrollingViewBehavior lays the container out beneath the app bar inside the coordinator
     * layout. The container's id is the one every replace and findFragmentById call uses.
     */
    private fun createFragmentContainer(_relativeLayout: _CoordinatorLayout): FrameLayout {
        return with(_relativeLayout) {
            frameLayout {
                id = R.id.fragment_container
            }
                .lparams(width = matchParent, height = matchParent) {
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
        }
    }

    private fun createAppBar(coordinatorLayout: _CoordinatorLayout) =
        coordinatorLayout.appBarLayout(R.style.AppTheme_AppBarOverlay) {

            layoutParams = AppBarLayout.LayoutParams(matchParent, wrapContent)

            // Clearing the outline provider and elevation removes the app bar shadow on API 21 and
            // above. The divider view added at the end draws the separating line instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = null
                elevation = 0.0F
            }

            val toolbarView = toolbar(R.style.AppTheme_PopupOverlay) {
                relativeLayout {
                    titleBar = textView {
                        textSize = 18f
                        applyCustomFont()
                        applySecondaryTextStyle()
                        gravity = Gravity.CENTER
                        textColorResource = R.color.white
                    }.lparams {
                        width = wrapContent
                        height = matchParent
                        alignParentLeft()
                    }
                }.lparams(matchParent, matchParent)
                navigationIconResource = R.drawable.ic_arrow_back
                setNavigationOnClickListener { onNavigationClick(it) }
            }

            // The toolbar height comes from the theme attribute actionBarSize, resolved to pixels
            // here.
            toolbarView.layoutParams = AppBarLayout.LayoutParams(matchParent, dimenAttr(android.R.attr.actionBarSize))
                .apply {
                    scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                }

            view {
                backgroundColorResource = R.color.colorLightGray
            }
                .lparams(width = matchParent, height = dimen(R.dimen.divider_height))
        }

    /**
     * Sends the toolbar arrow through onBackPressed so it behaves like system back, including the
     * bounce log.
     */
    private fun onNavigationClick(view: View) = onBackPressed()

    companion object
}
