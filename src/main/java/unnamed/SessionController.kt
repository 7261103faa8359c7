package unnamed

internal interface SessionController {
    var index: Int
    var state: SessionState<*>
}
