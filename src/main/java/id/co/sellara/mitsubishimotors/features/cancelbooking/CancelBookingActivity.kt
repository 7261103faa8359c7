/*
 * Screen hosting the cancel-booking fragment. It binds its UI, then replaces the content of
 * R.id.fragmentContainer with a new CancelBookingFragment instance. The type and id extras read
 * from the launching intent are passed on as that fragment's arguments.
 */
package id.co.sellara.mitsubishimotors.features.cancelbooking

import android.os.Bundle
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.CancelBookingFragment
import unnamed.CancelBookingUi
import unnamed.ContentBinder
class CancelBookingActivity : BaseActivity() {

    companion object {
        /**
         * Callers must put both extras as strings, since getStringExtra returns null for a missing
         * or non-string extra, and that null is passed on to the fragment.
         */
        const val TYPE_KEY = "_type"
        const val ID_KEY = "_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ContentBinder.bind(CancelBookingUi(), this)

        supportFragmentManager.beginTransaction().apply {
            val args = CancelBookingFragment.ARGS
            replace(
                R.id.fragmentContainer,
                args.newInstance(
                    bundleOf(
                        args.argType to intent.getStringExtra(TYPE_KEY),
                        args.argId to intent.getStringExtra(ID_KEY)
                    )
                ),
                args.className
            )

            // commit schedules the transaction rather than running it at once, so the fragment
            // attaches after onCreate returns.
            commit()
        }
    }

}
