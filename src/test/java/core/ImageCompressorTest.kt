package core

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.BaseCursor
import unnamed.FileUtils
import unnamed.resolveFileInContext

/** A picked photo is copied into the cache, then scaled down to fit 612x816 and written as a JPEG there before upload. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressorTest {
    @Test
    fun largePhotoIsScaledToFitAsJpeg() {
        val ctx = RuntimeEnvironment.getApplication()
        val photo = File(ctx.filesDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(1224, 1632, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val out = photo.resolveFileInContext(ctx)

        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out.path, bounds)
        assertEquals(ctx.cacheDir, out.parentFile)
        assertEquals(612 to 816, bounds.outWidth to bounds.outHeight)
        assertEquals("image/jpeg", bounds.outMimeType)
    }

    /** A picked content is copied into the cache under the last part of the name its provider gives ("../picked.jpg"). */
    @Test
    fun pickedContentIsCopiedIntoTheCache() {
        val ctx = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://photos/1")
        shadowOf(ctx.contentResolver).apply {
            registerInputStream(uri, "jpeg".byteInputStream())
            setCursor(uri, object : BaseCursor() {
                override fun moveToFirst() = true
                override fun getString(column: Int) = "../picked.jpg"
                override fun close() {}
            })
        }
        assertEquals(File(ctx.cacheDir, "picked.jpg").path, FileUtils.getPath(ctx, uri))
    }
}
