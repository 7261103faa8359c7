package id.co.sellara.mitsubishimotors.features.testdrive

import unnamed.BaseActivity

/** A MoEngage event whose attributes a list-filling logger such as [BookTestDriveLogger] adds. */
@Suppress("UNCHECKED_CAST")
internal fun BaseActivity.setMoengageLogEvent(eventName: String, logger: (MutableList<Pair<String, Any>>) -> Unit) =
    setMoengageLogEvent(eventName) { logger(this as MutableList<Pair<String, Any>>) }
