/*
 * Captures the contents of a TextureView into a Bitmap and paints it onto a caller-supplied Canvas
 * at the view's screen position, converted into the target canvas's scale. The handler installs
 * itself as the view's SurfaceTextureListener, passes each callback on to the listener that was
 * installed before it, and uses those callbacks to set a flag telling draw() that a new frame must
 * be read back. WLMirrorMode switches choose how draw() stores the pixels: a fresh bitmap per
 * frame, a two-bitmap swap, one bitmap shared by all handlers through static fields, or a reused
 * private bitmap. destroy() restores the previous listener and releases bitmaps according to the
 * same switches.
 */
package com.solrelio.weblink.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

import com.solrelio.mcs.logger.MCSLogger;

@SuppressLint("NewApi")
class TextureViewHandler implements WEBLINK.IViewHandler, TextureView.SurfaceTextureListener 
{
    private static final String TAG = "TextureViewHandler";

    /**
     * Static lock for s_largestViewBitmap and s_largetViewBitmapInUse, which all handler instances
     * share in the static-bitmap mode; draw() and destroy() only read or change them while holding
     * it.
     */
    private static final Object s_largestViewBitmapLock = new Object();
    /**
     * The bitmap currently published for sharing; s_largetViewBitmapInUse marks whether a handler
     * has claimed it, so another handler must not capture into it or recycle it.
     */
    private static Bitmap s_largestViewBitmap;
    private static boolean s_largetViewBitmapInUse;
    
    /**
     * m_viewBitmap holds the last accepted capture and is what gets painted, m_bufferBitmap is the
     * spare capture target in double-buffer mode, and m_emptyBitmap is an all-white reference used
     * to reject blank captures.
     */
    private Bitmap m_viewBitmap;
    private Bitmap m_bufferBitmap;
    private Bitmap m_emptyBitmap;
    private TextureView m_view;
    private TextureView.SurfaceTextureListener m_prevListener;
    /**
     * Set by the surface callbacks and cleared after each capture attempt; while it is false and a
     * bitmap exists, draw() repaints the previous capture without reading the view.
     */
    private boolean m_frameAvailable;
    
    /**
     * Reused for every getLocationOnScreen call so that draw() does not allocate an array per
     * frame.
     */
    private final int [] m_position = new int[2];

    public TextureViewHandler(TextureView view) 
    {
        m_view = view;
        // The existing listener is kept so that every callback can be passed on to it and so that
        // destroy() can put it back.
        m_prevListener = view.getSurfaceTextureListener();
        view.setSurfaceTextureListener(this);
    }
    
    /**
     * Synchronized with draw() so bitmaps cannot be recycled while a capture is in progress; the
     * m_view check turns a second call into a no-op.
     */
    public synchronized void destroy() 
    {
    	if(m_view != null)
    	{
	        if(m_prevListener != null) 
	        {
	            m_view.setSurfaceTextureListener(m_prevListener);
	            m_prevListener = null;
	        }
	        
	        // Release mirrors allocation in draw(): in the double-buffer and hardware-canvas modes
	        // all three private bitmaps may exist, while in the other modes only m_viewBitmap
	        // does.
	        if(!WLMirrorMode.getInstance().m_enableTextureViewDoubleBuffer && 
	                !WLMirrorMode.getInstance().m_enableHardwareCanvas) 
	        {
	            if(WLMirrorMode.getInstance().m_enableTextureViewStaticBitmap)
	            {
		            synchronized (s_largestViewBitmapLock) {
		                if(m_viewBitmap != null) 
		                {
		                    // The shared bitmap is not recycled, only marked free, because it
		                    // stays in s_largestViewBitmap for another handler to claim.
		                    if(m_viewBitmap == s_largestViewBitmap)
		                    {
		                        s_largetViewBitmapInUse = false;
		                    }
		                    else
		                    {
		                        m_viewBitmap.recycle();
		                    }
		                    m_viewBitmap = null;
		                }
		            }
	            }
	            else
	            {
	                if(m_viewBitmap != null) 
	                {
	                	m_viewBitmap.recycle();
	                	m_viewBitmap = null;
	                }
	            }
	        }
	        else 
	        {
	            if(m_viewBitmap != null) {
	                m_viewBitmap.recycle();
	                m_viewBitmap = null;
	            }
	            
	            if(m_bufferBitmap != null) {
	                m_bufferBitmap.recycle();
	                m_bufferBitmap = null;
	            }
	            
	            if(m_emptyBitmap != null) {
	                m_emptyBitmap.recycle();
	                m_emptyBitmap = null;
	            }
	        }
	        
	        // Clearing m_view is what makes later destroy() calls skip all of this.
	        m_view = null;
    	}
    
    }
    
