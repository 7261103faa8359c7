/*
 * Dims the app's activity windows after a stretch without user input, and separately reports
 * whether the app was freshly installed or updated. After init is called on the singleton,
 * lifecycle callbacks record each activity window with its original brightness, dim amount and
 * flags. The same callbacks wrap the window's Window.Callback so that focus, key and touch events
 * flag that window as active on a background DimmerThread. That thread waits on a shared monitor,
 * and five seconds without a new flag makes it post a re-dim to the main looper; each switch to a
 * new active window restores every tracked window. terminate unregisters the callbacks, stops the
 * thread and restores all tracked windows.
 */
package com.solrelio.weblink.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WLActivityUtils
{
    private static final boolean _D = false;
    private static final String TAG = "WLActivityUtils";
    /**
     * Brightness written into WindowManager.LayoutParams.screenBrightness while dimmed; that field
     * takes values from 0 to 1.
     */
    private static final float SCREEN_BRIGHTNESS_LOW   = 0.1f;
    /**
     * Value written into LayoutParams.dimAmount while dimmed, the top of its 0 to 1 range.
     */
    private static final float SCREEN_DIM_LEVEL        = 1.0f;

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the instance does
     * nothing until init is called.
     */
    private static final WLActivityUtils instance = new WLActivityUtils();

    /**
     * Bound to the main looper so that retries from addDimWindow and re-dims posted by the
     * DimmerThread run on the UI thread.
     */
    private final Handler m_uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly and only read by terminate to unregister the lifecycle callbacks.
     */
    private WeakReference<Application> m_application = null;

    /**
     * Tracked windows mapped to the values they had before dimming; entries are added by
     * addDimWindow and removed on activity destroy or in terminate.
     */
    private HashMap<Window, DimmedWindow> m_dimmedWindows = new HashMap<Window, DimmedWindow>();
    /**
     * Read by addDimWindow so that windows created after setEnableScreenAlwaysOn(true) also get
     * FLAG_KEEP_SCREEN_ON.
     */
    private boolean m_keepScreenOn = false;
    private DimmerThread m_dimmerThread;

    private WLActivityUtils()
    {
    }

    /**
     * Records a window once, keeping its current brightness, dim amount and flags, and lowers the
     * window only when the dimmer thread reports that no undimming is in effect; repeated calls
     * for a tracked window do nothing.
     */
    private synchronized void addDimWindow(final Window window)
    {
        if (!m_dimmedWindows.containsKey(window))
        {
            View view = window.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Nothing is recorded until layout params exist. The retry below repeats every 100 ms
            // on the main looper until then, or until the window's activity is destroyed.
            if (params != null)
            {
                // Snapshot taken before any change, so undim and remove can restore the window's
                // own values later.
                DimmedWindow dmWin = new DimmedWindow(window, params.screenBrightness, params.dimAmount, params.flags);

                // Right after init the override is true, so windows are recorded at full
                // brightness and only dimmed later by temporaryUnDimm(false).
                if (!m_dimmerThread.isUndimming())
                {
                    params.screenBrightness = SCREEN_BRIGHTNESS_LOW;
                    params.dimAmount = SCREEN_DIM_LEVEL;
                }

                try
                {
                    WindowManager wm = window.getWindowManager();
                    wm.updateViewLayout(window.getDecorView(), params);
                }
                catch (Exception e)
                {
                    MCSLogger.log(TAG, "addDimWindow", e);
                }

                // The flag is added only when it is missing; a window that already carried it is
                // left as it was.
                if (m_keepScreenOn && (params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
                {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // The window enters the map even if updateViewLayout threw, so later undim and
                // restore passes still reach it.
                m_dimmedWindows.put(window, dmWin);
            }
            else
            {
                // If the layout has not been set yet, try again after 100 ms
                m_uiHandler.postAtTime(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The window is passed as the token to postAtTime, so removeDimWindow can
                        // cancel a pending retry with removeCallbacksAndMessages(window).
                        addDimWindow(window);
                    }
                }, window, SystemClock.uptimeMillis() + 100);
            }
        }
    }

    /**
     * Result of checkApplicationUpdateStatus; UNKNOWN is returned only when the package manager is
     * null or the app's own package is not found.
     */
    public enum EAppUpdateStatus
    {
        UNKNOWN,
        FIRST_INSTALL,
        UPDATED,
        NOT_UPDATED
    }

    /**
     * Compares the package's install and update times with the time stored under a key built from
     * prefsKeyPart, and stores the new time whenever it reports a change. Example: on a fresh
     * install firstInstallTime and lastUpdateTime are both T and nothing is stored yet, which
     * reads as 0, so the result is FIRST_INSTALL and T is stored. A second call then finds T
     * stored and returns NOT_UPDATED. After an update to time U the result is UPDATED and U is
     * stored. Different prefsKeyPart values keep separate records.
     */
    public static EAppUpdateStatus checkApplicationUpdateStatus(Context context, String prefsKeyPart)
    {
        final String lastUpdateTimeKey = "lastUpdateTimeKey: " + prefsKeyPart;
        EAppUpdateStatus result = EAppUpdateStatus.UNKNOWN;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null)
        {
            try
            {
                long firstInstalTime = packageManager.getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                long lastUpdateTime = packageManager.getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
                // Defaults to 0 when nothing is stored, which cannot equal a real install time, so
                // the first check always reports FIRST_INSTALL or UPDATED.
                long recordedTime = prefs.getLong(lastUpdateTimeKey, 0);

                // If the install and update times differ and nothing is stored yet, this branch is
                // skipped and the call reports UPDATED.
                if (firstInstalTime == lastUpdateTime && firstInstalTime != recordedTime)
                {
                    // first install
                    result = EAppUpdateStatus.FIRST_INSTALL;
                    // we write the time of first install to the preferences so the case of first install is only called once
                    prefs.edit().putLong(lastUpdateTimeKey, lastUpdateTime).apply();
                }
                else if (recordedTime != lastUpdateTime)
                {
                    // update
                    result = EAppUpdateStatus.UPDATED;

                    // remember this time
                    prefs.edit().putLong(lastUpdateTimeKey, lastUpdateTime).apply();
                }
                else
                {
                    result = EAppUpdateStatus.NOT_UPDATED;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                MCSLogger.log(MCSLogger.eError, TAG, "Package with name %s not found", context.getPackageName());
            }
        }
        else
        {
            MCSLogger.log(MCSLogger.eError, TAG, "PackageManager is NULL");
        }

        return result;
    }

    /**
     * Lowers a window that is already tracked, using the same override check as addDimWindow;
     * windows that are not tracked are ignored.
     */
    private synchronized void dimWindow(final Window window)
    {
        DimmedWindow dmWin = m_dimmedWindows.get(window);
        if (dmWin != null)
        {
            View view = window.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();

            if (!m_dimmerThread.isUndimming())
            {
                params.screenBrightness = SCREEN_BRIGHTNESS_LOW;
                params.dimAmount = SCREEN_DIM_LEVEL;
            }

            try
            {
                WindowManager wm = window.getWindowManager();
                wm.updateViewLayout(window.getDecorView(), params);
            }
            catch (Exception e)
            {
                MCSLogger.log(TAG, "addDimWindow", e);
            }
        }
    }

    public static WLActivityUtils getInstance()
    {
        return instance;
    }

    /**
     * Called on destroy. Drops the map's reference to the window and restores its values. Windows
     * not tracked are ignored, apart from cancelling their pending retries.
     */
    private synchronized void removeDimWindow(final Window window)
    {
        // Cancels any pending addDimWindow retry for this window first, so a destroyed window
        // cannot be recorded again afterwards.
        m_uiHandler.removeCallbacksAndMessages(window);
        final DimmedWindow dmWin = m_dimmedWindows.remove(window);
        if (dmWin != null)
        {
            View view = window.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.screenBrightness = dmWin.m_prevBrightness;
            params.dimAmount = dmWin.m_prevDimAmount;

            try
            {
                WindowManager wm = window.getWindowManager();
                wm.updateViewLayout(window.getDecorView(), params);
            }
            catch (Exception e)
            {
                MCSLogger.log(TAG, "addDimWindow", e);
            }

            // Clears the flag only when the window's current layout params do not carry
            // FLAG_KEEP_SCREEN_ON.
            if ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Restores one tracked window's original brightness and dim amount but keeps it in the map, so
     * it can be dimmed again later.
     */
    private synchronized void undimWindow(final Window window)
    {
        DimmedWindow dmWin = m_dimmedWindows.get(window);
        if (dmWin != null)
        {
            View view = window.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.screenBrightness = dmWin.m_prevBrightness;
            params.dimAmount = dmWin.m_prevDimAmount;

            try
            {
                WindowManager wm = window.getWindowManager();
                wm.updateViewLayout(window.getDecorView(), params);
            }
            catch (Exception e)
            {
                MCSLogger.log(TAG, "addDimWindow", e);
            }
        }
    }

    /**
     * Restores every tracked window's brightness and dim amount, then empties the map; only
     * terminate calls it.
     */
    private synchronized void undimWindows()
    {
        Iterator<Map.Entry<Window, DimmedWindow>> iter = m_dimmedWindows.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Window, DimmedWindow> entry = iter.next();

            Window win = entry.getKey();
            DimmedWindow dmWin = entry.getValue();

            View view = win.getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.screenBrightness = dmWin.m_prevBrightness;
            params.dimAmount = dmWin.m_prevDimAmount;

            try
            {
                WindowManager wm = win.getWindowManager();
                wm.updateViewLayout(win.getDecorView(), params);
            }
            catch (Exception e)
            {
                MCSLogger.log(TAG, "addDimWindow", e);
            }

            //if restored layout params doesnt contain FLAG_KEEP_SCREEN_ON clean flag
            if ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0)
            {
                win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // Clearing after the loop, not during it, keeps the entry iterator valid while windows are
        // restored.
        m_dimmedWindows.clear();
    }

    /**
     * Reads the field once into a local, so a terminate that nulls it between the check and the
     * call cannot cause a null dereference here.
     */
    public void dimmerManualFlagWindow(Window window){
        DimmerThread dimmerThread = m_dimmerThread;
        if(dimmerThread != null){
            dimmerThread.flag(window);
        }
    }

    /**
     * Attaches dimming to every activity of the application; registered in init and unregistered
     * in terminate.
     */
    private Application.ActivityLifecycleCallbacks m_activityListener = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(final Activity activity, Bundle savedInstanceState)
        {
            activity.getLocalClassName();

            // The window's original callback is captured before it is replaced, and the wrapper
            // forwards every call to it, so activity behaviour is kept while input is observed.
            final Window window = activity.getWindow();
            addDimWindow(window);
            final Window.Callback callback = window.getCallback();

            // Override the current window callback to intercept key events
            window.setCallback(new Window.Callback()
            {
                @Override
                public void onWindowFocusChanged(boolean hasFocus)
                {
                    //Mark an activity as active when the window has focus
                    DimmerThread dimmerThread = m_dimmerThread;
                    // Gaining focus starts or restarts the inactivity timer for this window.
                    if (hasFocus)
                    {
                        if (dimmerThread != null) dimmerThread.flag(window);
                    }
                    else
                    {
                        // flag(null) restores all tracked windows if another window was active,
                        // and the loss of focus also restores this one, so an unfocused window is
                        // never left dimmed by this path.
                        if (dimmerThread != null) dimmerThread.flag(null);
                        undimWindow(window);
                    }

                    callback.onWindowFocusChanged(hasFocus);
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event)
                {
                    // Ignore native events
                    if (m_dimmerThread != null && (event.getSource() != 0 || event.getDeviceId() != 0))
                    {
                        //Mark an activity as active when a key is pressed
                        m_dimmerThread.flag(window);
                    }
                    return callback.dispatchKeyEvent(event);
                }

                @Override
                public boolean dispatchKeyShortcutEvent(KeyEvent event)
                {
                    // Ignore native events
                    if (m_dimmerThread != null && (event.getSource() != 0 || event.getDeviceId() != 0))
                    {
                        //Mark an activity as active when a key is pressed
                        m_dimmerThread.flag(window);
                    }
                    return callback.dispatchKeyShortcutEvent(event);
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent event)
                {
                    // Ignore native events
                    if (m_dimmerThread != null && (event.getSource() != 0 || event.getDeviceId() != 0))
                    {
                        //Mark an activity as active when a touch event occurs
                        m_dimmerThread.flag(window);
                    }
                    return callback.dispatchTouchEvent(event);
                }

                // Trackball and generic motion events are forwarded without marking the window
                // active.
                @Override
                public boolean dispatchTrackballEvent(MotionEvent event)
                {
                    return callback.dispatchTrackballEvent(event);
                }

                @Override
                public boolean dispatchGenericMotionEvent(MotionEvent event)
                {
                    return callback.dispatchGenericMotionEvent(event);
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
                {
                    return callback.dispatchPopulateAccessibilityEvent(event);
                }

                @Override
                public View onCreatePanelView(int featureId)
                {
                    return callback.onCreatePanelView(featureId);
                }

                @Override
                public boolean onCreatePanelMenu(int featureId, Menu menu)
                {
                    return callback.onCreatePanelMenu(featureId, menu);
                }

                @Override
                public boolean onPreparePanel(int featureId, View v, Menu menu)
                {
                    return callback.onPreparePanel(featureId, v, menu);
                }

                @Override
                public boolean onMenuOpened(int featureId, Menu menu)
                {
                    return callback.onMenuOpened(featureId, menu);
                }

                @Override
                public boolean onMenuItemSelected(int featureId, MenuItem item)
                {
                    return callback.onMenuItemSelected(featureId, item);
                }

                @Override
                public void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
                {
                    callback.onWindowAttributesChanged(attrs);
                }

                @Override
                public void onContentChanged()
                {
                    callback.onContentChanged();
                }

                @Override
                public void onPanelClosed(int featureId, Menu menu)
                {
                    callback.onPanelClosed(featureId, menu);
                }

                @Override
                public boolean onSearchRequested()
                {
                    return callback.onSearchRequested();
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public ActionMode onWindowStartingActionMode(ActionMode.Callback actionModeCallback)
                {
                    return callback.onWindowStartingActionMode(actionModeCallback);
                }

                @Override
                public void onActionModeStarted(ActionMode mode)
                {
                    callback.onActionModeStarted(mode);
                }

                @Override
                public void onActionModeFinished(ActionMode mode)
                {
                    callback.onActionModeFinished(mode);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public boolean onSearchRequested(SearchEvent searchEvent)
                {
                    return callback.onSearchRequested(searchEvent);
                }

                @Override
                public void onAttachedToWindow()
                {
                    callback.onAttachedToWindow();
                }

                @Override
                public void onDetachedFromWindow()
                {
                    callback.onDetachedFromWindow();
                }

                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public ActionMode onWindowStartingActionMode(ActionMode.Callback actionModeCallback, int type)
                {
                    return callback.onWindowStartingActionMode(actionModeCallback, type);
                }
            });
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            // Covers a window that is not yet tracked when its activity starts; for tracked
            // windows the containsKey check in addDimWindow makes this a no-op.
            addDimWindow(activity.getWindow());
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Restores the window and drops it from the map, so the map holds no entry for a
            // destroyed activity.
            removeDimWindow(activity.getWindow());
        }
    };

    /**
     * Must run before setEnableAutoDimmer or setEnableScreenAlwaysOn, which use the thread without
     * a null check. The thread starts with the override on, so no window is dimmed until auto
     * dimming is enabled.
     */
    public void init(Application app)
    {
        m_application = new WeakReference<Application>(app);
        m_dimmerThread = new DimmerThread();
        m_dimmerThread.start();

        //set initial state
        m_dimmerThread.setDimmerOverride(true);

        try
        {
            app.registerActivityLifecycleCallbacks(m_activityListener);
        }
        catch (Exception e)
        {
            MCSLogger.log(TAG, "registerActivityLifecycleCallbacks", e);
        }
    }

    /**
     * Enabling clears the override and dims every tracked window now. Disabling sets the override
     * and restores them. With the override cleared, later input still undims windows through flag,
     * and the five second timeout dims them again.
     */
    public void setEnableAutoDimmer(boolean enable)
    {
        m_dimmerThread.setDimmerOverride(!enable);
        m_dimmerThread.temporaryUnDimm(!enable);
    }

    /**
     * Stores the setting for windows added later and applies it now to the windows already
     * tracked.
     */
    public void setEnableScreenAlwaysOn(boolean enable)
    {
        m_keepScreenOn = enable;
        m_dimmerThread.setKeepScreenOn(enable);
    }

    /**
     * Unregistering, stopping the thread and restoring windows happen in that order. Any exception
     * from unregistering, including one from a cleared application reference, is logged and
     * teardown continues.
     */
    public void terminate()
    {
        try
        {
            m_application.get().unregisterActivityLifecycleCallbacks(m_activityListener);
        }
        catch (Exception e)
        {
            MCSLogger.log(TAG, "unregisterActivityLifecycleCallbacks", e);
        }

        Thread dimmerThread = m_dimmerThread;
        if(dimmerThread != null) {
            // The interrupt wakes the thread from wait, so run ends through its
            // InterruptedException handler.
            dimmerThread.interrupt();
            m_dimmerThread = null;
        }
        undimWindows();
    }

    /**
     * Tracks which window was last active and how long ago, using m_signal as the monitor for
     * m_flagged, m_timeout and m_window; callers on the UI thread signal it through flag.
     */
    public class DimmerThread extends Thread
    {

        private final Object m_signal = new Object();
        private boolean m_flagged = false;
        /**
         * Milliseconds to wait for the next flag; -1 means wait without a limit until flagged.
         */
        private long m_timeout = -1;
        private Window m_window = null;
        /**
         * When true, windows keep their original brightness whatever the timer does; it starts as
         * true and is changed through setEnableAutoDimmer.
         */
        private boolean m_dimmerOverride = true;

        public DimmerThread()
        {
            this.setName("DimmThread");
        }

        /**
         * Changes only windows whose recorded original flags lacked FLAG_KEEP_SCREEN_ON, so a
         * window that already had the flag keeps it when the setting is turned off.
         */
        private synchronized void setKeepScreenOn(boolean enable){
            Iterator<Entry<Window, DimmedWindow>> iter = m_dimmedWindows.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Window, DimmedWindow> entry = iter.next();

                WindowManager.LayoutParams params = entry.getKey().getAttributes();
                if((entry.getValue().m_prevFlags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0){
                    if (enable)
                    {
                        entry.getKey().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else
                    {
                        entry.getKey().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        }

        /**
         * Restores every tracked window when the override is set or undimOverride is true, and
         * otherwise lowers them all. flag calls it with true when the active window changes; the
         * timeout path calls it with false to dim again.
         */
        private synchronized void temporaryUnDimm(boolean undimOverride)
        {
            Iterator<Entry<Window, DimmedWindow>> iter = m_dimmedWindows.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Window, DimmedWindow> entry = iter.next();
                View view = entry.getKey().getDecorView();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();

                if (m_dimmerOverride || undimOverride)
                {
                    params.screenBrightness = entry.getValue().m_prevBrightness;
                    params.dimAmount = entry.getValue().m_prevDimAmount;
                }
                else
                {
                    params.screenBrightness = SCREEN_BRIGHTNESS_LOW;
                    params.dimAmount = SCREEN_DIM_LEVEL;
                }

                try
                {
                    WindowManager wm = entry.getKey().getWindowManager();
                    wm.updateViewLayout(entry.getKey().getDecorView(), params);
                }
                catch (Exception e)
                {
                    MCSLogger.log(TAG, "addDimWindow", e);
                }
            }
        }

        /**
         * Marks an activity as active
         */
        public void flag(Window window)
        {
            synchronized (m_signal)
            {
                // Repeated flags for the same window only restart the timer; only a change of
                // window, including to or from null, triggers the restore.
                if (m_window != window)
                {
                    //We mark a new activity as active so we need to undimm all activities that where dimmed
                    temporaryUnDimm(true);
                }

                m_window = window;
                m_flagged = true;
                // Each flag resets the wait to five seconds, and notify wakes the waiting thread
                // so it starts a fresh wait.
                m_timeout = RECORDING_THREAD_TERMINATION_TIMEOUT;
                m_signal.notify();
            }
        }

        /**
         * Set to true to override dimmer behavior
         */
        public void setDimmerOverride(boolean override)
        {
            m_dimmerOverride = override;
        }

        /**
         * Checks whether dimming is currently suppressed, either by the override or by an active window
         */
        public boolean isUndimming()
        {
            // True while the override is set or while some window has been flagged within the last
            // timeout; addDimWindow and dimWindow lower a window only when this is false.
            return m_dimmerOverride || m_window != null;
        }

        @Override
        public void run()
        {
            try
            {
                Window windowToCheck = null;
                while (!isInterrupted())
                {
                    boolean timedOut = false;
                    synchronized (m_signal)
                    {
                        // Cleared before every wait, so after waking m_flagged is true only if
                        // flag ran during this wait.
                        m_flagged = false;
                        if (m_timeout > 0)
                        {
                            m_signal.wait(m_timeout);
                        }
                        else
                        {
                            m_signal.wait();
                        }

                        // A wait that ends without a flag counts as a timeout. Example: a touch
                        // flags window W and the thread records W. If nothing follows, the next
                        // wait of 5000 ms returns with m_flagged false, m_window is cleared, the
                        // wait becomes unlimited and a re-dim is posted.
                        timedOut = !m_flagged;
                        if (timedOut)
                        {
                            m_timeout = -1;
                            m_window = null;
                        }
                        else
                        {
                            windowToCheck = m_window;
                        }
                    }

                    // windowToCheck is null when the last flag was flag(null), as after a loss of
                    // focus, so no re-dim is posted after a window stops being active.
                    if (timedOut && windowToCheck != null){
                        //When the active window times out the tracked windows are dimmed again
                        m_uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Runs on the main looper because it changes window layout params.
                                temporaryUnDimm(false);
                            }
                        });
                    }
                }
            }
            catch (InterruptedException e)
            {

            }
        }

        /**
         * Milliseconds without a new flag after which tracked windows are dimmed again.
         */
        private static final int RECORDING_THREAD_TERMINATION_TIMEOUT = 5000;
    }

    /**
     * Snapshot of a window's brightness, dim amount and flags taken by addDimWindow before
     * dimming; the restore paths read it back and setKeepScreenOn checks its flags.
     */
    public static class DimmedWindow
    {

        public final Window m_window;
        public final float m_prevBrightness;
        public final float m_prevDimAmount;
        public final int m_prevFlags;

        public DimmedWindow(final Window window, final float prevBrightness, final float prevDimAmount,
                final int prevFlags)
        {
            m_window = window;
            m_prevBrightness = prevBrightness;
            m_prevDimAmount = prevDimAmount;
            m_prevFlags = prevFlags;
        }
    }
}
