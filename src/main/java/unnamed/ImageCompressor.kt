/*
 * Compresses an image file into the app cache, naming the output by timestamp and using fixed
 * defaults for size, format, bitmap config and quality. All the work is done by
 * ImageUtil.compressImage.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

object ImageCompressor {

    /**
     * The 612 by 816 bounds give a 3:4 portrait shape.
     */
    private var maxWidth: Float = 612.0f
    private var maxHeight: Float = 816.0f
    private var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    private var bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888
    private var quality: Int = 80
    private var outputFolder: String? = null
    private var outputSuffix: String? = null

    fun compressImage(context: Context, pathFile: File?): File {

        val timestamp = TimestampGenerator.generate()
        // The path is the cache directory plus a separator and the timestamp, with no extension
        // added here.
        val fileName = context.getCacheDir().getPath() + File.separator + timestamp
        Logger.log(fileName)

        return ImageUtil.compressImage(
            context = context,
            imageUri = Uri.fromFile(pathFile),
            maxWidth = maxWidth,
            maxHeight = maxHeight,
            compressFormat = compressFormat,
            bitmapConfig = bitmapConfig,
            quality = quality,
            destinationPath = fileName,
            outputFolder = outputFolder,
            outputSuffix = outputSuffix
        )
    }
}
