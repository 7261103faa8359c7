/*
 * Turns a permission grant or denial into state updates across SDK instances and into listener
 * callbacks. onPermissionGranted and onPermissionDenied build a Bundle with "flow" set to "self"
 * and pass it to the notifyPermission functions, which queue updatePermissionStateAcrossInstances
 * on ThreadProvider.executor. The grant path also calls PushBaseHelper right after queuing, so
 * that call can run before the state updates finish. notifyListenersInBackground reads
 * SharedListHolder on the executor and posts one callback per listener to the main handler. Each
 * entry point catches any Throwable and logs it.
 */
package unnamed

import android.content.Context
import android.os.Bundle

fun notifyListenersInBackground(response: Boolean) {
    ThreadProvider.executor.execute(Runnable {
        notifyListeners(response)
    })
}

fun notifyListeners(response: Boolean) {
    try {
        val items = SharedListHolder.getItems()
        val iterator = items.iterator()

        while (iterator.hasNext()) {
            val listener = iterator.next()
            // Each listener gets its own posted Runnable, so callbacks run on the main thread in
            // iteration order after this loop returns. A listener that throws does so there,
            // outside this try.
            ThreadProvider.mainHandler.post(Runnable {
                notifyListener(listener, response)
            })
        }
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler notifyListeners() : " }
    }
}

fun notifyListener(listener: StateListener, response: Boolean) {
    listener.onStateChanged(response)
}

fun onPermissionDenied(context: Context) {
    try {
        Logger.print { "PushBase_6.8.1_PermissionHandler onPermissionDenied() : " }

        val payload = Bundle().apply {
            putString("flow", "self")
        }
        notifyPermissionDenied(context, payload)
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler onPermissionDenied() : " }
    }
}

fun notifyPermissionDenied(context: Context, payload: Bundle?) {
    try {
        Logger.print { "PushBase_6.8.1_PermissionHandler onPermissionDenied() : " }
        // Denial only updates state and, unlike the grant path, skips PushBaseHelper.
        updatePermissionStateAsync(context, false, payload)
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler onPermissionDenied() : " }
    }
}

fun onPermissionGranted(context: Context) {
    try {
        Logger.print { "PushBase_6.8.1_PermissionHandler onPermissionGranted() : " }

        val payload = Bundle().apply {
            putString("flow", "self")
        }
        notifyPermissionGranted(context, payload)
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler onPermissionGranted() : " }
    }
}

fun notifyPermissionGranted(context: Context, payload: Bundle?) {
    try {
        Logger.print { "PushBase_6.8.1_PermissionHandler onPermissionGranted() : " }
        updatePermissionStateAsync(context, true, payload)
        PushBaseHelper.getInstance().onPermissionGranted(context)
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler onPermissionGranted() : " }
    }
}

fun updatePermissionStateAsync(context: Context, state : Boolean, payload: Bundle?) {
    ThreadProvider.executor.submit(Runnable {
        updatePermissionStateAcrossInstances(context, state, payload)
    })
}

fun updatePermissionStateAcrossInstances(context: Context, state: Boolean, payload: Bundle?) {
    try {
        // A fresh PermissionStateUpdater is made per instance with source "dialog". With no
        // instances registered, nothing is updated.
        SdkManager.getInstances().values.forEach { sdkInstance ->
            PermissionStateUpdater(sdkInstance).updatePermissionState(context, state, "dialog", payload)
        }
    } catch (e: Throwable) {
        Logger.print(1, e) { "PushBase_6.8.1_PermissionHandler updatePermissionStateAcrossInstances() : " }
    }
}
