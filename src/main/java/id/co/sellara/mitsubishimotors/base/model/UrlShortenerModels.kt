package id.co.sellara.mitsubishimotors.base.model

/** The url-shortener body and result, as the home screen's models declare them. */
typealias PostUrlShortener = id.co.sellara.mitsubishimotors.features.home.model.PostUrlShortener
typealias ResultUrlShortener = id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
