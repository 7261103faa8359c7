/*
 * Tracks every activity in the application through Application.ActivityLifecycleCallbacks and,
 * while a WEBLINK projection is active, passes lifecycle and window events of offscreen activities
 * to WLActivityUtils and WLWindowManager. On creation, each activity gets an ActivityItem that
 * replaces the window's Window.Callback with a forwarding wrapper, so touch and attach/detach
 * events pass through the item before they reach the original callback. Items are held in three
 * places: a map keyed by activity, a map keyed by decor view, and an ordered list whose last entry
 * is the most recently created activity. The *Processed flags record whether a lifecycle step was
 * handed to projection handling. For uiMode 3, onProjectionStarted and onProjectionStopped walk
 * the list to recreate offscreen activities, toggle keep-screen-on and swap the requested
 * orientation. Each resume schedules a delayed activation request, and any later pause or resume
 * cancels it.
 */
package com.solrelio.weblink.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.solrelio.mcs.logger.MCSLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

class WLAppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final int LOCKSCREEN_ORIENTATION = 1;
    private static final String TAG = "WLAppLifecycleTracker";

    /**
     * Weak keys let an activity's entry be collected without explicit removal. onActivityDestroyed
     * also removes the entry.
     */
    private final WeakHashMap<Activity, ActivityItem> m_activityMap = new WeakHashMap<>();
    /**
     * Maps a window's root view back to its item so removeNonWLActivities can classify views. The
     * keys are weak like those of m_activityMap, and onActivityDestroyed removes the entry
     * explicitly.
     */
    private final WeakHashMap<View, ActivityItem> m_decorViewMap = new WeakHashMap<>();
    /**
     * Creation order. onActivityCreated appends each item and moves an existing item to the end,
     * so the last element is the most recently created activity; onProjectionStarted forces that
     * one to portrait.
     */
    private final List<ActivityItem> m_activities = new ArrayList<>();
    /**
     * Incremented on every resume and decremented on a pause, never below zero. When it drops to
     * zero, no activity is left resumed and the keyboard is hidden.
     */
    private int m_numStarted = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the tracker, so
     * that thread must have a looper. m_activation runs there.
     */
    private final Handler m_handler = new Handler();
    /**
     * Posted 100 ms after each resume and removed on every pause and resume, so the activation
     * request fires only once the app has stayed resumed for 100 ms. Example: resume A at t=0
     * posts for t=100, pause A at t=30 removes it, and resume B at t=40 posts for t=140, giving
     * one request.
     */
    private Runnable m_activation = new Runnable() {
        @Override
        public void run() {
            WEBLINK.getInstanceInternal().requestActivation();
        }
    };

    public WLAppLifecycleTracker() {
    }

    /**
     * Returns the resume count kept by onActivityResumed and onActivityPaused.
     */
    public int getNumStarted() {
        return m_numStarted;
    }

    /**
     * Per-activity state. The final fields are fixed at construction. Each m_is* flag mirrors the
     * last matching lifecycle or window event, and its *Processed partner is true when that event
     * was handed to projection handling and false when it was skipped.
     */
    public static class ActivityItem {
        /**
         * Weak, so the item never keeps a destroyed activity alive; every use of get() must allow
         * for null.
         */
        public final WeakReference<Activity> m_activity;
        public final boolean m_isNonWLActivity;
        public final boolean m_isOffscreenActivity;
        /**
         * Captured before the window's callback is replaced so m_callback can delegate to it. It
         * may be null, which is why every forward checks it first.
         */
        public final Window.Callback m_origCallback;

        /**
         * True only when this tracker added FLAG_KEEP_SCREEN_ON because the flag was absent, so a
         * later clear never removes a flag the activity set itself.
         */
        public boolean m_applyAlwaysOn = false;
        public boolean m_isAttached;
        public boolean m_isStarted;
        public boolean m_isResumed;
        public boolean m_isCreated;

        public boolean m_isAttachedProcessed;
        public boolean m_isStartedProcessed;
        public boolean m_isResumedProcessed;
        public boolean m_isCreateProcessed;

        /**
         * The activity's own orientation request, saved before portrait is forced, so that
         * onProjectionStopped can restore it.
         */
        public int m_requestedOrientation;

        public Timer m_timer;
        public Dialog m_lockScreen;

        /**
         * Installing m_callback here places it in front of the window's previous callback, so all
         * window events for this activity pass through the item from creation onward.
         */
        public ActivityItem(Activity activity) {
            m_activity = new WeakReference<>(activity);
            // Marker interfaces decide the item's role once; an activity cannot change class
            // later, so these flags never go stale.
            m_isNonWLActivity = activity instanceof INonWLActivity;
            m_isOffscreenActivity = activity instanceof IWLOffscreenActivity;
            m_origCallback = activity.getWindow().getCallback();
            activity.getWindow().setCallback(m_callback);
        }

        private View createDefaultLockScreenView() {
            final Context context = WEBLINK.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.offscreen_lockscreen, null);
        }

        /**
         * TimerTask runs on the Timer's own thread, which is why postInvalidate is used rather
         * than invalidate. The first redraw comes after 500 ms, then one every 200 ms, until
         * onActivityPaused stops the timer or the activity is collected.
         */
        public void startTimer() {
            m_timer = new Timer();
            m_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = m_activity.get();
                    if (activity != null) {
                        activity.getWindow().getDecorView().postInvalidate();
                    } else {
                        // Once the activity is gone the task stops its own timer; cancel from
                        // inside a running task lets that run finish and prevents further runs.
                        stopTimer();
                    }
                }
            }, 500, 200);
        }

        /**
         * Setting m_timer to null after cancel lets a later call do nothing.
         */
        public void stopTimer() {
            if (m_timer != null) {
                m_timer.cancel();
                m_timer = null;
            }
        }

        public void createLockscreenPopup() {
        }

        private void showLockScreen(final Activity activity, final View view) {
            m_lockScreen = new Dialog(activity, R.style.LockScreenDialog);
            m_lockScreen.setContentView(view);
            m_lockScreen.setCancelable(false);
            m_lockScreen.setCanceledOnTouchOutside(false);
            Window window = m_lockScreen.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            final Window.Callback callback = window.getCallback();
            Window.Callback wrapper = new Window.Callback() {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchKeyEvent(event);
                }

                @Override
                public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchKeyShortcutEvent(event);
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchTouchEvent(event);
                }

                @Override
                public boolean dispatchTrackballEvent(MotionEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchTrackballEvent(event);
                }

                @Override
                public boolean dispatchGenericMotionEvent(MotionEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchGenericMotionEvent(event);
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                    WLMirrorMode.getInstance().dimmerManualFlagWindow(window);
                    return callback.dispatchPopulateAccessibilityEvent(event);
                }

                @Override
                public View onCreatePanelView(int featureId) {
                    return callback.onCreatePanelView(featureId);
                }

                @Override
                public boolean onCreatePanelMenu(int featureId, Menu menu) {
                    return callback.onCreatePanelMenu(featureId, menu);
                }

                @Override
                public boolean onPreparePanel(int featureId, View v, Menu menu) {
                    return callback.onPreparePanel(featureId, v, menu);
                }

                @Override
                public boolean onMenuOpened(int featureId, Menu menu) {
                    return callback.onMenuOpened(featureId, menu);
                }

                @Override
                public boolean onMenuItemSelected(int featureId, MenuItem item) {
                    return callback.onMenuItemSelected(featureId, item);
                }

                @Override
                public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                    callback.onWindowAttributesChanged(attrs);
                }

                @Override
                public void onContentChanged() {
                    callback.onContentChanged();
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    callback.onWindowFocusChanged(hasFocus);
                }

                @Override
                public void onAttachedToWindow() {
                    callback.onAttachedToWindow();
                }

                @Override
                public void onDetachedFromWindow() {
                    callback.onDetachedFromWindow();
                }

                @Override
                public void onPanelClosed(int featureId, Menu menu) {
                    callback.onPanelClosed(featureId, menu);
                }

                @Override
                public boolean onSearchRequested() {
                    return callback.onSearchRequested();
                }

                @Override
                public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                    return null;
                }

                @Override
                public void onActionModeStarted(ActionMode mode) {
                }

                @Override
                public void onActionModeFinished(ActionMode mode) {
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public boolean onSearchRequested(SearchEvent searchEvent) {
                    return callback.onSearchRequested(searchEvent);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                    return null;
                }
            };
            window.setCallback(wrapper);

            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !m_lockScreen.isShowing()) {
                m_lockScreen.show();
            }
        }

        public void destroyLockscreenPopup() {
        }

        /**
         * Forwarding wrapper installed on the activity window. Boolean dispatches return false,
         * meaning unhandled, when there is no original callback, and methods returning objects
         * return null.
         */
        private final Window.Callback m_callback = new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return m_origCallback != null && m_origCallback.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return m_origCallback != null && m_origCallback.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // During projection, WLActivityUtils gets the first chance at every touch. If it
                // returns true, the event is consumed and the activity's own callback never sees
                // it; the activity reference may already be null here.
                if (WEBLINK.getInstance().isProjectionActive()) {
                    if (WLActivityUtils.processTouchEvent(event, m_activity.get())) {
                        return true;
                    }
                }
                return m_origCallback != null && m_origCallback.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return m_origCallback != null && m_origCallback.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return m_origCallback != null && m_origCallback.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return m_origCallback != null && m_origCallback.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return m_origCallback != null ? m_origCallback.onCreatePanelView(featureId) : null;
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return m_origCallback != null && m_origCallback.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return m_origCallback != null && m_origCallback.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return m_origCallback != null && m_origCallback.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return m_origCallback != null && m_origCallback.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                if (m_origCallback != null) {
                    m_origCallback.onWindowAttributesChanged(attrs);
                }
            }

            @Override
            public void onContentChanged() {
                if (m_origCallback != null) {
                    m_origCallback.onContentChanged();
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (m_origCallback != null) {
                    m_origCallback.onWindowFocusChanged(hasFocus);
                }
            }

            @Override
            public void onAttachedToWindow() {
                MCSLogger.log(TAG, "activity[" + m_activity.get() + "] onAttachedToWindow: ");
                // Recorded regardless of projection state, so onProjectionStarted can tell whether
                // the window is already attached before scheduling its delayed step.
                m_isAttached = true;

                // Attach is handled only for offscreen activities during projection. Otherwise the
                // flag stays false, which lets onProjectionStarted replay the attach once
                // projection begins.
                if (WEBLINK.getInstance().isProjectionActive() && m_isOffscreenActivity) {
                    m_isAttachedProcessed = true;
                    WLActivityUtils.processOnAttachedToWindow(m_activity.get());
                } else {
                    m_isAttachedProcessed = false;
                }

                // Projection handling runs before the original callback sees the attach.
                if (m_origCallback != null) {
                    m_origCallback.onAttachedToWindow();
                }
            }

            @Override
            public void onDetachedFromWindow() {
                MCSLogger.log(TAG, "activity[" + m_activity.get() + "] onDetachedFromWindow: ");
                m_isAttached = false;

                // Detach handling checks only that the activity is offscreen, not projection
                // state. WLActivityUtils runs before WLWindowManager is told the activity
                // detached.
                if (m_isOffscreenActivity) {
                    m_isAttachedProcessed = true;
                    WLActivityUtils.processOnDetachedFromWindow(m_activity.get());
                    WLWindowManager.getInstance().onActivityDetached(m_activity.get());
                } else {
                    m_isAttachedProcessed = false;
                }

                if (m_origCallback != null) {
                    m_origCallback.onDetachedFromWindow();
                }
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                if (m_origCallback != null) {
                    m_origCallback.onPanelClosed(featureId, menu);
                }
            }

            @Override
            public boolean onSearchRequested() {
                return m_origCallback != null && m_origCallback.onSearchRequested();
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return m_origCallback != null ? m_origCallback.onWindowStartingActionMode(callback) : null;
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                if (m_origCallback != null) {
                    m_origCallback.onActionModeStarted(mode);
                }
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                if (m_origCallback != null) {
                    m_origCallback.onActionModeFinished(mode);
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return m_origCallback != null && m_origCallback.onSearchRequested(searchEvent);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return m_origCallback != null ? m_origCallback.onWindowStartingActionMode(callback, type) : null;
            }
        };
    }

    // Activity lifecycle callbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MCSLogger.log(TAG, "onActivityCreated: " + activity);

        // getDecorView returns the window's decor, creating it if it does not exist yet, so the
        // decor-view key is available from the first callback.
        View decorView = activity.getWindow().getDecorView();

        // If this same Activity instance already has an item, the existing item and its installed
        // callback wrapper are kept and only moved to the end of the list, so no duplicate entry
        // or second wrapper is created.
        ActivityItem item = m_activityMap.get(activity);
        if (item == null) {
            item = new ActivityItem(activity);
            m_activityMap.put(activity, item);
            m_decorViewMap.put(decorView, item);
        } else {
            MCSLogger.log(TAG, "onActivityStarted - reusing item");
            m_activities.remove(item);
        }

        m_activities.add(item);

        // Saved on every creation, before any forcing below, as the value onProjectionStopped
        // restores.
        item.m_requestedOrientation = activity.getRequestedOrientation();
        item.m_isCreated = true;

        // When projection is already active at creation, the activity is handled immediately.
        // Otherwise m_isCreateProcessed stays false and only onProjectionStarted can bring it into
        // projection later.
        if (WEBLINK.getInstance().isProjectionActive()) {
            WLWindowManager.getInstance().onActivityCreated(activity);
            item.m_isCreateProcessed = true;
            WLActivityUtils.adjustFontSize(activity);
            if (item.m_isOffscreenActivity) {
                WLActivityUtils.processOnCreate(activity);
            }
            int uiMode = WEBLINK.getInstance().getUiMode();
            // For uiMode 3, offscreen activities are forced to portrait; the orientation saved
            // just above lets onProjectionStopped undo this.
            if (item.m_isOffscreenActivity && uiMode == 3) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                item.createLockscreenPopup();
            }
            // Example: flag absent, so m_applyAlwaysOn becomes true and the flag is added, and
            // later passes skip this block because it is true. Flag already present, so
            // m_applyAlwaysOn stays false, adding it changes nothing, and no later clear touches
            // it.
            if (!item.m_applyAlwaysOn && (uiMode == 3 || uiMode == 1)) {
                item.m_applyAlwaysOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            item.m_isCreateProcessed = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MCSLogger.log(TAG, "onActivityDestroyed: " + activity);
        // The item is removed from all three collections whether or not projection is active. Only
        // the projection-time cleanup, including clearing a keep-screen-on flag this tracker
        // added, depends on projection state.
        ActivityItem item = m_activityMap.get(activity);
        if (item != null) {
            item.m_isCreated = false;
            if (WEBLINK.getInstance().isProjectionActive()) {
                item.m_isCreateProcessed = true;
                if (item.m_isOffscreenActivity) {
                    item.destroyLockscreenPopup();
                    WLActivityUtils.processOnDestroy(activity);
                }
                if (item.m_applyAlwaysOn) {
                    item.m_applyAlwaysOn = false;
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                item.m_isCreateProcessed = false;
            }
            m_activities.remove(item);
            m_activityMap.remove(activity);
            // The decor view looked up here is the same window root that was used as the key in
            // onActivityCreated.
            m_decorViewMap.remove(activity.getWindow().getDecorView());
        } else {
            MCSLogger.log(TAG, "onActivityDestroyed - no item");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cancelled first, so a pause within 100 ms of a resume never triggers activation.
        m_handler.removeCallbacks(m_activation);

        MCSLogger.log(TAG, "onActivityPaused: " + activity);
        ActivityItem item = m_activityMap.get(activity);
        if (item != null) {
            item.m_isResumed = false;
            // WLWindowManager is told of every tracked pause, offscreen or not, regardless of
            // projection state.
            WLWindowManager.getInstance().onActivityPaused(activity);
            if (WEBLINK.getInstance().isProjectionActive() && item.m_isOffscreenActivity) {
                item.m_isResumedProcessed = true;
                WLActivityUtils.processOnPause(activity);
            } else {
                item.m_isResumedProcessed = false;
            }
            // No redraws are posted while the activity is paused; onActivityResumed starts a fresh
            // timer.
            item.stopTimer();
        } else {
            MCSLogger.log(TAG, "onActivityPaused - no item");
        }

        // The guard keeps the count at zero when a pause arrives without a counted resume, for
        // example for an activity already resumed before the tracker was registered. In that case
        // nothing is decremented and the keyboard is not hidden.
        if (m_numStarted > 0) {
            --m_numStarted;
            if (m_numStarted == 0) {
                // App has moved to background
                // Hide keyboard
                WEBLINK.getInstance().hideKeyboard();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MCSLogger.log(TAG, "onActivityResumed: " + activity);
        ActivityItem item = m_activityMap.get(activity);
        if (item != null) {
            item.m_isResumed = true;

            if (WEBLINK.getInstance().isProjectionActive() && item.m_isOffscreenActivity) {
                item.m_isResumedProcessed = true;
                WLActivityUtils.processOnResume(activity);
            } else {
                item.m_isResumedProcessed = false;
            }
            // Paired with stopTimer in onActivityPaused.
            item.startTimer();
        } else {
            MCSLogger.log(TAG, "onActivityResumed - no item");
        }

        // Counted even when no item exists, so the count matches the pauses that onActivityPaused
        // decrements.
        ++m_numStarted;

        m_handler.removeCallbacks(m_activation);
        // Removing before posting keeps at most one activation pending, always timed from the
        // latest resume.
        m_handler.postDelayed(m_activation, 100);

        WEBLINK.getInstance().resetMemoryLevel();

    }

    @Override
    public void onActivityStarted(Activity activity) {
        MCSLogger.log(TAG, "onActivityStarted: " + activity);

        ActivityItem item = m_activityMap.get(activity);
        if (item != null) {
            item.m_isStarted = true;
            // Like pause and stop, starts are reported to WLWindowManager for every tracked
            // activity, regardless of projection state.
            WLWindowManager.getInstance().onActivityStarted(activity);
            if (WEBLINK.getInstance().isProjectionActive() && item.m_isOffscreenActivity) {
                item.m_isStartedProcessed = true;
                WLActivityUtils.processOnStart(activity);
            } else {
                item.m_isStartedProcessed = false;
            }
        } else {
            MCSLogger.log(TAG, "onActivityStarted - no item");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MCSLogger.log(TAG, "onActivityStopped: " + activity);

        ActivityItem item = m_activityMap.get(activity);
        if (item != null) {
            item.m_isStarted = false;
            // Reported for every tracked activity; only offscreen activities during projection go
            // through WLActivityUtils.
            WLWindowManager.getInstance().onActivityStopped(activity);
            if (WEBLINK.getInstance().isProjectionActive() && item.m_isOffscreenActivity) {
                item.m_isStartedProcessed = true;
                WLActivityUtils.processOnStop(activity);
            } else {
                item.m_isStartedProcessed = false;
            }
        } else {
            MCSLogger.log(TAG, "onActivityStopped - no item");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // Called when projection session has activated
    public void onProjectionStarted(int uiMode) {
        // Only uiMode 3 does anything here, so for uiMode 1 keep-screen-on is applied only to
        // activities created while projection is active.
        if (uiMode == 3) {
            WLPopupWindow.getInstance().init();
            // Walks items in creation order and skips entries whose activity has already been
            // collected.
            ListIterator<ActivityItem> itr = m_activities.listIterator();
            while (itr.hasNext()) {
                ActivityItem item = itr.next();
                Activity activity = item.m_activity.get();
                if (activity == null) {
                    continue;
                }

                if (item.m_isOffscreenActivity) {
                    if (!activity.isFinishing()) {
                        // recreate returns before the new instance exists. The attach replay below
                        // therefore runs on the current instance, and only when its attach was not
                        // handled at attach time, so it runs once per item.
                        activity.recreate();
                        if (!item.m_isAttachedProcessed) {
                            item.m_isAttachedProcessed = true;
                            WLActivityUtils.processOnAttachedToWindow(activity);
                            WLWindowManager.getInstance().onActivityAttached(activity);
                        }
                    } else {
                        MCSLogger.log(TAG, "onProjectionStarted: " + activity + " is finishing.");
                    }
                }
                // uiMode is always 3 inside this branch, so the condition reduces to
                // !m_applyAlwaysOn.
                if (!item.m_applyAlwaysOn && (uiMode == 3 || uiMode == 1)) {
                    item.m_applyAlwaysOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            // Only the most recently created activity has its current orientation saved and is
            // then forced to portrait. The lock-screen step runs 250 ms later, and only if its
            // window was attached.
            if (!m_activities.isEmpty()) {
                final ActivityItem item = m_activities.get(m_activities.size() - 1);
                final Activity activity = item.m_activity.get();
                if (activity != null) {
                    item.m_requestedOrientation = activity.getRequestedOrientation();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (item.m_isAttached) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                item.createLockscreenPopup();
                            }
                        }, 250);
                    }
                }
            }
        }
    }

    // Called when projection session has been terminated
    public void onProjectionStopped(int uiMode) {
        // Reverses onProjectionStarted for uiMode 3: the popup window is terminated, and for each
        // live item offscreen activities are recreated, keep-screen-on is cleared if this tracker
        // added it, and orientation is restored.
        if (uiMode == 3) {
            WLPopupWindow.getInstance().terminate();
            ListIterator<ActivityItem> itr = m_activities.listIterator();
            while (itr.hasNext()) {
                ActivityItem item = itr.next();
                Activity activity = item.m_activity.get();
                if (activity == null) {
                    continue;
                }
                item.destroyLockscreenPopup();
                if (item.m_isOffscreenActivity) {
                    if (!activity.isFinishing()) {
                        activity.recreate();
                    } else {
                        MCSLogger.log(TAG, "onProjectionStarted: " + activity + " is finishing.");
                    }
                }
                if (item.m_applyAlwaysOn) {
                    item.m_applyAlwaysOn = false;
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Restores only while the request is still portrait, so an orientation the
                // activity changed itself during projection is left alone. Example: saved
                // unspecified, forced portrait, restored to unspecified; if the activity switched
                // to landscape, it stays landscape.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    activity.setRequestedOrientation(item.m_requestedOrientation);
                }
            }
        }
    }

    /**
     * Filters the given root views in place, dropping each view whose item belongs to an
     * INonWLActivity activity; views with no item are kept. Matches are collected first and
     * removed afterwards, because removing from the list while the for-each loop runs would throw
     * ConcurrentModificationException. removeAll also drops duplicate occurrences.
     */
    public void removeNonWLActivities(List<View> views) {
        List<View> toRemove = new ArrayList<View>();
        for (View view : views) {
            ActivityItem item = m_decorViewMap.get(view);
            if (item != null && item.m_isNonWLActivity) {
                toRemove.add(view);
            }
        }
        views.removeAll(toRemove);
    }
}
