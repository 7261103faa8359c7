// Stand-in for the MoEngage SDK's encrypted-storage module interface. No implementation is present, as in an app
// built without that module: EncryptedStorageManager then finds none and hands out no encrypted preferences.
package com.moengage.core.internal.storage.encrypted

import android.content.Context
import android.content.SharedPreferences
import unnamed.InstanceInfo

interface EncryptedStorageHandler {
    fun getEncryptedSharedPreference(context: Context, instanceMeta: InstanceInfo): SharedPreferences?
}
