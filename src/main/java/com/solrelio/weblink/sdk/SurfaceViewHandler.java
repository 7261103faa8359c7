/*
 * Redirects a SurfaceView's drawing into an offscreen WLSurface so that the view's content can be
 * painted onto another canvas. attach saves the view's callback list, holder and format through
 * SurfaceViewAccessor, then installs m_customCallback and m_customHolder. It replays the surface
 * lifecycle to the saved callbacks, so they draw into the WLSurface. m_frameListener copies each
 * new frame to the real holder, so the view still shows on screen, and draw paints the WLSurface
 * bitmap at the view's screen position. destroy puts the saved state back and re-announces the
 * real holder, running callback work on the UI thread through m_uiHandler and waiting for it, with
 * shared state guarded by the instance monitor.
 */
package com.solrelio.weblink.sdk;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.utils.WLSurface;

import java.util.ArrayList;

import unnamed.SurfaceViewAccessor;

/**
 * The Class SurfaceViewHandler redirects the rendering of a SurfaceView registered in WEBLINK
 * into a WLSurface, so that its content can be drawn to a canvas.
 */
class SurfaceViewHandler implements WEBLINK.IViewHandler {
    private static final String TAG = "SurfaceViewHandler";
    
    public SurfaceViewHandler(SurfaceView view, Handler uiHandler) {
        try {
            // A failed initialization is only logged; attach later checks each accessor it needs
            // and returns early if any is unavailable.
            SurfaceViewAccessor.initialize();
        } catch (Exception e) {
            MCSLogger.log(MCSLogger.eError, TAG, "SurfaceViewHandler()", e);
        }
        
        m_uiHandler = uiHandler;
        m_view = view;
        
        MCSLogger.log(MCSLogger.eInfo,
                TAG, 
                "Created SurfaceViewHandler from view " + view.toString());
    }

