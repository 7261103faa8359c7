package unnamed

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.drawable.DrawableResource

/** Wraps a Drawable that Glide does not own as a Glide resource, which Glide hands out without recycling it. */
object DrawableResourceFactory {
    @JvmStatic
    fun create(drawable: Drawable?): Resource<Drawable>? = drawable?.let { NonOwnedDrawableResource(it) }

    private class NonOwnedDrawableResource(drawable: Drawable) : DrawableResource<Drawable>(drawable) {
        override fun getResourceClass(): Class<Drawable> = drawable.javaClass

        override fun getSize(): Int = maxOf(1, drawable.intrinsicWidth * drawable.intrinsicHeight * 4)

        override fun recycle() {}
    }
}
