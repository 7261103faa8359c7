package unnamed

/**
 * Routes listener events to reassignable lambdas. Each defaults to a no-op, so an unset handler
 * silently drops its event.
 */
class PermissionCallbacks : InAppEventListener {

    var onFinish: () -> Unit = {}
    var onGranted: (List<String>) -> Unit = {}
    var onDenied: (List<String>) -> Unit = {}
    var onCancel: () -> Unit = {}
    var onRequest: (RetryRequest) -> Unit = {}

    override fun clearCampaigns() {
        onFinish()
    }

    override fun onCampaignReceived(permissionRequest: RetryRequest) {
        onRequest(permissionRequest)
    }

    override fun onCampaignsDeleted(permissions: List<String>) {
        onDenied(permissions)
    }

    override fun onCampaignsSynced() {
        onCancel()
    }

    /**
     * Expired campaigns are delivered through onGranted, and deleted ones through onDenied.
     */
    override fun onCampaignsExpired(permissions: List<String>) {
        onGranted(permissions)
    }

    /* The callbacks as a screen sets them: `requestPermissions(...) { onFinish { ... }; onDenied { ... } }`. */
    /** The permissions of the request, handed to the onFinish block a screen sets. */
    var permissions: List<String> = emptyList()

    fun onFinish(block: (List<String>) -> Unit) { onFinish = { block(permissions) } }
    fun onGranted(block: (List<String>) -> Unit) { onGranted = block }
    fun onDenied(block: (List<String>) -> Unit) { onDenied = block }
    fun onCancel(block: () -> Unit) { onCancel = block }
    fun onRequest(block: (RetryRequest) -> Unit) { onRequest = block }
    fun onShowRationale(block: (RetryRequest) -> Unit) { onRequest = block }
    /** Permissions denied for good (no rationale to show) come to onDenied; this sets it. */
    fun onNeverAskAgain(block: (List<String>) -> Unit) { onDenied = block }

}
