package com.solrelio.weblink.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the app's window root views (activities, dialogs, popups): lists them per display, and on an update tells the
 * registered hierarchy listeners about each root view that appeared or went away (as the root's children being
 * added or removed).
 */
public final class WLTreeViewObserver {
    private static final WLTreeViewObserver s_instance = new WLTreeViewObserver();

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final List<ViewGroup.OnHierarchyChangeListener> m_listeners = new ArrayList<ViewGroup.OnHierarchyChangeListener>();
    private List<View> m_knownRootViews = new ArrayList<View>();
    private final Runnable m_update = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private WLTreeViewObserver() {
    }

    public static WLTreeViewObserver getInstance() {
        return s_instance;
    }

    /**
     * The window root views of the process on the given display (-1: all displays), oldest first, less the windows
     * of activities that are not projected (INonWLActivity).
     */
    public ArrayList<View> getRootViews(int displayId) {
        ArrayList<View> result = new ArrayList<View>();
        for (View view : getAllRootViews()) {
            Display display = view.getDisplay();
            if (displayId == -1 || (display != null && display.getDisplayId() == displayId)) {
                result.add(view);
            }
        }
        WLAppLifecycleTracker tracker = WEBLINK.getInstance().getLifecycleTracker();
        if (tracker != null) {
            tracker.removeNonWLActivities(result);
        }
        return result;
    }

    /**
     * Runs an update of the observed root views after delayMs (0: as soon as the main thread is free).
     */
    public void signalImmediateUpdate(int delayMs) {
        m_handler.removeCallbacks(m_update);
        m_handler.postDelayed(m_update, delayMs);
    }

    public void registerOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        synchronized (m_listeners) {
            if (listener != null && !m_listeners.contains(listener)) {
                m_listeners.add(listener);
            }
        }
    }

    public void unregisterOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        synchronized (m_listeners) {
            m_listeners.remove(listener);
        }
    }

    private void update() {
        List<View> current = getAllRootViews();
        List<View> added = new ArrayList<View>(current);
        added.removeAll(m_knownRootViews);
        List<View> removed = new ArrayList<View>(m_knownRootViews);
        removed.removeAll(current);
        m_knownRootViews = current;

        List<ViewGroup.OnHierarchyChangeListener> listeners;
        synchronized (m_listeners) {
            listeners = new ArrayList<ViewGroup.OnHierarchyChangeListener>(m_listeners);
        }
        for (ViewGroup.OnHierarchyChangeListener listener : listeners) {
            for (View root : removed) {
                if (root instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) root;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        listener.onChildViewRemoved(group, group.getChildAt(i));
                    }
                }
            }
            for (View root : added) {
                if (root instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) root;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        listener.onChildViewAdded(group, group.getChildAt(i));
                    }
                }
            }
        }
    }

    /**
     * All window root views of the process, from the framework's window manager (WindowManagerGlobal.mViews).
     */
    @SuppressWarnings("unchecked")
    static List<View> getAllRootViews() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Object views = viewsField.get(global);
            if (views instanceof List) {
                return new ArrayList<View>((List<View>) views);
            }
        } catch (Exception e) {
            // the framework keeps the list elsewhere: fall back to the windows WebLink tracks itself
        }
        return new ArrayList<View>(WLWindowManager.getInstance().getRootViews(-1));
    }
}
