/*
 * Builds an Android Bundle from key/value pairs, picking the typed put method from each value's
 * runtime class. BundleBuilder.createBundle hands its pairs straight to bundleOf, so both give the
 * same Bundle for the same input. Any value no branch accepts throws AnkoException.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

import org.jetbrains.anko.AnkoException

@Suppress("DEPRECATION")
fun bundleOf(vararg values: Pair<String, Any?>): Bundle = Bundle().apply {
    // Pairs are applied in order, so if a key repeats, the later value replaces the earlier one in
    // the Bundle.
    for ((key, value) in values) {
        // Branch order decides the put method. A String matches before CharSequence and goes
        // through putString. An object that is both Parcelable and Serializable is stored as
        // Parcelable.
        when (value) {
            // A null value still creates the key, holding null.
            null -> putSerializable(key, null)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Short -> putShort(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)
            is Bundle -> putBundle(key, value)
            is Array<*> -> {
                // These checks test the array's runtime component type, not its elements.
                // arrayOf("a") is a String[], which is also a CharSequence[], so it matches the
                // CharSequence branch first. An Array<Any> holding only strings fails all three
                // checks and throws.
                when {
                    Array<Parcelable>::class.java.isInstance(value) -> {
                        @Suppress("UNCHECKED_CAST")
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    Array<CharSequence>::class.java.isInstance(value) -> {
                        @Suppress("UNCHECKED_CAST")
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    Array<String>::class.java.isInstance(value) -> {
                        @Suppress("UNCHECKED_CAST")
                        putStringArray(key, value as Array<String>)
                    }
                    else -> throw AnkoException("Unsupported bundle component (${value.javaClass})")
                }
            }
            else -> throw AnkoException("Unsupported bundle component (${value.javaClass})")
        }
    }
}

/** [bundleOf] under the name the web and notification screens call it by. */
object BundleBuilder {
    /**
     * The spread passes the pairs to bundleOf unchanged and in order.
     */
    fun createBundle(vararg values: Pair<String, Any?>): Bundle = bundleOf(*values)
}
