/*
 * Gives File an extension that returns whatever ImageCompressor.compressImage produces for it,
 * using the given Context.
 */
package unnamed

import android.content.Context
import java.io.File

fun File.resolveFileInContext(context: Context): File {
    return ImageCompressor.compressImage(context, this)
}
