/*
 * Immutable log settings: a minimum level plus whether logging stays on in release builds.
 */
package unnamed

import android.util.Log

internal class LogConfig {

    val level: Int

    val isEnabledForReleaseBuild: Boolean

    constructor(
        level: Int,
        isEnabledForReleaseBuild: Boolean
    ) {
        this.level = level
        this.isEnabledForReleaseBuild = isEnabledForReleaseBuild
    }

    override fun toString(): String {
        return "LogConfig(level=$level, isEnabledForReleaseBuild=" +
                "$isEnabledForReleaseBuild)"
    }

    companion object {
        /**
         * Defaults to Android's DEBUG level with release logging turned off.
         */
        fun getDefault() = LogConfig(Log.DEBUG, false)
    }

}
