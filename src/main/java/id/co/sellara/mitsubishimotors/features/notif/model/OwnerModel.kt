package id.co.sellara.mitsubishimotors.features.notif.model

/** The community post's author, as the home models hold it. */
typealias OwnerModel = id.co.sellara.mitsubishimotors.features.home.model.OwnerModel
