/*
 * Attaches a suppressed exception to a cause. It uses Throwable.addSuppressed when the SDK level
 * is KITKAT or higher, and falls back to the superclass otherwise.
 */
package unnamed

import android.os.Build

open class ThrowableSuppressionStrategy : ThrowableSuppressor() {
    override fun addSuppressedException(cause: Throwable, exception: Throwable): Unit = when {
        isSdkAtLeast(Build.VERSION_CODES.KITKAT) -> {
            cause.addSuppressed(exception)
        }
        else -> {
            super.addSuppressedException(cause, exception)
        }
    }

    fun isSdkAtLeast(sdk: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown level (null) counts as new enough, so addSuppressed is used when no Android
        // build info is found.
        return sdkInt == null || sdkInt >= sdk
    }

    object SdkVersion {
        // Read reflectively so this also works where android.os.Build is absent
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")[null] as? Int
        } catch (t: Throwable) {
            // A failed lookup, and any value of zero or below, become null, meaning unknown.
            null
        }?.takeIf { it > 0 }
    }
}
