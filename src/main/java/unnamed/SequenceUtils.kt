package unnamed

/**
 * Helpers for creating and wrapping [TypedIterable] sequences.
 */
open class SequenceUtils {
    companion object {
        /**
         * Returns a [TypedIterable] wrapping the given [Iterator].
         *
         * The sequence is constrained to be iterated only once.
         *
         * @see constrainOnce
         */
        @JvmStatic
        fun <T> asSequence(source: Iterator<T>): TypedIterable<T> {
            return object : TypedIterable<T> {
                /**
                 * Every call hands back the same source iterator, so a second pass would resume
                 * where the first stopped.
                 */
                override fun iterator(): Iterator<T> = source
            }.constrainOnce()
        }

        /**
         * Returns this sequence if it is already a [SingleUseSequence],
         * otherwise wraps it in a [SingleUseSequence].
         *
         * @see asSequence
         */
        @JvmStatic
        fun <T> TypedIterable<T>.constrainOnce(): TypedIterable<T> {
            // An existing SingleUseSequence is returned as is, so repeated calls never nest
            // wrappers.
            return if (this is SingleUseSequence<T>) this else SingleUseSequence(this)
        }

        /**
         * Returns [EmptyIterable] when [seed] is null, otherwise a [GeneratorIterable]
         * that starts from [seed] and applies [nextFunction].
         */
        @JvmStatic
        fun <T : Any> generateSequence(seed: T?, nextFunction: (T) -> T?): TypedIterable<T> {
            // The null check lets the lambda hand back the seed as a non-null T.
            return if (seed == null) EmptyIterable else GeneratorIterable({ seed }, nextFunction)
        }
    }
}
