/*
 * Holds the nullable token returned by HomeDataSource.getCommunityToken from elife/generate-token.
 */
package id.co.sellara.mitsubishimotors.features.home.model

data class CommunityTokenModel(
    val token: String?
)
