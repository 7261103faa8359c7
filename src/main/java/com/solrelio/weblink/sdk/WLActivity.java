package com.solrelio.weblink.sdk;

import android.app.Activity;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * Deprecated abstract activity base class that reports its start and stop
 * to the New Relic agent.
 */

@Deprecated
@Instrumented
public abstract class WLActivity extends Activity implements IWLOffscreenActivity, TraceFieldInterface {

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Notify New Relic when it starts
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        // Notify New relic when it stops
        ApplicationStateMonitor.getInstance().activityStopped();
    }
   
    /**
     * Implements TraceFieldInterface by storing the trace handed in by the monitoring
     * instrumentation in the public _nr_trace field.
     */
    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }

    public Trace _nr_trace;
}
