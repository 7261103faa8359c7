/*
 * Routes remote input into the views on one display. handleUiEvent rescales motion events and
 * sends them to the last root view that WLTreeViewObserver reports for the stored display ID; key
 * events go either through system-wide injection (D-pad keys) or to a focused view. A command
 * handler, registered with WEBLINK for command 18 by init, turns a browser command's action 0 into
 * a back-key press on that display and action 1 into activating the home app. One shared instance
 * holds the display ID and an initialized flag: init must run before events or commands are acted
 * on, and terminate unregisters the handler so both paths stop.
 */
package com.solrelio.weblink.sdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solrelio.weblink.core.commandhandling.BrowserCommand;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.utils.WLEventUtils;

import java.util.ArrayList;

public class WLPresentationMode {
    
    /**
     * Display whose root views receive events; it stays -1 until init stores the real ID, and
     * terminate leaves it unchanged.
     */
    private int m_displayId = -1;  
    /**
     * Gates handleUiEvent and onCommand, and makes repeated init or terminate calls no-ops.
     */
    private boolean m_initialized = false;
    private static WLPresentationMode ms_Instance = new WLPresentationMode();

    private final WEBLINK.ICommandHandler m_commandHandler = new WEBLINK.ICommandHandler() {
        private boolean handleBrowserCommand(BrowserCommand cmd) {
            if (cmd.getAction() == 0) {
                // The back press runs later on the WEBLINK handler rather than on the calling
                // thread, so the views are looked up and touched there.
                WEBLINK.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<View> views = WLTreeViewObserver.getInstance().getRootViews(getDisplayID());
                        if(!views.isEmpty()) {
                            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                           
                            // The last root view in the list is the target, the same choice the
                            // motion path and the key fallback make.
                            View rootView = views.get(views.size() - 1);
                            // Going through the Activity lets its own key handling see the back
                            // key; a non-Activity context falls back to the view itself. Down and
                            // up are sent as a pair so they read as one press.
                            if(rootView.getContext() instanceof Activity) {
                                Activity targetActivity = (Activity)rootView.getContext();
                                
                                targetActivity.dispatchKeyEvent(downEvent);
                                targetActivity.dispatchKeyEvent(upEvent);
                            } else {
                                rootView.dispatchKeyEvent(downEvent);
                                rootView.dispatchKeyEvent(upEvent);
                            }
                            
                        }
                    }
                });
            } else if (cmd.getAction() == 1) {
                WEBLINK.getInstance().activateHomeApp();
            }

            // Both actions report false, and onCommand also returns false for any other command.
            return false;
        }

        @Override
        public boolean onCommand(Command cmd) {
            // Commands that arrive before init or after terminate, or that carry any other ID, are
            // ignored.
            if (m_initialized && cmd.getCommandID() == 18) {
                return handleBrowserCommand(new BrowserCommand(cmd.getRawCommandData()));
            }

            return false;
        }
    };

    public static WLPresentationMode getInstance() {
        return ms_Instance;
    }
    
    private void processKeyEvent(final KeyEvent keyEvent) {
        
        final int keyCode = keyEvent.getKeyCode();
        // D-pad keys are injected system-wide; all other keys go to the focused view
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
           keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
           keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            
            // Only ACTION_DOWN starts injection, because sendKeyDownUpSync sends both down and up
            // itself; also handling the matching ACTION_UP would press the key twice. A new thread
            // is used because Instrumentation's synchronous methods must not run on the main
            // thread.
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(keyCode);
                    }
                }).start();
            }
        } else {
            ArrayList<View> views = WLTreeViewObserver.getInstance().getRootViews(getDisplayID());
            if(!views.isEmpty()) {
                
                View targetView = null;
                // Walks the root views from last to first and stops at the first ViewGroup with a
                // focused child. getFocusedChild gives only the direct child that holds focus, and
                // that child passes the key down its own tree.
                for (int i = views.size() - 1; targetView == null && i >= 0; i--) {
                    View currentView = views.get(i);
                    if(currentView instanceof ViewGroup)  {
                        targetView = ((ViewGroup)currentView).getFocusedChild();
                    }
                }
                
                if(targetView != null) {
                    targetView.dispatchKeyEvent(keyEvent);
                } else {
                    // No root view has a focused child, so the key goes to the last root view.
                    View rootView = views.get(views.size() - 1);
                    rootView.dispatchKeyEvent(keyEvent);
                }
            }
        }
    }


    private void processMotionEvent(MotionEvent motionEvent) {
        ArrayList<View> views = WLTreeViewObserver.getInstance().getRootViews(getDisplayID());
        if(!views.isEmpty()) {
            
            int[] location = new int[2];
            View view = views.get(views.size() - 1);
            view.getLocationOnScreen(location);
            
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            
            // The negated screen position divided by the view's scale is handed to WLEventUtils
            // along with inverse scale factors. Example: a view at screen x 200 with scaleX 2.0
            // gives offsetX -100 and an x factor of 0.5.
            int offsetX = (int)(-location[0] / scaleX);
            int offsetY = (int)(-location[1] / scaleY);

            MotionEvent event = WLEventUtils.createMotionEvent(motionEvent, offsetX, offsetY, 1.0f / scaleX, 1.0f / scaleY);
            view.dispatchTouchEvent(event);
            // Only the event built here is recycled after dispatch; the caller keeps ownership of
            // motionEvent.
            event.recycle();
        }
    }

    public int getDisplayID() {
        return m_displayId;
    }

    /**
     * Events of other InputEvent subclasses are dropped, as is every event before init.
     */
    public void handleUiEvent(InputEvent event) {
        if (m_initialized) {

            if (event instanceof MotionEvent) {
                processMotionEvent((MotionEvent)event);
            } else if (event instanceof KeyEvent) {
                processKeyEvent((KeyEvent)event);
            }
        }
    }

    public void init(int displayId) {
        if (!m_initialized) {
            m_displayId = displayId;
            
            WEBLINK.getInstance().registerCommandHandler(m_commandHandler);
            // The handler is registered first, then the instance subscribes to command 18, the ID
            // that onCommand filters on.
            WEBLINK.getInstance().registerForCommand(18);
            m_initialized = true;
        }
    }

    public void terminate() {
        if (m_initialized) {
            WEBLINK.getInstance().unregisterCommandHandler(m_commandHandler);
            m_initialized = false;
        }
    }
}
