package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ResourceDecoder;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {
    @Override
    @Nullable
    public ResourceHandle<Drawable> decode(@NonNull Drawable source, int width, int height, @NonNull DecodeOptions options) {
        // Width, height and options are not used; the drawable is passed on as given.
        return DrawableResourceFactory.create(source);
    }

    @Override
    public boolean handles(@NonNull Drawable source, @NonNull DecodeOptions options) {
        // Accepts every drawable for any options.
        return true;
    }
}
