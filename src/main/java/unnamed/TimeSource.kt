/*
 * Declares a source of time marks whose default implementation hands every call to
 * MonotonicTimeSource, storing readings as inline Long nanosecond values.
 */
package unnamed

import kotlin.jvm.JvmInline

public interface TimeSource {

    public fun now(): TimeMark

    public object TimeSourceImpl : TimeSource {

        @JvmInline
        public value class ValueTimeMark internal constructor (public val reading: Long) : TimeMark

        public override fun now(): ValueTimeMark = MonotonicTimeSource.now()

        override fun toString(): String = MonotonicTimeSource.toString()
    }
}
