package unnamed

/** The callbacks of each pending permission request, by its request code (see requestPermissions). */
object PermissionRequestRegistry {
    private const val FIRST_CODE = 0x7100
    private val pending = HashMap<Int, PermissionCallbacks>()
    private var nextCode = FIRST_CODE

    @Synchronized
    fun generateCode(callbacks: PermissionCallbacks): Int {
        val code = nextCode
        nextCode = if (nextCode >= 0xFFFF) FIRST_CODE else nextCode + 1
        pending[code] = callbacks
        return code
    }

    /** The callbacks of the request, handed out once. */
    @Synchronized
    fun getCallbacks(requestCode: Int): PermissionCallbacks? = pending.remove(requestCode)
}
