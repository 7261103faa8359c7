/*
 * A one-entry set of fully qualified activity class names.
 */
package unnamed

internal val permissionActivityNames: Set<String> =
    setOf("com.moengage.pushbase.internal.activity.PermissionActivity")
