package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * Utility class for fragment navigation and management.
 */
object FragmentNavigator {

    /**
     * Replaces the current fragment in the specified container with a new fragment.
     *
     * @param activity The AppCompatActivity containing the fragment manager.
     * @param containerId The ID of the container where the fragment will be placed.
     * @param fragment The new fragment to replace the current one.
     */
    internal fun replaceFragment(activity: AppCompatActivity, containerId: Int, fragment: FileTypeFragment) {
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Animations must be set before replace for them to apply to this transaction.
        transaction.setCustomAnimations(
            R.anim.enter,
            R.anim.exit,
        )
        // The tag is the simple class name, so fragments of the same type share one tag.
        transaction.replace(containerId, fragment, fragment::class.java.simpleName)
        // Adding the transaction to the back stack lets the back key restore the previous
        // fragment.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
