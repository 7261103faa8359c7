/*
 * View handler that draws nothing: the constructor ignores its argument, attach and draw are
 * empty, and detach only calls destroy, which is also empty.
 */
package com.solrelio.weblink.sdk;

import android.graphics.Canvas;

import com.solrelio.weblink.sdk.widgets.IWLNotDrawable;

class NotDrawableViewHandler implements WEBLINK.IViewHandler {
    public NotDrawableViewHandler(IWLNotDrawable notDrawable) {
    	
    }
    
    @Override
    public void detach() {
        destroy();
    }

    @Override
    public void attach() {
    }

    @Override
    public void draw(Canvas canvas, float x, float y, int width, int height, float zoomX, float zoomY) { 
    	
    }

	@Override
	public synchronized void destroy() {
    }
}
