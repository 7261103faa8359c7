package unnamed

/** Whether the [android.os.Build] class can be loaded. */
val isAndroidBuildAvailable: Boolean = runCatching { Class.forName("android.os.Build") }.isSuccess
