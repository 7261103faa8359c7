/*
 * Hosts a specification list and passes a detail object and a position from the launch intent into
 * the list's arguments. Callers use the companion getters to get the extra keys for building the
 * intent that onCreate later reads.
 */
package id.co.sellara.mitsubishimotors.features.car

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.ComponentBinder
import unnamed.CarSpecificationLayout
import unnamed.Logger2
import unnamed.SpecificationListFragment

class CarContainerSpecificationActivity : BaseActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private val injector : CarSpecificationLayout = CarSpecificationLayout()

    override fun  onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentBinder.bind(injector, this)

        // A missing position extra becomes 0. A missing detail extra becomes a null "data" entry,
        // because both are read with fallbacks rather than checked.
        val args : Bundle = bundleOf("data" to intent.getParcelableExtra<Parcelable>(tagDetail), "position" to intent.getIntExtra(tagPosition, 0))
        Logger2.log("cek data specification = ${intent.getParcelableExtra<Parcelable>(tagDetail)}")

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.specificationFragmentContainer, SpecificationListFragment().apply {
            arguments = args
        }, "TagCarSpesification")
        fragmentTransaction.commit()
    }

    companion object {
        private val tagDetail = "tagdetail"
        private val tagPosition = "tagposition"

        fun getTagDetail(): String {
            return tagDetail
        }
        fun getTagPosition(): String{
            return tagPosition
        }
    }
}
