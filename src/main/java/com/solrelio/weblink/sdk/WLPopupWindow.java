/*
 * Keeps popup windows inside the offscreen height by watching view hierarchy changes for popups
 * being attached. A hierarchy listener, registered through init and removed through terminate,
 * recognises a popup by class names, finds its PopupWindow and anchor, and hands them to
 * onPopupWindowAdded. That method defers work to the main thread, measures the window, uses
 * determineClipping and calculateClipping against the height from WLOffscreenMode, and applies any
 * trimmed height to the window manager and the popup. WLOffscreenMode must already be initialised,
 * because its scaled height is read without checks.
 */
package com.solrelio.weblink.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.solrelio.mcs.logger.MCSLogger;

import unnamed.PopupWindowUtils;

class WLPopupWindow {
    private static final String TAG = "WLPopupWindow";

    private static final WLPopupWindow instance = new WLPopupWindow();
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    /**
     * Acts only when a child is added to a PopupWindow-named parent whose root is a
     * DecorView-named ViewGroup, and only when both the popup and its anchor are found.
     */
    public final ViewGroup.OnHierarchyChangeListener m_listener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent != null && parent.getClass().getName().startsWith("android.widget.PopupWindow")) {
                View rootView = parent.getRootView();
                if (rootView instanceof ViewGroup && rootView.getClass().getName().contains("DecorView")) {
                    try {
                        PopupWindow popupWindow = PopupWindowUtils.getPopupWindow(rootView);
                        if (popupWindow != null) {
                            View anchorView = PopupWindowUtils.getAnchorView(popupWindow);
                            if (anchorView != null) {
                                WLPopupWindow.this.onPopupWindowAdded((ViewGroup) rootView, popupWindow, anchorView);
                            }
                        }
                    } catch (Exception e) {
                        MCSLogger.log(TAG, "onChildViewAdded:", e);
                    }
                }
            }

        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    };

    public WLPopupWindow() {
    }

    public static WLPopupWindow getInstance() {
        return instance;
    }

    public enum EWindowFix {
        WF_WithinBounds,
        WF_ClipTop,
        WF_ClipBottom
    }

    /**
     * Registration pairs with terminate; both use the same listener object, so removal matches
     * what was added.
     */
    public void init() {
        WLTreeViewObserver.getInstance().registerOnHierarchyChangeListener(m_listener);
    }

    public void terminate() {
        WLTreeViewObserver.getInstance().unregisterOnHierarchyChangeListener(m_listener);
    }

    /**
     * Checks the top edge first, so a window crossing both edges is treated as ClipTop. Example:
     * offscreen height 1080, y 900, height 300: bottom 1200 is at least 1080, giving
     * WF_ClipBottom.
     */
    public EWindowFix determineClipping(WindowManager.LayoutParams layoutParams) {
        WLOffscreenMode offscreenMode = WLOffscreenMode.getInstance();
        int offscreenHeight = offscreenMode.getScaledHeight();
        int windowTop = layoutParams.y;
        int windowBottom = layoutParams.y + layoutParams.height;

        if (windowTop <= 0)
            return EWindowFix.WF_ClipTop;
        else if (windowBottom >= offscreenHeight)
            return EWindowFix.WF_ClipBottom;

        return EWindowFix.WF_WithinBounds;
    }

    /**
     * Returns a copy with a trimmed height and leaves the input unchanged. Example: height 1080, y
     * 900, height 300 gives height 180 for ClipBottom; y -50, height 300 gives y 0, height 250 for
     * ClipTop.
     */
    public WindowManager.LayoutParams calculateClipping(WindowManager.LayoutParams layoutParams, EWindowFix fixWindow) {
        WLOffscreenMode offscreenMode = WLOffscreenMode.getInstance();
        int offscreenHeight = offscreenMode.getScaledHeight();

        switch (fixWindow) {
            case WF_ClipBottom: {
                WindowManager.LayoutParams newLayout = new WindowManager.LayoutParams();
                newLayout.copyFrom(layoutParams);
                newLayout.y = layoutParams.y;
                newLayout.height = offscreenHeight - layoutParams.y;

                return newLayout;
            }
            case WF_ClipTop: {
                WindowManager.LayoutParams newLayout = new WindowManager.LayoutParams();
                newLayout.copyFrom(layoutParams);
                newLayout.y = 0;
                newLayout.height = layoutParams.y + layoutParams.height;

                return newLayout;
            }
            default:
                break;
        }
        // WF_WithinBounds returns the same object that was passed in, not a copy.
        return layoutParams;
    }

    /**
     * The posted task runs later on the main looper, after the hierarchy callback has returned, so
     * the root view can be measured first.
     */
    public void onPopupWindowAdded(final ViewGroup rootView, final PopupWindow popupWindow, final View anchorView) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
                if (layoutParams.height < 0) {
                    // Wrap-content and match-parent are flags, so use the laid-out pixel height.
                    WindowManager.LayoutParams measuredLayout = new WindowManager.LayoutParams();
                    measuredLayout.copyFrom(layoutParams);
                    measuredLayout.height = rootView.getHeight();
                    layoutParams = measuredLayout;
                }
                // Assumes the popup content view sits in a FrameLayout parent; other layout
                // parameter types would fail this cast.
                FrameLayout.LayoutParams containerLayout = (FrameLayout.LayoutParams) popupWindow.getContentView().getLayoutParams();
                EWindowFix fixWindow = determineClipping(layoutParams);
                if (fixWindow != EWindowFix.WF_WithinBounds) {
                    WindowManager.LayoutParams newLayout = calculateClipping(layoutParams, fixWindow);
                    popupWindow.setHeight(newLayout.height);
                    // Turns off the popup's own clipping so the explicit height set here is kept
                    // as computed.
                    popupWindow.setClippingEnabled(false);
                    containerLayout.height = newLayout.height;

                    WindowManager  myWindowManager = (WindowManager) WEBLINK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);

                    // A failed window update is only logged; the popup is still resized below.
                    try {
                        myWindowManager.updateViewLayout(rootView, newLayout);
                    } catch (Exception e) {
                        MCSLogger.log(TAG, "applyFixes: ", e);
                    }

                    // The listener always passes an anchor, but direct callers may pass null,
                    // which updates the popup size without an anchor.
                    if(anchorView != null) {
                        popupWindow.update(anchorView, newLayout.width, newLayout.height);
                    }
                    else {
                        popupWindow.update(newLayout.width, newLayout.height);
                    }
                }
            }
        });
    }
}
