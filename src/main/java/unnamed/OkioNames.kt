package unnamed

/** The charset that okio turns strings into bytes with. */
object CharsetHolder {
    val charset = Charsets.UTF_8
}
