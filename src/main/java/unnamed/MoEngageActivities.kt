/*
 * Fixed set of fully qualified activity class names, exposed as excludedActivities.
 */
package unnamed

val excludedActivities: Set<String> = setOf("com.moengage.pushbase.activities.PushTracker", "com.moengage.pushbase.activities.SnoozeTracker", "com.moengage.integrationverifier.internal.IntegrationVerificationActivity", "com.moengage.pushbase.internal.activity.PermissionActivity")
