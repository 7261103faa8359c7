/*
 * Static helpers that activities call from their lifecycle callbacks to adapt them to the WEBLINK
 * UI modes. In UI mode 3 an activity gets an off-screen theme, its window is moved with top-left
 * gravity to (4000, 4000) at the WLOffscreenMode scaled size, and its decor view is registered
 * with WLMirrorMode; in mode 1 only mirror-mode resource metrics are set up. Touch events whose
 * coordinates fall in a band of large negative values are routed to WLMirrorMode instead of the
 * activity.
 */
package com.solrelio.weblink.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.solrelio.mcs.logger.MCSLogger;

public final class WLActivityUtils {

	/**
	 * Bound to the looper of the thread that first initializes the class; it is used to defer or
	 * retry window repositioning.
	 */
	private final static Handler m_handler = new Handler();

	/**
	 * Counts logged reposition failures; only the first three failures are logged, because the
	 * counter is never reset.
	 */
	private static int m_repositionErrorCounter = 0;
	/**
	 * Bounds of the band used by processTouchEvent: a coordinate below -400 but above -40000.
	 */
	private static final float XTRANSLATE_LOWER_BOUND = -40000f;
	private static final float XTRANSLATE_UPPER_BOUND = -400f;
	private static final float YTRANSLATE_LOWER_BOUND = -40000f;
	private static final float YTRANSLATE_UPPER_BOUND = -400f;

    private static final String TAG = "WLActivityUtils";
	
	/**
	 * Top-left gravity makes x and y absolute window coordinates, FLAG_LAYOUT_NO_LIMITS allows
	 * placement beyond the screen edges, and FLAG_NOT_TOUCH_MODAL lets touches outside the window
	 * reach windows behind it.
	 */
	@SuppressLint("RtlHardcoded")
    private static void repositionWindow(Activity targetActivity,
			int requestedWidth, int requestedHeight, int x, int y) {
        // UI mode 3 is the off-screen mode
        if(WEBLINK.getInstance().getUiMode() == 3) {
        	
			final View decorView = targetActivity.getWindow().getDecorView();
			final int scaledWidth = WLOffscreenMode.getInstance()
					.getScaledWidth();
			final int scaledHeight = WLOffscreenMode.getInstance()
					.getScaledHeight();
			final WindowManager.LayoutParams currentParams = (WindowManager.LayoutParams) decorView
					.getLayoutParams();

			// The layout params are null until the decor view has been added to the window
			// manager, so the call retries every 100 ms until they exist.
			if (currentParams != null) {
				final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				final int width = requestedWidth;
				final int height = requestedHeight; 
				params.copyFrom(currentParams);
				params.gravity = Gravity.LEFT | Gravity.TOP;
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.x = x;
				params.y = y;

                // A non-positive requested size, such as the -1 passed by the lifecycle hooks,
                // falls back to the WLOffscreenMode scaled size.
                params.width = (width > 0 ? width : scaledWidth);
                params.height = (height > 0 ? height : scaledHeight);

				try {
					targetActivity.getWindowManager().updateViewLayout(
							decorView, params);
				} catch (Exception e) {
					if (m_repositionErrorCounter < 3) {
						MCSLogger.log(MCSLogger.eWarning, TAG,
								"Error repositioning window in Off-screen mode");
						m_repositionErrorCounter++;
					}
				}
			} else {
				m_handler.postDelayed(new Runnable() 
				{
					
					@Override
					public void run() 
					{
	                    repositionWindow(targetActivity, requestedWidth,
	                    		requestedHeight, x, y);						
					}
				}, 100);
			}
		}
	}


	public static boolean processTouchEvent(MotionEvent ev, Activity activity) {
		final float x = ev.getX();
		final float y = ev.getY();
        // Either coordinate must be below -400 and both must be above -40000: (-500, 10) is
        // dispatched to WLMirrorMode, while (10, 10) and (-50000, 10) return false and are left to
        // the activity.
        if ((x < XTRANSLATE_UPPER_BOUND || y < YTRANSLATE_UPPER_BOUND)
                && (x > XTRANSLATE_LOWER_BOUND && y > YTRANSLATE_LOWER_BOUND)) {
            WLMirrorMode.getInstance().dipatchTouchEventOnScreenViews(ev);
            return true;
		}

		return false;
	}


