/*
 * An id and title pair, listed by the category and recommendation endpoints.
 */
package id.co.sellara.mitsubishimotors.features.sparepart.model

data class FilterCategoryModel(
    val id: Int = 0,
    val title: String = ""
)
