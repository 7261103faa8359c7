/*
 * Shows WebFragment inside an XML layout and sets up the toolbar around it from the intent extras.
 * setupViews writes type and then title into the toolbar title, so the title wins when both are
 * given; it wires the navigation icon to back and adds the fragment once, passing it the intent
 * extras. All view lookups go through getCachedView, which stores views it finds in viewCache.
 */
package id.co.sellara.mitsubishimotors.base.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import unnamed.*

class WebViewActivityV2 : BaseActivity(), ToolbarHost {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.webView)
        setupViews()
    }

    /**
     * Setup all views and UI components
     */
    private fun setupViews() {
        val extras = intent.extras
        val title = extras?.getString(WebFragment.titleKey)
        val type = extras?.getString(WebFragment.typeKey)
        val image = extras?.getString(WebFragment.imageKey)
        val deeplink = extras?.getString(WebFragment.deeplinkKey)
        val deeplinkName = extras?.getString(WebFragment.textDeeplinkKey)

        // Setup Toolbar title dari type atau title
        type?.let {
            (getCachedView(R.id.toolbarTitleId) as TextView).text = it
        }

        // Runs after the type block, so a non-null title replaces the type text.
        title?.let {
            (getCachedView(R.id.toolbarTitleId) as TextView).text = it
        }

        // Setup Toolbar navigation
        (getCachedView(R.id.toolbarId) as Toolbar).apply {
            setNavigationOnClickListener {
                this@WebViewActivityV2.onBackPressed()
            }
        }

        // Setup WebFragment
        if (supportFragmentManager.findFragmentByTag(WebFragment.className) == null) supportFragmentManager.beginTransaction().apply {
            // Added only when no fragment with this tag exists, so a recreated activity keeps its
            // restored fragment instead of adding a second one.
            add(
                R.id.fragmentHostId,
                WebFragment.newInstance(intent.extras),
                WebFragment.className
            )
            commit()
        }
    }

    override fun setToolbarTitle(title: String) {
        (getCachedView(R.id.toolbarTitleId) as TextView).text = title
    }

    // Icon requests are ignored; only titles are applied.
    override fun setToolbarIcon(icon: Int) {
    }

    /**
     * Helper function untuk mendapatkan view dengan caching
     */
    fun getCachedView(id: Int): View? {
        // Only found views are stored; an id that findViewById cannot resolve is not cached and is
        // looked up again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
