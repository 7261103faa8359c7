/*
 * Picks which screen fills the car container, based on the launching intent. A deep-link query is
 * checked first, then the intent extras. The chosen result replaces whatever is in
 * carFragmentContainer, under a tag, before a single commit.
 */
package id.co.sellara.mitsubishimotors.features.car

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.CarContainerLayout
import unnamed.CarDetailActivity
import unnamed.CarListFragment
import unnamed.ComponentBinder
class CarContainerActivity : BaseActivity() {
    private val injector : CarContainerLayout = CarContainerLayout()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ComponentBinder.bind(injector, this)

        val data : Uri? = intent.data
        // A missing link or a missing type parameter both give an empty string, so such launches
        // fall through to the extras checks. For example, ?type=detail&id=12 opens the detail
        // screen with id "12".
        val linkFor = data?.getQueryParameter("type") ?: ""

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (linkFor == "detail") {
            fragmentTransaction.replace(R.id.carFragmentContainer, CarDetailActivity.newInstance(
                bundleOf(CarDetailActivity.DETAIL_ID_KEY to intent.data?.getQueryParameter("id")
            )), CarDetailActivity.classTag)
        } else if (intent.hasExtra(TAG_DETAIL)) {
            fragmentTransaction.replace(R.id.carFragmentContainer, CarDetailActivity.newInstance(intent.extras), CarDetailActivity.classTag)
        } else if (intent.hasExtra(tagTech)) {
            Toast.makeText(this, "sabar", Toast.LENGTH_SHORT).show()
        } else {
            fragmentTransaction.replace(R.id.carFragmentContainer, CarListFragment.newInstance(), CarListFragment.TAG)
        }
        fragmentTransaction.commit()
    }


    companion object {
        private val TAG_DETAIL = "tagdetail"
        private val tagTech = "tagtec"

        /**
         * Exposes the private detail key so callers can put it as an extra on the launch intent.
         */
        val tagDetail : String
            get() = TAG_DETAIL
    }
}
