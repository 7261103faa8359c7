/*
 * Hosts one feeds fragment in R.id.container, chosen from the launching intent, and owns a toolbar
 * whose title fragments can set through the ToolbarHost methods. onCreate binds the toolbar first
 * and then commits the initial fragment transaction. Activity results are passed on to whichever
 * fragment is in the container.
 */
package id.co.sellara.mitsubishimotors.features.feednews

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import unnamed.BaseActivity
import unnamed.FeedsDetailFragment
import unnamed.FeedsFragmentContainer
import unnamed.FeedsVideoFragment
import unnamed.ToolbarHost
import unnamed.setTextRes

class FeedsContainerActivity : BaseActivity(), ToolbarHost {

    private lateinit var titleToolbar: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeds_container)
        setupToolbar()
        openInitialFragment()

    }

    /**
     * Clearing the outline provider and elevation removes the toolbar's shadow on Lollipop and
     * later. Earlier versions lack the elevation API, hence the version check.
     */
    private fun setupToolbar() {
        titleToolbar = findViewById(R.id.toolbar_title_container)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.outlineProvider = null
            toolbar.elevation = 0f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun openInitialFragment() {

        // These are deep-link query parameters. Each is null when the intent has no data URI or
        // the URI lacks that key.
        val type = intent.data?.getQueryParameter("type")
        val category = intent.data?.getQueryParameter("category")
        val feedId = intent?.data?.getQueryParameter("id")

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Branches are checked in order, so an extra wins over the deep link. For example, an
        // intent carrying both feedslist and a type=detail URI opens the list. If nothing matches,
        // the empty transaction is still committed and the container stays empty.
        when {
            intent.hasExtra("feedsdetail") -> fragmentTransaction.replace(R.id.container, FeedsDetailFragment.newInstance(intent.extras), FeedsDetailFragment.tag)
            intent.hasExtra("feedsdetailvideo") -> fragmentTransaction.replace(R.id.container, FeedsVideoFragment.newInstance(intent.extras), FeedsVideoFragment.tag)
            intent.hasExtra("feedslist") -> fragmentTransaction.replace(R.id.container, FeedsFragmentContainer.newInstance(intent.extras), FeedsFragmentContainer.tag)
            // Deep link with type=detail opens the detail screen for the given id
            type == "detail" -> {
                // The detail fragment receives a model holding only the category, plus the raw id
                // string, which may be null.
                val bundle = bundleOf(
                        "data" to ItemDetailFeedsModel(category = category),
                        "id" to feedId
                )
                fragmentTransaction.replace(R.id.container, FeedsDetailFragment.newInstance(bundle), FeedsDetailFragment.tag)
            }
        }
        fragmentTransaction.commit()
    }

    /**
     * The isInitialized check ignores calls made before setupToolbar has assigned titleToolbar.
     * The same check is used in setToolbarTitle.
     */
    override fun setToolbarTitleRes(resId: Int) {
        if (::titleToolbar.isInitialized)
            titleToolbar.setTextRes(resId)
    }

    override fun setToolbarTitle(title: String) {
        if (::titleToolbar.isInitialized)
            titleToolbar.text = title
    }

    /**
     * Results are forwarded to the fragment currently in the container. If the container is empty,
     * the ?. call skips the forwarding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.container)?.onActivityResult(requestCode, resultCode, data)

    }

    companion object {

    }
}
