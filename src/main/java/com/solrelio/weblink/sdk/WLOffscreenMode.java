/*
 * Computes and holds the size, scale factors and density of an offscreen surface derived from a
 * base resolution, the device display and a chosen resolution mode. One shared instance is set up
 * by init, which records the mode and base size, reads the platform navigation bar height, and
 * calls one per-mode calculator that returns a new ScaledResolution stored in m_scaled. The
 * getters only read that stored result, so init or terminate must run before any of them, or
 * m_scaled is still null. terminate swaps in a default result with zero scale factors and medium
 * density.
 */
package com.solrelio.weblink.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.solrelio.mcs.logger.MCSLogger;

import java.util.HashMap;
import java.util.Map;

final class WLOffscreenMode 
{
	private static final String TAG = "WLOffscreenMode";
	/**
	 * Eagerly created shared instance returned by getInstance; init and terminate overwrite its
	 * state, so every caller sees the last configuration applied.
	 */
	private static final WLOffscreenMode s_instance = new WLOffscreenMode();
	
	/**
	 * Each mode carries a fixed integer code, so modes can be passed as plain ints through
	 * getValue and valueOf(int).
	 */
	public enum ResolutionMode {
		RM_AUTO(-1),
		RM_DEFAULT(0),
		RM_ORIGINAL(1),
		RM_SCALE_ORIGINAL(2),
		RM_GROW_SCREEN(3),
		RM_GROW_SCREEN_EVEN(4),
		RM_SHRINK_SCREEN(5),
		RM_SHRINK_SCREEN_EVEN(6);
		
		/**
		 * Reverse lookup from integer code to constant, filled once in the static block from
		 * values(), so valueOf(int) costs a single map lookup.
		 */
		private static final Map<Integer,ResolutionMode> s_values = new HashMap<>();

		static {
			for (ResolutionMode legEnum : ResolutionMode.values())
			    s_values.put(legEnum.getValue(), legEnum);
		}
		
		private final int m_value;
		
		private ResolutionMode(int nMode)
		{
			m_value = nMode;
		}
		
		public int getValue()
		{
			return m_value;
		}
		
		/**
		 * Unknown codes fall back to RM_DEFAULT rather than failing: valueOf(7) gives RM_DEFAULT,
		 * which init then turns into s_defaultOffscreenMode.
		 */
		public static ResolutionMode valueOf(int mode)
		{
			ResolutionMode result = s_values.get(mode);
			return result != null ? result : RM_DEFAULT;
		}
	};
	
	/**
	 * Mode that init substitutes whenever the caller asks for RM_DEFAULT.
	 */
	public final static ResolutionMode s_defaultOffscreenMode = ResolutionMode.RM_AUTO;
	
	/**
	 * Result of one calculator: offscreen pixel size, per-axis scale relative to the base size
	 * (scaled divided by base), and density. The outer class reads and writes the private fields
	 * directly.
	 */
	public static class ScaledResolution
	{
		private int m_scaledWidth;
		private int m_scaledHeight;
		private float m_scaleX;
		private float m_scaleY;
		private int m_dpi;
	};
	
	private ResolutionMode m_mode;
	private int m_baseWidth;
	private int m_baseHeight;
	/**
	 * Null until init or terminate runs; getDpi, getScaleX, getScaleY and the size getters
	 * dereference it without a check.
	 */
	private ScaledResolution m_scaled;
	/**
	 * Filled in init from the platform navigation_bar_height dimension, or 0 when absent; the
	 * screen calculators subtract it from the long side of the display.
	 */
	private int m_statusBarHeight;
	
	public WLOffscreenMode()
	{
		
	}
	
	public static WLOffscreenMode getInstance()
	{
		return s_instance;
	}
	
