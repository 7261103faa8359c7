/*
 * Shows special promo details in one fragment container, under a title bar that fragments set
 * through the ToolbarHost methods. The first detail fragment comes from the launching deep link's
 * query parameters; later ones arrive through navigate and are pushed onto the back stack.
 */
package id.co.sellara.mitsubishimotors.features.specialevent

import android.os.Bundle
import id.co.sellara.mitsubishimotors.R
import org.jetbrains.anko.textResource
import unnamed.Logger2
import unnamed.NavigationEvent
import unnamed.NavigatorActivity
import unnamed.SpecialPromoDetailFragment
import unnamed.SpecialPromoUi
import unnamed.ToolbarHost
import unnamed.setContentView
import unnamed.tag

class SpecialPromoActivity : NavigatorActivity(), ToolbarHost {

    private val titleBar = SpecialPromoUi()

    override fun navigate(navigator: NavigationEvent) {
        Logger2.log("cek data detail 2 = ${navigator.data}")
        Logger2.log("cek data detail 2 = ${navigator.id}")
        // Only the detail fragment's tag is handled; any other tag returns without a transaction.
        when (navigator.tag) {
            SpecialPromoDetailFragment.tag -> {
                supportFragmentManager.beginTransaction().apply {
                    replace(
                        R.id.fragment_container,
                        SpecialPromoDetailFragment.newInstance(navigator.args, navigator.id),
                        navigator.tag
                    )
                    // Back then pops to the previous fragment instead of leaving the activity.
                    addToBackStack(navigator.tag)
                    commit()
                }
            }
            else -> return
        }
    }

    override fun setTitleRes(resId: Int) {
        // When titleTextView is null, the title is not set.
        titleBar.titleTextView?.textResource = resId
    }

    override fun setTitle(title: String) {
        titleBar.titleTextView?.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleBar.setContentView(this@SpecialPromoActivity)

        val type = intent.data?.getQueryParameter("type")

        // Only type=detail shows a fragment; a missing id becomes an empty string. This first
        // fragment is not on the back stack, so Back from it leaves the activity.
        if (type == "detail") {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, SpecialPromoDetailFragment.newInstance(null, intent.data?.getQueryParameter("id") ?: ""), SpecialPromoDetailFragment.tag)
                commit()
            }
        }
    }

}
