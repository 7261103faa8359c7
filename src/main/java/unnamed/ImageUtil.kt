package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** Names for the files ImageCompressor writes: the current time in milliseconds. */
object TimestampGenerator {
    fun generate(): String = System.currentTimeMillis().toString()
}

/** Scales a picture down to fit a box and writes it compressed (what ImageCompressor does with each photo). */
object ImageUtil {

    fun compressImage(
        context: Context,
        imageUri: Uri,
        maxWidth: Float,
        maxHeight: Float,
        compressFormat: Bitmap.CompressFormat,
        bitmapConfig: Bitmap.Config,
        quality: Int,
        destinationPath: String,
        outputFolder: String?,
        outputSuffix: String?
    ): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it, null, bounds) }
        // The largest power-of-two step that keeps the picture at least as big as the box.
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = bitmapConfig
        }
        val decoded = context.contentResolver.openInputStream(imageUri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Not an image: $imageUri")
        val scale = minOf(1f, maxWidth / decoded.width, maxHeight / decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else decoded
        val target = if (outputFolder != null) File(outputFolder, File(destinationPath).name + (outputSuffix ?: ""))
        else File(destinationPath + (outputSuffix ?: ""))
        target.parentFile?.mkdirs()
        FileOutputStream(target).use { bitmap.compress(compressFormat, quality, it) }
        return target
    }
}
