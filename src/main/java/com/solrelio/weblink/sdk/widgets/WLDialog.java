package com.solrelio.weblink.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrelio.weblink.sdk.WEBLINK;
import com.solrelio.weblink.sdk.WLActivityUtils;
import com.solrelio.weblink.sdk.WLMirrorMode;
import com.solrelio.weblink.sdk.WLPresentation;
import com.solrelio.weblink.sdk.WLTreeViewObserver;
import com.solrelio.weblink.sdk.WLWindowManager;

/**
 * Shows the app's dialogs so that they are projected: while projection runs, a dialog built on the context
 * initDialogContext returns takes the off-screen theme, is placed on the off-screen area (UI mode 3, centred there)
 * and is known to the window manager of WebLink until it goes away. Without projection dialogs show as usual.
 */
public final class WLDialog {
    /** Where off-screen windows are placed (see WLActivityUtils.repositionWindow). */
    private static final int OFFSCREEN_POSITION = 4000;

    private WLDialog() {
    }

    public static Context initDialogContext(Context context) {
        return initDialogContext(context, true);
    }

    /**
     * @param isDialog true for a context that builds a dialog (takes the off-screen theme in UI mode 3)
     * @return the context to build the dialog or popup on
     */
    public static Context initDialogContext(Context context, boolean isDialog) {
        WEBLINK weblink = WEBLINK.getInstance();
        if (!weblink.isProjectionActive() || !isDialog || weblink.getUiMode() != 3) {
            return context;
        }
        int themeID = WLActivityUtils.getOffscreenThemeID();
        return themeID != 0 ? new ContextThemeWrapper(context, themeID) : context;
    }

    public static void showDialog(final Dialog dialog) {
        dialog.show();
        if (!WEBLINK.getInstance().isProjectionActive()) {
            return;
        }
        WLWindowManager.getInstance().onDialogShown(dialog);
        track(dialog, new Runnable() {
            @Override
            public void run() {
                WLWindowManager.getInstance().onDialogDismissed(dialog);
            }
        });
    }

    public static void showDialog(final WLPresentation presentation, final Dialog dialog) {
        dialog.show();
        if (!WEBLINK.getInstance().isProjectionActive()) {
            return;
        }
        WLWindowManager.getInstance().onDialogShown(presentation, dialog);
        track(dialog, new Runnable() {
            @Override
            public void run() {
                WLWindowManager.getInstance().onDialogDismissed(presentation, dialog);
            }
        });
    }

    private static void track(Dialog dialog, final Runnable onGone) {
        final Window window = dialog.getWindow();
        if (window == null) {
            onGone.run();
            return;
        }
        final View decorView = window.getDecorView();
        decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onGone.run();
                WLTreeViewObserver.getInstance().signalImmediateUpdate(0);
            }
        });
        if (WEBLINK.getInstance().getUiMode() == 3) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(window.getAttributes());
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    params.x = OFFSCREEN_POSITION + Math.max(0, (WLMirrorMode.getInstance().getWidth() - decorView.getWidth()) / 2);
                    params.y = OFFSCREEN_POSITION + Math.max(0, (WLMirrorMode.getInstance().getHeight() - decorView.getHeight()) / 2);
                    window.setAttributes(params);
                }
            });
        }
        WLTreeViewObserver.getInstance().signalImmediateUpdate(0);
    }
}
