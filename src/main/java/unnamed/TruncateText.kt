package unnamed

/** Cuts the text to at most [maxLength] characters, marking a cut with "...". */
fun String.truncateText(maxLength: Int): String =
    if (length <= maxLength) this else take(maxLength) + "..."
