package id.co.sellara.mitsubishimotors.features.home

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.openDeepLink

class ForceUpdateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)

        findViewById<RelativeLayout>(R.id.btnUpdate).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // packageName is this app's own id, so the link targets this app.
                openDeepLink(this@ForceUpdateActivity, "market://details?id=$packageName")
            }
        })
    }
}
