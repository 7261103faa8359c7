package com.solrelio.weblink.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the projected picture: the windows rendered off-screen (UI mode 3) or mirrored (mode 1), the size of the
 * projected screen, the display metrics projected activities take, the text field that the head unit's keyboard
 * writes into, and the routing of touches that don't belong to an off-screen window back to the phone's screen.
 */
public final class WLMirrorMode {
    private static final WLMirrorMode s_instance = new WLMirrorMode();

    public boolean m_enableTextureViewDoubleBuffer = false;
    public boolean m_enableHardwareCanvas = false;
    public boolean m_enableTextureViewStaticBitmap = false;

    private final List<View> m_offscreenViews = new ArrayList<View>();
    private final List<View> m_attachedViews = new ArrayList<View>();
    private EditText m_editTextField;

    private WLMirrorMode() {
    }

    public static WLMirrorMode getInstance() {
        return s_instance;
    }

    /**
     * Width of the projected screen in pixels.
     */
    public int getWidth() {
        if (WEBLINK.getInstance().getUiMode() == 3) {
            return WLOffscreenMode.getInstance().getScaledWidth();
        }
        return WEBLINK.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the projected screen in pixels.
     */
    public int getHeight() {
        if (WEBLINK.getInstance().getUiMode() == 3) {
            return WLOffscreenMode.getInstance().getScaledHeight();
        }
        return WEBLINK.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * An off-screen activity lays out at the projected screen's size and density.
     */
    public void initOffscreenModeResourceMetrics(Activity activity) {
        WLOffscreenMode offscreenMode = WLOffscreenMode.getInstance();
        if (offscreenMode.getShouldOverrideConfiguration()) {
            return;
        }
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration(resources.getConfiguration());
        int dpi = offscreenMode.getDpi();
        metrics.densityDpi = dpi;
        metrics.density = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        metrics.scaledDensity = metrics.density * configuration.fontScale;
        metrics.widthPixels = offscreenMode.getScaledWidth();
        metrics.heightPixels = offscreenMode.getScaledHeight();
        configuration.densityDpi = dpi;
        configuration.screenWidthDp = (int) (metrics.widthPixels / metrics.density);
        configuration.screenHeightDp = (int) (metrics.heightPixels / metrics.density);
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * A mirrored activity keeps the phone's own metrics, with the font scale WebLink uses.
     */
    public void initMirrorModeResourceMetrics(Activity activity) {
        WLActivityUtils.adjustFontSize(activity);
    }

    public void addOffScreenView(View view) {
        synchronized (m_offscreenViews) {
            if (view != null && !m_offscreenViews.contains(view)) {
                m_offscreenViews.add(view);
            }
        }
    }

    public void removeOffScreenView(View view) {
        synchronized (m_offscreenViews) {
            m_offscreenViews.remove(view);
        }
    }

    public void onAttachedToWindow(View view) {
        synchronized (m_attachedViews) {
            if (view != null && !m_attachedViews.contains(view)) {
                m_attachedViews.add(view);
            }
        }
    }

    public void onDetachedFromWindow(View view) {
        synchronized (m_attachedViews) {
            m_attachedViews.remove(view);
        }
        if (m_editTextField != null && m_editTextField.getRootView() == view) {
            m_editTextField = null;
        }
    }

    /**
     * The text field that text typed on the head unit goes into (null: none).
     */
    public void setEditTextField(EditText editText) {
        m_editTextField = editText;
    }

    public EditText getEditTextField() {
        return m_editTextField;
    }

    /**
     * Interaction with a projected window keeps the auto-dimmer from dimming it.
     */
    public void dimmerManualFlagWindow(Window window) {
        com.solrelio.weblink.utils.WLActivityUtils.getInstance().dimmerManualFlagWindow(window);
    }

    /**
     * A touch that reached an off-screen window at a point outside it (negative coordinates) was meant for the
     * phone's screen: it is moved by the window's position and given to the topmost on-screen window there.
     */
    public void dipatchTouchEventOnScreenViews(MotionEvent event) {
        List<View> offscreen;
        synchronized (m_offscreenViews) {
            offscreen = new ArrayList<View>(m_offscreenViews);
        }
        if (offscreen.isEmpty()) {
            return;
        }
        int[] source = new int[2];
        offscreen.get(offscreen.size() - 1).getLocationOnScreen(source);
        List<View> rootViews = WLTreeViewObserver.getAllRootViews();
        for (int i = rootViews.size() - 1; i >= 0; i--) {
            View target = rootViews.get(i);
            if (offscreen.contains(target) || !target.isShown()) {
                continue;
            }
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            MotionEvent copy = MotionEvent.obtain(event);
            copy.offsetLocation(source[0] - location[0], source[1] - location[1]);
            target.dispatchTouchEvent(copy);
            copy.recycle();
            return;
        }
    }
}
