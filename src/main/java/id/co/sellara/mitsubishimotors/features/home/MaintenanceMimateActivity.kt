/*
 * Shows the activity_empty_result layout. Its btnBack button, through a ClickThrottleListener,
 * takes the same path as the system back key, which ends by calling finish.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
class MaintenanceMimateActivity : BaseActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_empty_result)
        setupBackButton()
    }

    fun setupBackButton() {
        findViewCached<AppCompatButton>(R.id.btnBack)!!.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Caches each found view by id. When findViewById returns null, the non-local return leaves
     * before getOrPut stores anything, so a later call searches again.
     */
    private inline fun <reified T : View> findViewCached(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) {
            findViewById<T>(id) ?: return null
        } as T?
    }
}
