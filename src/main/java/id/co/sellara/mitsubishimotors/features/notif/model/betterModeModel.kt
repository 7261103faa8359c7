package id.co.sellara.mitsubishimotors.features.notif.model

/** The community (BetterMode) sign-in answer, as the home models hold it. */
typealias betterModeModel = id.co.sellara.mitsubishimotors.features.home.model.betterModeModel
