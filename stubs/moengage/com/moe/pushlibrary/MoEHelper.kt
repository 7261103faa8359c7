// Stand-in for the MoEngage SDK's user/analytics helper (com.moe.pushlibrary.MoEHelper): keeps the user attributes
// it is given in memory and logs them; sends nothing.
package com.moe.pushlibrary

import android.content.Context
import android.util.Log
import java.util.Date
import unnamed.Gender
import unnamed.InstallMode

class MoEHelper private constructor() {
    /** User attributes set since start or the last logout, by attribute name. */
    val attributes = LinkedHashMap<String, Any>()
    var status: InstallMode? = null
        private set

    fun setUserAttribute(name: String, value: Any) {
        attributes[name] = value
        Log.d("MoEngage", "user attribute $name = $value")
    }

    fun setUniqueId(id: Any) = setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", id)
    fun setFullName(name: String) = setUserAttribute("USER_ATTRIBUTE_USER_NAME", name)
    fun setEmail(email: String) = setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", email)
    fun setNumber(number: String) = setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", number)
    fun setGender(gender: Gender) = setUserAttribute("USER_ATTRIBUTE_USER_GENDER", gender.toString().lowercase())
    fun setBirthDate(date: Date) = setUserAttribute("USER_ATTRIBUTE_USER_BDAY", date)

    fun setAppStatus(status: InstallMode) {
        this.status = status
        Log.d("MoEngage", "app status $status")
    }

    /** Logout: forgets the user. */
    fun logoutUser() {
        attributes.clear()
        Log.d("MoEngage", "logout")
    }

    companion object {
        private val instance = MoEHelper()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