    /* (non-Javadoc)
     * @see com.solrelio.weblink.sdk.WEBLINK.IViewHandler#attach()
     */
    @Override
	public synchronized void attach() {
        // If any of these three accessors is missing, the view is left untouched and m_attached
        // stays false, so destroy skips the restore.
        if (SurfaceViewAccessor.isCallbacksUnavailable() ||
            SurfaceViewAccessor.isHolderUnavailable() || 
            SurfaceViewAccessor.isFormatUnavailable()) {
            
            // required accessors are unavailable
            return; 
        }
        
        try {
            // save current state of the surface
            m_origCallbacks = SurfaceViewAccessor.getCallbacks(m_view);
            m_origHolder = SurfaceViewAccessor.getHolder(m_view);
            m_origFormat = SurfaceViewAccessor.getFormat(m_view);
            
            // From API level N onward, the size comes from the accessor when it is available and
            // falls back to the view's laid-out size; older releases use the legacy accessors.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                m_origWidth = !SurfaceViewAccessor.isWidthUnavailable() ? SurfaceViewAccessor.getWidth(m_view) : 0;
                
                // if width is still 0, fall back to the width of the view
                if(m_origWidth <= 0)
                {
                	m_origWidth = m_view.getWidth();
                }
                
                m_origHeight = !SurfaceViewAccessor.isHeightUnavailable() ? SurfaceViewAccessor.getHeight(m_view) : 0;
                
                // if height is still 0, fall back to the height of the view
                if(m_origHeight <= 0)
                {
                	m_origHeight = m_view.getHeight();
                }
            }
            else
            {
    	        m_origWidth = SurfaceViewAccessor.getLegacyWidth(m_view);
    	        m_origHeight = SurfaceViewAccessor.getLegacyHeight(m_view);
            }
            
            // if sizes are unknown, try to re-attach later
            if (m_origWidth <= 0 || m_origHeight <= 0 ) {
                MCSLogger.log(MCSLogger.eDebug, 
                        TAG, 
                        "attach() original width <= 0, delaying");
                // Retries on the UI handler every 50 ms until both sizes are positive; nothing is
                // swapped until then, and each retry reads the saved state again.
                m_uiHandler.postDelayed(new Runnable() { public void run() { attach(); }}, 50);
                return;
            }
            
            MCSLogger.log(MCSLogger.eDebug, 
                    TAG, 
                    "attach()");
            
            // attach custom callbacks
            ArrayList<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>();
            // The view's callback list becomes a list holding only m_customCallback, so events
            // from the real surface reach this handler, which forwards them to the saved callbacks
            // using m_customHolder.
            callbacks.add(m_customCallback);
            SurfaceViewAccessor.setCallbacks(m_view, callbacks);
            // From here the view hands out m_customHolder, whose getSurface returns the
            // WLSurface's surface.
            SurfaceViewAccessor.setHolder(m_view, m_customHolder);
            // An empty list is only logged; attach still completes.
            if (m_origCallbacks.size() == 0) {
                MCSLogger.log(
                        MCSLogger.eError, 
                        TAG, 
                        "There are no callbacks attached to the surface holder. Nobody will be notified for changes!!! " +
                        "View: " + m_view.toString());
            }
            
            // notify callbacks of the current view state
            m_uiHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    // The sizes are checked again because destroy may have reset them to 0 before
                    // this posted task runs.
                    if (m_origWidth > 0 && m_origHeight > 0) {
                        m_surface = WLSurface.create(m_origWidth, m_origHeight);
                        m_surface.setOnFrameAvailableListener(m_frameListener);
                        
                        // Each saved callback sees the real holder destroyed, then the custom
                        // holder created and changed with RGBA_8888 and the saved size, e.g.
                        // 800x480, so it starts drawing into the WLSurface.
                        for (SurfaceHolder.Callback callback : m_origCallbacks) {
                            // destroy original
                            callback.surfaceDestroyed(m_origHolder);
                            
                            // re-create with custom
                            callback.surfaceCreated(m_customHolder);
                            callback.surfaceChanged(
                                    m_customHolder, 
                                    PixelFormat.RGBA_8888, 
                                    m_origWidth, 
                                    m_origHeight);
                        }
                    }
                }
            });
            
            // attach has succeeded
            m_attached = true;
        } catch (Exception e) {
            // On failure the saved state is cleared and m_attached is not set, so destroy will not
            // try to restore.
            MCSLogger.log(MCSLogger.eError, TAG, "attach: ", e);
            
            // clean-up
            m_origCallbacks = null;
            m_origHolder = null;
            m_origFormat = -1;
        }  
    }

    /* (non-Javadoc)
     * @see com.solrelio.weblink.sdk.WEBLINK.IViewHandler#detach()
     */
    @Override
	public synchronized void detach() {
        // Detaching performs the full teardown of destroy, which also clears the view reference.
        destroy();
    }

    /* (non-Javadoc)
     * @see com.solrelio.weblink.sdk.WEBLINK.IViewHandler#destroy()
     */
    @Override
	public synchronized void destroy() {
        // The restore runs only after a successful attach; otherwise only m_view and the flag are
        // reset.
        if(m_attached) {
            try {
                MCSLogger.log(MCSLogger.eDebug, 
                        TAG, 
                        "destroy() on " + Thread.currentThread());
                
                // notify custom callbacks so they destroy their Surfaces
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On the UI thread the saved callbacks are told directly that the custom
                    // holder is gone, so they release the WLSurface before the real holder
                    // returns.
                    for (SurfaceHolder.Callback callback : m_origCallbacks) {
                        callback.surfaceDestroyed(m_customHolder);
                    }
                } else {
                    // From another thread, the work is posted to the UI thread and this thread
                    // waits on the instance monitor; wait() releases the lock held by destroy, so
                    // the posted task can enter its synchronized block, set done[0] and call
                    // notifyAll.
                    final boolean[] done = new boolean[1];
                    m_uiHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            synchronized (SurfaceViewHandler.this) {
                                for (SurfaceHolder.Callback callback : m_origCallbacks) {
                                    callback.surfaceDestroyed(m_customHolder);
                                }                            
                                done[0] = true;
                                SurfaceViewHandler.this.notifyAll();
                            }
                        }
                    });
                    
                    synchronized (this) {
                        try {
                            while (!done[0]) {
                                // The loop re-checks done[0] after each wakeup; an interrupt ends
                                // the wait and teardown carries on.
                                wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
                
                // re-set original state
                SurfaceViewAccessor.setCallbacks(m_view, m_origCallbacks);
                // With the saved list and holder back in place, the view delivers later lifecycle
                // events to the original callbacks with the real holder.
                SurfaceViewAccessor.setHolder(m_view, m_origHolder);
                
                // notify original callbacks
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // The callbacks are told the real surface exists again, with the saved format
                    // and the last known size, which m_customCallback may have updated since
                    // attach.
                    for (SurfaceHolder.Callback callback : m_origCallbacks) {
                        callback.surfaceCreated(m_origHolder);
                        callback.surfaceChanged(
                                m_origHolder, 
                                m_origFormat, 
                                m_origWidth, 
                                m_origHeight);
                    }
                } else {
                    // Same post-and-wait pattern as above, so destroy returns only after the UI
                    // thread has re-announced the real holder.
                    final boolean[] done = new boolean[1];
                    m_uiHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            synchronized (SurfaceViewHandler.this) {
                                for (SurfaceHolder.Callback callback : m_origCallbacks) {
                                    callback.surfaceCreated(m_origHolder);
                                    callback.surfaceChanged(
                                            m_origHolder, 
                                            m_origFormat, 
                                            m_origWidth, 
                                            m_origHeight);
                                }
                                done[0] = true;
                                SurfaceViewHandler.this.notifyAll();
                            }
                        }
                    });
                    
                    synchronized (this) {
                        try {
                            while (!done[0]) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            } catch (Exception e){
                MCSLogger.log(MCSLogger.eError, TAG, "destroy()", e);
            } finally {
                // clean up the saved state and the custom surface
                m_origFormat = -1;
                // This finally block runs even when the restore throws, so an attached handler
                // releases its WLSurface and clears the saved state in every case.
                m_origWidth = 0;
                m_origHeight = 0;
                m_origCallbacks = null;
                m_origHolder = null;
                if (m_surface != null) {
                    m_surface.destroySurface();
                    m_surface = null;
                }
            }
        }
        // m_view and the flag are reset whether or not the handler was attached.
        m_view = null;
        m_attached = false;
    }

    /* (non-Javadoc)
     * @see com.solrelio.weblink.sdk.WEBLINK.IViewHandler#draw(android.graphics.Canvas, float, float, int, int, float, float)
     */
    @Override
	public synchronized void draw(Canvas canvas, float canvasOffsetX, float canvasOffsetY,
			int bmpWidth, int bmpHeight, float xScale, float yScale) {
        try {
        	// getLocationOnScreen fills m_position, and the bitmap is drawn unscaled at that
        	// point; e.g. a view at (0, 120) puts the bitmap's top-left corner at x=0, y=120 on
        	// the canvas.
        	m_view.getLocationOnScreen(m_position);
        	int x = m_position[0];
        	int y = m_position[1];
            
            // render to given canvas
    		if (m_surface != null) canvas.drawBitmap(m_surface.getBitmap(), x, y, null);
        } catch(Exception e) {
        	// Drawing errors are logged and not rethrown.
        	MCSLogger.log("SurfaceViewHandler", "Surface View drawing error", e);
        }
    }
    
    // view being handled
    private SurfaceView m_view;
    
    // handler of the UI thread
    private final Handler m_uiHandler;
    
    // custom surface
    private WLSurface m_surface;
    
    // original callbacks attached to SurfaceHolder
    private ArrayList<SurfaceHolder.Callback> m_origCallbacks;
    
    // original SurfaceHolder being replaced
    private SurfaceHolder m_origHolder;
    
    // original SurfaceHolder Format
    private int m_origFormat;
    
    // original SurfaceHolder size
    private int m_origWidth;
    /**
     * These sizes set the WLSurface dimensions and the size passed to callbacks; after attach,
     * m_customCallback updates them whenever the real surface changes size.
     */
    private int m_origHeight;
    
    // flag indicating attached state
    private boolean m_attached;
    
    // position of the view on-screen
    private final int[] m_position = new int[2];

    // customized callback for the origHolder
    private final SurfaceHolder.Callback m_customCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MCSLogger.log(MCSLogger.eDebug, TAG, "surfaceChanged()");
            
            // The format is always saved for destroy. The WLSurface is replaced only on a size
            // change and only if one exists: going from 800x480 to 1024x600 recreates it, while a
            // format-only change keeps it.
            synchronized (SurfaceViewHandler.this) {
                // store formats
                m_origFormat = format;
                
                // re-create WLSurface on size change
                if (width != m_origWidth || height != m_origHeight) {
                	m_origWidth = width;
                    m_origHeight = height;
                    if (m_surface != null) {
                        m_surface.destroySurface();
                        m_surface = WLSurface.create(m_origWidth, m_origHeight);
                        m_surface.setOnFrameAvailableListener(m_frameListener);
                    }
                }
            }
            
            // The saved callbacks get the new size with RGBA_8888; this forwarding runs outside
            // the monitor, unlike in surfaceCreated and surfaceDestroyed.
            for (SurfaceHolder.Callback callback : m_origCallbacks) {
                callback.surfaceChanged(m_customHolder, PixelFormat.RGBA_8888, width, height);
            }
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
            MCSLogger.log(MCSLogger.eDebug, TAG, "surfaceCreated()");
            
            // A fresh WLSurface at the saved size replaces any existing one before the callbacks
            // hear of creation, so m_customHolder.getSurface returns a usable surface to them.
            synchronized (SurfaceViewHandler.this) {
                if (m_surface != null) {
                    m_surface.destroySurface();
                }
                m_surface = WLSurface.create(m_origWidth, m_origHeight);
                m_surface.setOnFrameAvailableListener(m_frameListener);
                for (SurfaceHolder.Callback callback : m_origCallbacks) {
                	callback.surfaceCreated(m_customHolder);
                }
            }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
            MCSLogger.log(MCSLogger.eDebug, TAG, "surfaceDestroyed()");
            
            // The WLSurface is released before the callbacks are told; until the next
            // surfaceCreated, m_customHolder.getSurface returns null.
            synchronized (SurfaceViewHandler.this) {
            	if (m_surface != null) {
            		m_surface.destroySurface(); 
            		m_surface = null;
            	}
                for (SurfaceHolder.Callback callback : m_origCallbacks) {
                	callback.surfaceDestroyed(m_customHolder);
                }
            }
		}
    };
    
    private final SurfaceTexture.OnFrameAvailableListener m_frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // copy every new frame to the original holder
            synchronized (SurfaceViewHandler.this) {
                // Frames are copied only while both the WLSurface and the real holder exist; if
                // the real surface is invalid or locking throws, that frame is dropped.
                if (m_surface != null && m_origHolder != null) {
                    Canvas canvas = null;
                    try {
                        Surface target = m_origHolder.getSurface();
                        if (target != null && target.isValid()) {
                                canvas = m_origHolder.lockCanvas(null);
                        }
                    } catch (Throwable e) {}
                    
                    if (canvas != null) {
                        // The bitmap is drawn unscaled at the origin and then posted to the real
                        // surface, so the view shows what its callbacks drew.
                        canvas.drawBitmap(m_surface.getBitmap(), 0f, 0f, null);
                        m_origHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    };
    
    // custom SurfaceHolder to be attached to the handled android.view.View
    private final SurfaceHolder m_customHolder = new SurfaceHolder() {

        @Override
        public void addCallback(Callback callback) {
            // Callbacks added or removed through the custom holder change the saved list, so they
            // receive forwarded events and are restored to the view by destroy; once that list is
            // null, these calls do nothing.
            synchronized (SurfaceViewHandler.this) {
                if (m_origCallbacks != null) {
                    m_origCallbacks.add(callback);
                }
            }
        }

        @Override
        public Surface getSurface() {
            // Reads m_surface without taking the monitor and returns null whenever no WLSurface
            // exists.
            return m_surface != null ? m_surface.getSurface() : null;
        }

        @Override
        public Rect getSurfaceFrame() {
            synchronized (SurfaceViewHandler.this) {
                // Frame, creating state, size, format, screen-on and type calls go to the real
                // holder while one is saved; otherwise they return null or false, or do nothing.
                return m_origHolder != null ? m_origHolder.getSurfaceFrame() : null;
            }
        }

        @Override
        public boolean isCreating() {
            synchronized (SurfaceViewHandler.this) {
                return m_origHolder != null ? m_origHolder.isCreating() : false;
            }
        }

        @Override
        public Canvas lockCanvas() {
            // A null dirty rectangle asks to lock the whole WLSurface.
            return lockCanvas(null);
        }

        @Override
        public void removeCallback(Callback callback) {
            synchronized (SurfaceViewHandler.this) {
                if (m_origCallbacks != null) {
                    m_origCallbacks.remove(callback);
                }
            }
        }

        @Override
        public void setFixedSize(int width, int height) {
            synchronized (SurfaceViewHandler.this) {
                if (m_origHolder != null) {
                    m_origHolder.setFixedSize(width, height);
                }
            }
        }

        @Override
        public void setFormat(int format) {
            synchronized (SurfaceViewHandler.this) {
                if (m_origHolder != null) {
                    m_origHolder.setFormat(format);
                }
            }
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            synchronized (SurfaceViewHandler.this) {
                if (m_origHolder != null) {
                    m_origHolder.setKeepScreenOn(screenOn);
                }
            }
        }

        @Override
        public void setSizeFromLayout() {
            synchronized (SurfaceViewHandler.this) {
                if (m_origHolder != null) {
                    m_origHolder.setSizeFromLayout();
                }
            }
        }

        @Override
        @Deprecated
        public void setType(int type) {
            synchronized (SurfaceViewHandler.this) {
                if (m_origHolder != null) {
                    m_origHolder.setType(type);
                }
            }
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas is posted to the current WLSurface's surface, which must be the one
            // lockCanvas locked; with no surface or a null canvas, nothing happens.
            Surface target = m_surface != null ? m_surface.getSurface() : null;
            if (target != null && canvas != null) {
                target.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            Canvas canvas = null;
            Surface target = m_surface != null ? m_surface.getSurface() : null;
            if (target != null) {
                try {
                    // A failed lock is logged and returns null, the same as when no WLSurface
                    // exists, so callers must check for null before drawing.
                    canvas = target.lockCanvas(dirty);
                } catch (Exception e) {
                    MCSLogger.log(
                            MCSLogger.eError, 
                            TAG, 
                            "lockCanvas: ", 
                            e);
                }
            }
            return canvas;
        }
    };
}
