package unnamed

/** The repositories' base under its other name: executeSafely runs a call only while online. */
typealias BaseRepository = ApiCallHelper
