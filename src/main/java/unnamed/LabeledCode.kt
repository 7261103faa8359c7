package unnamed

import androidx.annotation.VisibleForTesting

/**
 * Useful for creating a mapping between a [text] and a [code].
 */
class LabeledCode @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) constructor(
    val text: String,
    val code: Int,
)
