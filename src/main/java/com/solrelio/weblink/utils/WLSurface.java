/*
 * Captures what a producer draws. getSurface hands out the ImageReader's Surface; each new image
 * is copied into one reused bitmap on the handler's thread, and then the listener is called. The
 * bitmap is shared with getBitmap callers under this object's lock, and destroySurface drops the
 * listener and closes the reader.
 */
package com.solrelio.weblink.utils;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * An off-screen surface of a given size that a producer (a SurfaceView's content) draws into; each frame drawn is
 * kept as a bitmap, and the frame listener is told (with no SurfaceTexture) when a new one is there.
 */
public final class WLSurface {
    private final ImageReader m_reader;
    private final Bitmap m_bitmap;
    private SurfaceTexture.OnFrameAvailableListener m_listener;

    private WLSurface(int width, int height) {
        m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        m_reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Callbacks run on the creating thread's looper, or on the main thread if that thread has
        // none.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        m_reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                onFrame(reader);
            }
        }, new Handler(looper));
    }

    public static WLSurface create(int width, int height) {
        return new WLSurface(width, height);
    }

    public Surface getSurface() {
        return m_reader.getSurface();
    }

    /**
     * Waits for any copy in progress to finish, then returns the same bitmap every time; later
     * frames overwrite its pixels in place.
     */
    public synchronized Bitmap getBitmap() {
        return m_bitmap;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        m_listener = listener;
    }

    public void destroySurface() {
        m_listener = null;
        m_reader.close();
    }

    private void onFrame(ImageReader reader) {
        // Takes the newest image and drops older queued ones; null means nothing is ready.
        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            // Row length in pixels, padding included. For example, 4096-byte rows of 4-byte pixels
            // give 1024, even when the bitmap is 1000 wide.
            int rowPixels = plane.getRowStride() / plane.getPixelStride();
            synchronized (this) {
                if (rowPixels == m_bitmap.getWidth()) {
                    m_bitmap.copyPixelsFromBuffer(buffer);
                } else {
                    // With padded rows the data is first loaded into a bitmap as wide as a padded
                    // row, then drawn at 0,0 so that the extra columns fall outside m_bitmap.
                    Bitmap padded = Bitmap.createBitmap(rowPixels, m_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    ByteBuffer full = ByteBuffer.allocate(padded.getByteCount());
                    full.put(buffer);
                    full.rewind();
                    padded.copyPixelsFromBuffer(full);
                    new android.graphics.Canvas(m_bitmap).drawBitmap(padded, 0, 0, null);
                    padded.recycle();
                }
            }
        } finally {
            image.close();
        }
        // Read once so that a concurrent destroySurface cannot null it between the check and the
        // call.
        SurfaceTexture.OnFrameAvailableListener listener = m_listener;
        if (listener != null) {
            listener.onFrameAvailable(null);
        }
    }
}
