package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** Names for files the app writes: the current time in milliseconds. */
object TimestampGenerator {
    fun generate(): String = System.currentTimeMillis().toString()
}

/** Scales an image down to fit the given size and writes it in the given format. */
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
        val source = context.contentResolver.openInputStream(imageUri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inPreferredConfig = bitmapConfig })
        } ?: throw IllegalArgumentException("not an image: $imageUri")
        val scale = minOf(1f, maxWidth / source.width, maxHeight / source.height)
        val bitmap = Bitmap.createScaledBitmap(
            source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true
        )
        val file = File(outputFolder ?: File(destinationPath).parent, File(destinationPath).name + (outputSuffix ?: ""))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
        return file
    }
}
