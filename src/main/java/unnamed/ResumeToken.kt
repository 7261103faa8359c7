/*
 * @JvmField exposes this top-level Tag to Java as a static field.
 */
package unnamed

@JvmField
val RESUME_TOKEN = Tag("RESUME_TOKEN")
