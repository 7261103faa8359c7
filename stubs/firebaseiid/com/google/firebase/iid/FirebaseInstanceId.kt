// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid; a push service that needs a Firebase project, not
// rebuilt): one random instance id and token per process, handed out as a completed task.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val result: InstanceIdResult = object : InstanceIdResult {
        override val id = UUID.randomUUID().toString()
        override val token = UUID.randomUUID().toString()
    }

    val instanceId: Task<InstanceIdResult> get() = Tasks.forResult(result)

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}
