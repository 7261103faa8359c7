package unnamed

import android.media.MediaFormat
import java.lang.reflect.InvocationTargetException

/**
 * Reads a MediaFormat's entries as a map (key to Integer, Long, Float, String or ByteBuffer), from the framework's
 * own map of the format (MediaFormat.getMap, by reflection).
 */
object BundleUtils {
    @JvmStatic
    @Throws(NoSuchMethodException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun toMap(format: MediaFormat): Map<String, Any?> {
        val getMap = MediaFormat::class.java.getDeclaredMethod("getMap")
        getMap.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return LinkedHashMap(getMap.invoke(format) as Map<String, Any?>)
    }
}