    public static void processOnStart(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnStart:" + activity);
        if (WEBLINK.getInstance().getUiMode() == 3) {
            // Passing 0 for both animations suppresses the activity's transition animation.
            activity.overridePendingTransition(0, 0);
        }
    }
	
	public static void processOnCreate(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnCreate:" + activity);
        
        if (WEBLINK.getInstance().getUiMode() == 3) {
			// Starts from the last stored theme ID; an IWLOffscreenActivity supplies its own ID,
			// which is stored for activities that do not implement the interface.
			int themeID = WLActivityUtils.getOffscreenThemeID();

			if (activity instanceof IWLOffscreenActivity) {
                themeID = ((IWLOffscreenActivity) activity).getTheOffscreenThemeID();
                WLActivityUtils.setOffscreenThemeID(themeID);
			} else {
                MCSLogger.log(MCSLogger.ELogType.eError, "WLActivityUtils","processOnCreate: not offscreen activity."); 
            }

			activity.setTheme(themeID);
			
			WLMirrorMode.getInstance().initOffscreenModeResourceMetrics(activity);
        } 
        // UI mode 1 is the mirroring mode
        else if(WEBLINK.getInstance().getUiMode() == 1)
        {
        	WLMirrorMode.getInstance().initMirrorModeResourceMetrics(activity);        	
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    public static void processOnResume(final Activity targetActivity) {
        MCSLogger.log("WLActivityUtils", "processOnResume:" + targetActivity);

        if (WEBLINK.getInstance().getUiMode() == 3) {
			targetActivity.overridePendingTransition(0, 0);
			m_handler.post(new Runnable() 
			{
				
				@Override
				public void run() 
				{
                    // Posted rather than run inline so that the repositioning happens after the
                    // resume callback has returned.
                    repositionWindow(targetActivity, -1, -1, 4000, 4000);						
				}
			});
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    public static void processOnPause(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnPause:" + activity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    public static void processOnStop(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnStop:" + activity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    public static void processOnDestroy(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnDestroy:" + activity);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onAttachedToWindow()
     */
    public static void processOnAttachedToWindow(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnAttachedToWindow:" + activity);
        if (activity != null) {

            final View decorView = activity.getWindow().getDecorView();
            if (WEBLINK.getInstance().getUiMode() == 3) {
                // In off-screen mode the window is moved at once and its decor view is registered;
                // in every mode WLMirrorMode is told about the attach and an immediate tree update
                // is requested.
                repositionWindow(activity, -1, -1, 4000, 4000);
                WLMirrorMode.getInstance().addOffScreenView(decorView);
			}

			WLMirrorMode.getInstance().onAttachedToWindow(decorView);

			WLTreeViewObserver.getInstance().signalImmediateUpdate(0);
		}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDetachedFromWindow()
     */
    public static void processOnDetachedFromWindow(Activity activity) {
        MCSLogger.log("WLActivityUtils","processOnDetachedFromWindow:" + activity);
        
        if (activity != null) 
        {
            final View decorView = activity.getWindow().getDecorView();
            // Removal is attempted in every UI mode, not only mode 3.
            WLMirrorMode.getInstance().removeOffScreenView(decorView);
        	
            WLMirrorMode.getInstance().onDetachedFromWindow(decorView);
        	
            WLTreeViewObserver.getInstance().signalImmediateUpdate(0);
        }
    }

    @Deprecated
    public static void processOnWindowAttributesChanged(Activity activity) {
        MCSLogger.log("WLActivityUtils", "processOnWindowAttributesChanged:" + activity);
        if (activity != null) {
            // This is called in any mode, but repositionWindow does nothing outside mode 3.
            repositionWindow(activity, -1, -1, 4000, 4000);
        }

        WLTreeViewObserver.getInstance().signalImmediateUpdate(0);
    }

	/**
	 * Shared by all activities; it stays 0 until an IWLOffscreenActivity or a caller sets it.
	 */
	private static int offscreenThemeID;

    public static int getOffscreenThemeID() {
        return offscreenThemeID;
    }

    public static void setOffscreenThemeID(int newOffscreenThemeID) {
        WLActivityUtils.offscreenThemeID = newOffscreenThemeID;
    }

    public static void adjustFontSize(Context context) {
        // Works on a copy of the configuration, so forcing fontScale to 1.0 does not change the
        // object that Resources returned.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Setting scaledDensity equal to density makes sp units render like dp, ignoring the
        // user's font size setting.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }
}