	/**
	 * Fits the base aspect ratio so the offscreen covers the usable landscape screen, letting one
	 * dimension exceed it. Example: screen 1920x1080, bar 0, base 800x400 (ratio 2.0): 1.78 is not
	 * above 2.0, so height is 1080, width 2160 and both scales 2.7.
	 */
	private ScaledResolution initGrowScreen(Context context, Display display, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY)
	{
		ScaledResolution sr = new ScaledResolution();
		
		Point size = new Point();
	    display.getRealSize(size);
	    int swidth = size.x;
		int sheight = size.y;
	    
		// Forces landscape order so the long side is always treated as width, whatever the current
		// rotation.
		if(sheight > swidth) {
			//swap height and width
			int temp = sheight;
			sheight = swidth;
			swidth = temp;
		}
		
		do {
			int realwidth = swidth-m_statusBarHeight;
			int realheight = sheight;
			
			float ratioScreen = (float)realwidth/(float)realheight;
			float ratioRequested = (float)m_baseWidth/(float)m_baseHeight;
	
			// A screen wider than the base ratio pins the width; the derived height then reaches
			// or exceeds the screen height.
			if(ratioScreen > ratioRequested) {			//now must adjust width in Offscreen
				sr.m_scaledWidth = realwidth;
				sr.m_scaledHeight = (int)((1.0f/ratioRequested)*realwidth);
			} else {									//now must adjust sr.m_scaledHeight in Offscreen
				sr.m_scaledHeight =  realheight;
				sr.m_scaledWidth = (int)(realheight*ratioRequested);
			}
	    
			sr.m_dpi = metrics.densityDpi;
			sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
			sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		} while(false);

    	MCSLogger.log(TAG, "initGrowScreen scaled w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);
		return sr;
	}
	
	/**
	 * Like initGrowScreen, but the pinned side is rounded up to a multiple of baseDimension/base.
	 * Example: screen 1920x1080, base 800x400, base 2: height round(1080, 200, up) is 1200, width
	 * 2400, scales 3.0.
	 */
	private ScaledResolution initGrowScreenEven(Context context, Display display, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY, int base)
	{
		ScaledResolution sr = new ScaledResolution();
		Point size = new Point();
	    display.getRealSize(size);
	    int swidth = size.x;
		int sheight = size.y;
	    
		if(sheight > swidth) {
			//swap height and width
			int temp = sheight;
			sheight = swidth;
			swidth = temp;
		}
		
		int actualRequestedWidth = m_baseWidth;
		int actualRequestedHeight = m_baseHeight;
		
		do {
			int realwidth = swidth-m_statusBarHeight;
			int realheight = sheight;
			
			float ratioScreen = (float)realwidth/(float)realheight;
			float ratioRequested = (float)actualRequestedWidth/(float)actualRequestedHeight;
	
			if(ratioScreen > ratioRequested) {			//now must adjust width in Offscreen
				// The rounding step comes from integer division, so it needs a base dimension at
				// least base to be non-zero.
				sr.m_scaledWidth = round(realwidth, actualRequestedWidth/base, true);
				sr.m_scaledHeight = (int)((1.0f/ratioRequested)*sr.m_scaledWidth);
			} else {									//now must adjust sr.m_scaledHeight in Offscreen
				sr.m_scaledHeight =  round(realheight, actualRequestedHeight/base, true);
				sr.m_scaledWidth = (int)(sr.m_scaledHeight*ratioRequested);
			}
	    
			sr.m_dpi = metrics.densityDpi;
			sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
			sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		} while(false);
    	
    	MCSLogger.log(TAG, "initGrowScreenEven scaled " + base + " w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);    	

		return sr;
	}
	
	/**
	 * Keeps the base size unchanged with scale 1 and medium density (160 dpi), independent of the
	 * display.
	 */
	private ScaledResolution initOriginal()
	{
		ScaledResolution sr = new ScaledResolution();
		
		sr.m_scaledWidth = m_baseWidth;
		sr.m_scaledHeight = m_baseHeight;
		sr.m_dpi = DisplayMetrics.DENSITY_MEDIUM;
		sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
		sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		
		MCSLogger.log(TAG, "initOriginal scaled w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);

		return sr;
	}
	
	/**
	 * Scales uniformly by whichever of two candidates yields the larger offscreen area. Example:
	 * metrics 1080x1920, base 800x400: the width candidate gives scale 2.7 and 2160x1080; the
	 * height candidate gives 2.4 and 1920x960; the larger area picks 2.7.
	 */
	private ScaledResolution initScaleAuto(DisplayMetrics metrics, final int referenceDpiX, final int referenceDpiY)
	{
		ScaledResolution sr = new ScaledResolution();
		
		// Density comes from the reference DPI values, not from the device metrics.
		sr.m_dpi = Math.max(referenceDpiX, referenceDpiY);
		
		int actualRequestedWidth = m_baseWidth;
		int actualRequestedHeight = m_baseHeight;
		float offscreenRatio = actualRequestedWidth/(float)actualRequestedHeight;
		
		// Device width pixels are divided by the base height and, below, device height pixels by
		// the base width.
		float scaleByWidth = ((float) metrics.widthPixels / (float) m_baseHeight);
		
		int heightWithWidthNeededToFill2 = (int) (actualRequestedHeight * scaleByWidth);
		int widthWithWidthNeededToFill = (int) (heightWithWidthNeededToFill2 * offscreenRatio);
		
		int widthWithHeightNeededToFill2 = (int) (actualRequestedWidth * ((float)metrics.heightPixels / (float)m_baseWidth));
		int heightWithHeightNeededToFill2 = (int) ((widthWithHeightNeededToFill2)/offscreenRatio);
		float scaleByHeight = ((float) metrics.heightPixels / (float) m_baseWidth);

		// Compares the pixel areas of both candidates; ties go to the height-based scale.
		boolean bUseScaleByWidth = widthWithWidthNeededToFill*heightWithWidthNeededToFill2 > widthWithHeightNeededToFill2*heightWithHeightNeededToFill2;

		sr.m_scaleX = bUseScaleByWidth ? scaleByWidth : scaleByHeight;
		sr.m_scaleY = bUseScaleByWidth ? scaleByWidth : scaleByHeight;
		
		sr.m_scaledWidth = bUseScaleByWidth ? widthWithWidthNeededToFill : widthWithHeightNeededToFill2;
		sr.m_scaledHeight = bUseScaleByWidth ? heightWithWidthNeededToFill2 : heightWithHeightNeededToFill2;
		
		MCSLogger.log(TAG, 
			"initScaleAuto: Scaled W = " + sr.m_scaledWidth + " Scaled H = " + sr.m_scaledHeight +
			" scaleX = " + sr.m_scaleX + " scaleY = " + sr.m_scaleY);

		return sr;
	}
	
	/**
	 * Scales each axis by device density over that axis's reference DPI. Example: base 800x480,
	 * densityDpi 320, reference 160 gives 1600x960 with both scales 2.0.
	 */
	private ScaledResolution initScaleOriginal(Context context, Display display, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY)
	{
		ScaledResolution sr = new ScaledResolution();
		
		sr.m_dpi = metrics.densityDpi;
		sr.m_scaledWidth = (int)(m_baseWidth * ((float)sr.m_dpi / (float)referenceDpiX));
		sr.m_scaledHeight = (int)(m_baseHeight * ((float)sr.m_dpi / (float)referenceDpiY));
		sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
		sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		
		MCSLogger.log(TAG, "initScaleOriginal scaled w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);

		return sr;
	}
	
	/**
	 * Mirror of initGrowScreen with the comparison reversed, so the result fits inside the usable
	 * screen. Example: screen 1920x1080, base 800x400: 1.78 is below 2.0, so width is 1920, height
	 * 960, scales 2.4.
	 */
	private ScaledResolution initShrinkScreen(Context context, Display display, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY)
	{
		ScaledResolution sr = new ScaledResolution();
		
		Point size = new Point();
	    display.getRealSize(size);
	    int swidth = size.x;
		int sheight = size.y;
	    
		if(sheight > swidth) {
			//swap height and width
			int temp = sheight;
			sheight = swidth;
			swidth = temp;
		}
		
		do {
			int realwidth = swidth-m_statusBarHeight;
			int realheight = sheight;
			
			float ratioScreen = (float)realwidth/(float)realheight;
			float ratioRequested = (float)m_baseWidth/(float)m_baseHeight;
	
			if(ratioScreen < ratioRequested) {			//now must adjust width in Offscreen
				sr.m_scaledWidth = realwidth;
				sr.m_scaledHeight = (int)((1.0f/ratioRequested)*realwidth);
			} else {									//now must adjust sr.m_scaledHeight in Offscreen
				sr.m_scaledHeight =  realheight;
				sr.m_scaledWidth = (int)(realheight*ratioRequested);
			}
	    
			sr.m_dpi = metrics.densityDpi;
			sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
			sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		} while(false);
		
    	MCSLogger.log(TAG, "initShrinkScreen scaled w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);

		return sr;
	}

	/**
	 * Like initShrinkScreen, but the pinned side is rounded down to a multiple of
	 * baseDimension/base. Example: screen 1920x1080, base 800x400, base 2: width round(1920, 400,
	 * down) is 1600, height 800, scales 2.0.
	 */
	private ScaledResolution initShrinkScreenEven(Context context, Display display, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY, int base)
	{
		ScaledResolution sr = new ScaledResolution();
		Point size = new Point();
	    display.getRealSize(size);
	    int swidth = size.x;
		int sheight = size.y;
	    
		if(sheight > swidth) {
			//swap height and width
			int temp = sheight;
			sheight = swidth;
			swidth = temp;
		}
		
		int actualRequestedWidth = m_baseWidth;
		int actualRequestedHeight = m_baseHeight;
		
		do {
			int realwidth = swidth-m_statusBarHeight;
			int realheight = sheight;
			
			float ratioScreen = (float)realwidth/(float)realheight;
			float ratioRequested = (float)actualRequestedWidth/(float)actualRequestedHeight;
	
			if(ratioScreen < ratioRequested) {			//now must adjust width in Offscreen
				sr.m_scaledWidth = round(realwidth, actualRequestedWidth/base, false);
				sr.m_scaledHeight = (int)((1.0f/ratioRequested)*sr.m_scaledWidth);
			} else {									//now must adjust sr.m_scaledHeight in Offscreen
				sr.m_scaledHeight =  round(realheight, actualRequestedHeight/base, false);
				sr.m_scaledWidth = (int)(sr.m_scaledHeight*ratioRequested);
			}
	    
			sr.m_dpi = metrics.densityDpi;
			sr.m_scaleX = (float)sr.m_scaledWidth/(float)m_baseWidth;
			sr.m_scaleY = (float)sr.m_scaledHeight/(float)m_baseHeight;
		} while(false);
    	
		MCSLogger.log(TAG, "initShrinkScreenEven scaled " + base + " w=" + sr.m_scaledWidth + " h=" + sr.m_scaledHeight + " x=" + sr.m_scaleX + " y=" + sr.m_scaleY);

		return sr;
	}
	
	/**
	 * Rounds value up (ceiling) or down (floor) to a multiple of halfMultiple, which must be
	 * positive: round(1080, 200, true) is 1200, round(1080, 200, false) is 1000.
	 */
	private static int round(int value, int halfMultiple, boolean up)
	{
		int result = 0;
		
		if(up) {
			result = ( value + (halfMultiple-1))/halfMultiple;
		} else {
			result = value/halfMultiple;
		}
		
		result = result * halfMultiple;
		
		return result;
	}
	
	public int getDpi()
	{
		return m_scaled.m_dpi;
	}
	
	public ResolutionMode getMode()
	{
		return m_mode;
	}
	
	public float getScaleX()
	{
		return m_scaled.m_scaleX;
	}
	
	public float getScaleY()
	{
		return m_scaled.m_scaleY;
	}
	
	public int getScaledHeight()
	{
		return m_scaled.m_scaledHeight;
	}

	public int getScaledWidth()
	{
		return m_scaled.m_scaledWidth;
	}
	
	/**
	 * True only for RM_ORIGINAL, the one mode that keeps the base size at medium density.
	 */
	public boolean getShouldOverrideConfiguration()
	{
		return m_mode == ResolutionMode.RM_ORIGINAL;
	}
	
	/**
	 * Records mode and base size, reads the bar height, then dispatches on the resolved mode;
	 * calling again replaces the previous result.
	 */
	public boolean init(ResolutionMode mode, int baseWidth, int baseHeight, Context context, DisplayMetrics metrics, int referenceDpiX, int referenceDpiY)
	{
		// Maps RM_DEFAULT to RM_AUTO, so the switch below never sees RM_DEFAULT.
		m_mode = (mode==ResolutionMode.RM_DEFAULT) ? s_defaultOffscreenMode : mode;

		m_baseWidth = baseWidth;
		m_baseHeight = baseHeight;

		final WindowManager   myWindowManager = (WindowManager)   context.getSystemService(Context.WINDOW_SERVICE);
		Display display = myWindowManager.getDefaultDisplay();
	    Resources resources = context.getResources();
		// Looks up the platform dimension by name; an identifier of 0 means it is missing, which
		// leaves the bar height at 0.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0) {
			m_statusBarHeight = resources.getDimensionPixelSize(resourceId);
		} else {
			m_statusBarHeight = 0;
		}
		
		switch (m_mode) {
			case RM_ORIGINAL:
				m_scaled = initOriginal();
				break;
			case RM_AUTO:
				m_scaled = initScaleAuto(metrics, referenceDpiX, referenceDpiY);
				break;
			case RM_GROW_SCREEN:
				m_scaled = initGrowScreen(context, display, metrics, referenceDpiX, referenceDpiY);
				break;
			case RM_SHRINK_SCREEN:
				m_scaled = initShrinkScreen(context, display, metrics, referenceDpiX, referenceDpiY);
				break;
			case RM_GROW_SCREEN_EVEN:
				m_scaled = initGrowScreenEven(context, display, metrics, referenceDpiX, referenceDpiY, 2);
				break;
			case RM_SHRINK_SCREEN_EVEN:
				m_scaled = initShrinkScreenEven(context, display, metrics, referenceDpiX, referenceDpiY, 2);
				break;
			case RM_SCALE_ORIGINAL:
				m_scaled = initScaleOriginal(context, display, metrics, referenceDpiX, referenceDpiY);
				break;
			// Reached by no defined mode after the mapping above; falls back to the unscaled base
			// size.
			default:
				m_scaled = initOriginal();
				break;
		}
		
		// Every branch assigns a newly built result, so this currently returns true.
		return m_scaled != null;
	}
	
	/**
	 * Resets to RM_ORIGINAL with zero base size; the new result has zero size and scale factors
	 * but medium density, keeping the getters usable.
	 */
	public void terminate()
	{
		m_mode = ResolutionMode.RM_ORIGINAL;
		m_baseWidth = 0;
		m_baseHeight = 0;
		
		m_scaled = new ScaledResolution();
		m_scaled.m_dpi = DisplayMetrics.DENSITY_MEDIUM;
	}
}
