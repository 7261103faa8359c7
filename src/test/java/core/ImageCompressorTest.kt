package core

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.resolveFileInContext

/** A picked photo is scaled down to fit 612x816 and written as a JPEG in the cache before upload. */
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
}