    /**
     * Nothing to do here, because the listener is installed in the constructor.
     */
    @Override
    public void attach() 
    {
    }

    @Override
    public void detach() 
    {
        destroy();
    }

    /**
     * The capture size is the view size divided by the view scale and multiplied by the target
     * scale: a 1080-pixel-wide view with viewScaleX 2 and scaleX 1 gives 540.5, which is cast to
     * 540.
     */
    @Override
    public synchronized void draw(Canvas canvas, float viewScaleX, 
            float viewScaleY, int x, int y, float scaleX, float scaleY) {
        
        int viewWidth = m_view.getWidth();
        int viewHeight = m_view.getHeight();
        
        // Adding 0.5 before the int cast rounds positive sizes to the nearest integer.
        float scaledWidthF = viewWidth / viewScaleX * scaleX + 0.5f;
        float scaledHeightF = viewHeight / viewScaleY * scaleY + 0.5f;
        
        int scaledWidth = (int)scaledWidthF;
        int scaledHeight = (int)scaledHeightF;

        try 
        {
            // If bitmap sizes are different, recycle the old bitmap
            if (m_viewBitmap != null
                    && (m_viewBitmap.getWidth() != scaledWidth || m_viewBitmap
                            .getHeight() != scaledHeight)) {
                // In these modes the frame, the spare and the white reference were all sized for
                // the old dimensions, so all three are dropped and rebuilt at the new size.
                if (WLMirrorMode.getInstance().m_enableHardwareCanvas
                        || WLMirrorMode.getInstance().m_enableTextureViewDoubleBuffer
                        ) {
                    m_viewBitmap.recycle();
                    m_viewBitmap = null;
                    if (m_bufferBitmap != null) {
                        m_bufferBitmap.recycle();
                        m_bufferBitmap = null;
                    }
                    if (m_emptyBitmap != null) {
                        m_emptyBitmap.recycle();
                        m_emptyBitmap = null;
                    }
                } else if (WLMirrorMode.getInstance().m_enableTextureViewStaticBitmap) {
                	synchronized (s_largestViewBitmapLock) 
                	{
						// If the new size needs more pixels, the shared bitmap is recycled and the
						// shared slot is cleared. Otherwise it survives in the shared slot, is no
						// longer referenced here, and is only marked free.
						if (m_viewBitmap == s_largestViewBitmap) {
							if (m_viewBitmap.getWidth() * m_viewBitmap.getHeight() < scaledWidth * scaledHeight) {
								s_largetViewBitmapInUse = false;
								s_largestViewBitmap = null;
								m_viewBitmap.recycle();
								m_viewBitmap = null;
							} else {
								s_largetViewBitmapInUse = false;
								m_viewBitmap = null;
							}
						} else {
							m_viewBitmap.recycle();
							m_viewBitmap = null;
						}
					}
	            }
                else
                {
                    // In the default mode the bitmap is private, so it is simply recycled and
                    // reallocated below.
                    m_viewBitmap.recycle();
                    m_viewBitmap = null;
                }
            }

            // Reading back only happens after the surface reports new content or when nothing has
            // been captured yet; otherwise the previous capture is painted again.
            if (m_frameAvailable || m_viewBitmap == null)
            {
            	Bitmap bitmap;
            	// This path requires API 23 or later; below that, or with the switch off, control
            	// falls through to the other modes. getBitmap(width, height) allocates a new
            	// bitmap on each capture.
            	if (Build.VERSION.SDK_INT >= 23 && WLMirrorMode.getInstance().m_enableHardwareCanvas) 
            	{
                    bitmap = m_view.getBitmap(scaledWidth, scaledHeight);

                    // Sometimes the method returns empty - white bitmap
                    if(m_emptyBitmap == null && bitmap != null)
                    {
                    	// The white reference is created once per size, using the config of the
                    	// first capture.
                    	m_emptyBitmap = Bitmap.createBitmap(m_view.getContext().getResources().getDisplayMetrics(),
                    	        scaledWidth, scaledHeight, bitmap.getConfig());
                        m_emptyBitmap.eraseColor(0xFFFFFFFF);
                    }
                    
                    // A null or all-white capture is rejected and the previous frame stays on
                    // screen; a rejected bitmap is recycled because nothing else refers to it.
                    if(bitmap == null || bitmap.sameAs(m_emptyBitmap))
                    {
                        if(bitmap != null) 
                        {
                            bitmap.recycle();
                        }
                    }
                    else
                    {            		
	            		if(m_viewBitmap != null) 
	            		{
	                        m_viewBitmap.recycle();
	                    }
	                    m_viewBitmap = bitmap;
                    }
                    
                    // The flag is cleared even when the capture is rejected, so a blank frame is
                    // not retried until the next surface callback.
                    m_frameAvailable = false;
            	}
            	else if(WLMirrorMode.getInstance().m_enableTextureViewDoubleBuffer)
            	{
                    // Capturing into the spare bitmap avoids an allocation, because
                    // getBitmap(Bitmap) fills and returns the bitmap it is given.
                    if (m_bufferBitmap != null) {
                        bitmap = m_view.getBitmap(m_bufferBitmap);
                    } else {
                    	bitmap = m_view.getBitmap(scaledWidth, scaledHeight);
                    }

                    // Sometimes the method returns empty - white bitmap
                    if(m_emptyBitmap == null && bitmap != null)
                    {
                    	m_emptyBitmap = Bitmap.createBitmap(m_view.getContext().getResources().getDisplayMetrics(),
                    	        scaledWidth, scaledHeight, bitmap.getConfig());
                        m_emptyBitmap.eraseColor(0xFFFFFFFF);
                    }
                    
                    // A rejected result stays as the spare (a null one makes the next capture
                    // allocate); an accepted one swaps roles with the displayed bitmap, so the
                    // next capture writes into the bitmap that is no longer shown.
                    if(bitmap == null || bitmap.sameAs(m_emptyBitmap))
                    {
                        m_bufferBitmap = bitmap;
                    }
                    else
                    {
                        m_bufferBitmap = m_viewBitmap;
                        m_viewBitmap = bitmap;
                    }
                    
                    m_frameAvailable = false;
            	}
                else if(WLMirrorMode.getInstance().m_enableTextureViewStaticBitmap)
                {
                	synchronized (s_largestViewBitmapLock) 
                	{
                		// With no shared bitmap yet, this handler captures (into its own bitmap if
                		// it has one) and publishes the result as the shared one.
                		if(s_largestViewBitmap == null)
                		{
                			s_largetViewBitmapInUse = true;
                			bitmap = (m_viewBitmap != null? 
                					m_view.getBitmap(m_viewBitmap) : 
				                        m_view.getBitmap(scaledWidth, scaledHeight));
	                        m_viewBitmap = bitmap;
                			s_largestViewBitmap = m_viewBitmap;
                		}
                		else if(m_viewBitmap == s_largestViewBitmap)
	                	{
                			m_viewBitmap = m_view.getBitmap(s_largestViewBitmap);
                			s_largestViewBitmap = m_viewBitmap;
                		}
	                	else if(!s_largetViewBitmapInUse && 
	                			s_largestViewBitmap.getWidth() == scaledWidth && 
	                			s_largestViewBitmap.getHeight() == scaledHeight)
	                	{
	                		s_largetViewBitmapInUse = true;
                			m_viewBitmap = m_view.getBitmap(s_largestViewBitmap);
                			s_largestViewBitmap = m_viewBitmap;
                		}
	                	else if(s_largestViewBitmap.getWidth() * s_largestViewBitmap.getHeight() <
	                			scaledWidth * scaledHeight)
	                	{
	                		if(!s_largetViewBitmapInUse)
		                	{
		                        s_largestViewBitmap.recycle();
		                        s_largestViewBitmap = null;
		                	}
                			s_largetViewBitmapInUse = true;
                			
			                bitmap = (m_viewBitmap != null? 
		            				m_view.getBitmap(m_viewBitmap) : 
            				        m_view.getBitmap(scaledWidth, scaledHeight));
	                        m_viewBitmap = bitmap;
	                        
                			s_largestViewBitmap = m_viewBitmap;
	                	}
	                	else
	                	{
	                		// Otherwise (the shared bitmap is held by another handler, or it is
	                		// not smaller but differs in size) the capture goes into a private
	                		// bitmap and the shared state is left untouched.
	                		bitmap = (m_viewBitmap != null? 
	                				m_view.getBitmap(m_viewBitmap) : 
	                		            m_view.getBitmap(scaledWidth, scaledHeight));
		                    m_viewBitmap = bitmap;
	                	}
                	}
                    m_frameAvailable = false;
                }
                else 
                {
                	// Reusing m_viewBitmap as the target works because a size mismatch has already
                	// recycled it above.
                	bitmap = (m_viewBitmap != null? 
            				m_view.getBitmap(m_viewBitmap) : 
            					m_view.getBitmap(scaledWidth, scaledHeight));
                    m_viewBitmap = bitmap;
                    m_frameAvailable = false;
                }
            }
            
            if (m_viewBitmap != null) {
                m_view.getLocationOnScreen(m_position);
                // Window coordinates are the offset plus the view's screen position, divided by
                // the view scale and rounded: x 0, screen x 101, viewScaleX 2 gives 50.5 plus 0.5,
                // which is cast to 51.
                int xWin = (int) ((float) (x + m_position[0]) / viewScaleX + 0.5f);
                int yWin = (int) ((float) (y + m_position[1]) / viewScaleY + 0.5f);

                canvas.save();
                // Resetting to the identity matrix draws the bitmap at exactly the computed pixel
                // position, whatever transform the caller set; save() and restore() put the
                // caller's matrix back.
                canvas.setMatrix(null);
                canvas.drawBitmap(m_viewBitmap, xWin, yWin, null);
                canvas.restore();
            }
            
        } catch (Exception e) {
            // Any failure during capture or drawing is logged and the frame is skipped rather than
            // thrown to the caller.
            MCSLogger.log(MCSLogger.eError, TAG, "Surface View drawing error", e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) 
    {
        // A new or resized surface has content to read back, so the next draw() captures.
        m_frameAvailable = true;
    	
        if(m_prevListener != null) {
            m_prevListener.onSurfaceTextureAvailable(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) 
    {
        // Once the surface is gone there is nothing to read back, so captures stop until a new
        // surface arrives.
        m_frameAvailable = false;
        MCSLogger.log(MCSLogger.eDebug, TAG, "onSurfaceTextureDestroyed: " + m_view);
        if(m_prevListener != null) {
            // The previous listener decides whether the SurfaceTexture is released.
            return m_prevListener.onSurfaceTextureDestroyed(surface);
        }
        
        // If the previous listener is null the surfaceTexture has to be released
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        m_frameAvailable = true;
    	
        if(m_prevListener != null) {
            m_prevListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each frame posted to the texture marks the cached bitmap as stale.
        m_frameAvailable = true;
    	
        if(m_prevListener != null) {
            m_prevListener.onSurfaceTextureUpdated(surface);
        }
    }
}
