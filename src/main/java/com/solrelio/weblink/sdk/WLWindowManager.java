/*
 * Keeps a record of the root views of windows shown by activities, presentations and dialogs,
 * grouped by the id of the display each one appears on. Each lifecycle callback resolves a display
 * id and a root view from its component, then adds or removes that view in one shared map while
 * holding the instance lock. Callers read the record through getRootViews, which returns a fresh
 * copy of one display's views, or of all displays' views when passed -1. The single instance is
 * obtained through getInstance.
 */
package com.solrelio.weblink.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WLWindowManager {

    /**
     * Created lazily on the first getInstance call and returned on every later call.
     */
    private static WLWindowManager s_Instance;
    /**
     * Maps a display id to the root views shown on it. Views whose display cannot be resolved are
     * filed under -1. A list, once created, is never removed from the map.
     */
    private Map<Integer, ArrayList<View>> m_rootViews = new HashMap<Integer, ArrayList<View>>();

    private WLWindowManager() {

    }

    /**
     * The list for displayId is created even when rootView is null. A view already present is not
     * added again, so repeated attach calls for the same window store it once.
     */
    private synchronized void addRootView(int displayId, View rootView) {
        if (!m_rootViews.containsKey(displayId)) {
            m_rootViews.put(displayId, new ArrayList<View>());
        }
        ArrayList<View> rootViews = m_rootViews.get(displayId);
        if (rootView != null && !rootViews.contains(rootView)) {
            rootViews.add(rootView);
        }
    }

    /**
     * Returns -1 for null, for an unsupported type, or when no display can be found.
     */
    private int getDisplayID(Object component) {
        if (component == null) {
            return -1;
        }

        int displayId = -1;
        if (component instanceof Activity) {
            WindowManager windowMgr = ((Activity)component).getWindowManager();
            if (windowMgr != null) {
                Display display = windowMgr.getDefaultDisplay();
                if (display != null) {
                    displayId = display.getDisplayId();
                }
            }
        }
        else if (component instanceof  Presentation) {
            Display display = ((Presentation)component).getDisplay();
            if (display != null) {
                displayId = display.getDisplayId();
            }
        }
        else if (component instanceof  WLPresentation) {
            WLDisplay wlDisplay = ((WLPresentation)component).getDisplay();
            if (wlDisplay != null) {
                displayId = wlDisplay.getDisplayId();
            }
        }
        else if (component instanceof Dialog) {
            Dialog dlg = (Dialog)component;
            Activity activity = dlg.getOwnerActivity();
            if (activity != null) {
                displayId = getDisplayID(activity);
            }
            else {
                Context context = dlg.getContext();
                if (context instanceof Activity) {
                    activity = (Activity)context;
                }
                // Only reached when the context is not an Activity. If the window lookup also
                // fails, the call below receives null and yields -1.
                if (activity == null) {
                    Window wnd = dlg.getWindow();
                    if (wnd != null) {
                        WindowManager windowMgr = wnd.getWindowManager();
                        if (windowMgr != null) {
                            Display display = windowMgr.getDefaultDisplay();
                            if (display != null) {
                                return display.getDisplayId();
                            }
                        }
                    }
                }
                displayId = getDisplayID(activity);
            }
        }

        return displayId;
    }

    /**
     * Not synchronized, unlike the methods that touch the map.
     */
    public static WLWindowManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new WLWindowManager();
        }
        return s_Instance;
    }

    private View getRootView(Object component) {
        if (component == null) {
            return null;
        }
        View rootView = null;
        if (component instanceof Activity) {
            rootView = getRootViewFromWindow(((Activity)component).getWindow());
        }
        else if (component instanceof  Presentation) {
            rootView = getRootViewFromWindow(((Presentation)component).getWindow());
        }
        else if (component instanceof  Dialog) {
            rootView = getRootViewFromWindow(((Dialog)component).getWindow());
        }
        else if (component instanceof  WLPresentation) {
            rootView = getRootViewFromWindow(((WLPresentation)component).getWindow());
        }
        return rootView;
    }

    /**
     * Uses the decor view's root view when there is one, and otherwise the decor view itself.
     * Returns null when the window is null.
     */
    private View getRootViewFromWindow(Window window) {
        View rootView = null;
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                rootView = decorView.getRootView();
                if (rootView == null) {
                    rootView = decorView;
                }
            }
        }
        return rootView;
    }

    /**
     * An unknown display id or a null view leaves the map unchanged. An emptied list stays in the
     * map.
     */
    private synchronized void removeRootView(int displayId, View rootView) {
        if (rootView != null) {
            ArrayList<View> rootViews = m_rootViews.get(displayId);
            if (rootViews != null) {
                rootViews.remove(rootView);
            }
        }
    }

    /**
     * Copies into a new list, so callers can change the result without touching the map. For
     * example, with view A on display 0 and view B on display 1, passing -1 returns A and B in
     * HashMap iteration order.
     */
    public synchronized ArrayList<View> getRootViews(int displayId) {
        ArrayList<View> rootViews = new ArrayList<View>();
        // -1 collects the root views of all displays
        if (displayId == -1) {
            for(Map.Entry<Integer, ArrayList<View>> entry : m_rootViews.entrySet()) {
                rootViews.addAll(entry.getValue());
            }
        }
        else {
            if (m_rootViews.containsKey(displayId)) {
                rootViews.addAll(m_rootViews.get(displayId));
            }
        }
        return rootViews;
    }

    public void onActivityAttached(Activity activity) {
        addRootView(getDisplayID(activity), getRootView(activity));
    }

    /**
     * Both created and started add the view. The duplicate check keeps the second call from
     * storing it twice.
     */
    public void onActivityCreated(Activity activity) {
        onActivityAttached(activity);
    }

    public void onActivityDetached(Activity activity) {
        removeRootView(getDisplayID(activity), getRootView(activity));
    }

    /**
     * Paused and stopped both remove the view. A paused activity is therefore absent from
     * getRootViews until a later attach, create or start call adds it back.
     */
    public void onActivityPaused(Activity activity) {
        onActivityDetached(activity);
    }

    public void onActivityStarted(Activity activity) {
        onActivityAttached(activity);
    }

    public void onActivityStopped(Activity activity) {
        onActivityDetached(activity);
    }

    /**
     * The display id comes from the presentation, not the dialog, so the dialog's view is filed
     * under the presentation's display.
     */
    public void onDialogDismissed(WLPresentation presentation, Dialog dialog) {
        removeRootView(getDisplayID(presentation), getRootView(dialog));
    }

    public void onDialogShown(WLPresentation presentation, Dialog dialog) {
        addRootView(getDisplayID(presentation), getRootView(dialog));
    }

    public void onPresentationAttached(Presentation presentation) {
        addRootView(getDisplayID(presentation), getRootView(presentation));
    }

    public void onPresentationDetached(Presentation presentation) {
        removeRootView(getDisplayID(presentation), getRootView(presentation));
    }

    public void onDialogDismissed(Dialog dialog) {
        if (dialog != null) {
            removeRootView(getDisplayID(dialog), getRootView(dialog));
        }
    }

    public void onDialogShown(Dialog dialog) {
        // A null dialog resolves to display -1 with no view, so only an empty list under -1 is
        // created.
        addRootView(getDisplayID(dialog), getRootView(dialog));
    }
}
