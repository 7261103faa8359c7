package unnamed

// The numeric helpers always allocate a new wrapper instance
fun boxBoolean(value: Boolean): Boolean? = value

/**
 * Unlike the others, boxBoolean relies on Kotlin's implicit boxing to Boolean?.
 */
fun boxDouble(value: Double): java.lang.Double = java.lang.Double(value)

fun boxInt(value: Int): java.lang.Integer = java.lang.Integer(value)

fun boxLong(value: Long): java.lang.Long = java.lang.Long(value)
