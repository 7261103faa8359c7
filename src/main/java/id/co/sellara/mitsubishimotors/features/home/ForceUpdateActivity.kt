package id.co.sellara.mitsubishimotors.features.home

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.FragmentLayoutIds
import unnamed.HomeViewIds
import unnamed.openDeepLink

class ForceUpdateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FragmentLayoutIds.activity_force_update)

        findViewById<RelativeLayout>(HomeViewIds.btnUpdate).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // The market: URI opens the store listing for this app's own package, e.g.
                // details?id= followed by packageName.
                openDeepLink(this@ForceUpdateActivity, "market://details?id=$packageName")
            }
        })
    }
}
