// Stand-in for the file picker's models (droidninja.filepicker.models, not served): a picked file by id, name and path;
// its path under the short name a() that callers use.
package droidninja.filepicker.models

open class BaseFile(val id: Long, val name: String, val path: String) {
    fun a(): String = path

    override fun equals(other: Any?): Boolean = other is BaseFile && other.path == path
    override fun hashCode(): Int = path.hashCode()
}
