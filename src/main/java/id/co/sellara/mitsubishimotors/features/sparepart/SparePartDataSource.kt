/*
 * Declares the Retrofit endpoints for the spare part catalogue: category and recommendation lists,
 * each wrapped in BaseDataModel, and a paged, filtered part list. Each method returns a Call, so
 * no request is sent until the caller executes or enqueues it.
 */
package id.co.sellara.mitsubishimotors.features.sparepart

import id.co.sellara.mitsubishimotors.features.sparepart.model.FilterCategoryModel
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SparePartDataSource {

    @GET("spareparts/category")
    fun getCategory(): Call<BaseDataModel<List<FilterCategoryModel>>>

    /**
     * All seven query values are non-null Strings or Ints, so each one is always sent, even when
     * empty.
     */
    @GET("spareparts")
    fun getSparePart(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("type") type: String,
        @Query("filter_type") filterType: String,
        @Query("q") q: String,
        @Query("filter_recommendation") recom: String,
        @Query("sort_type") sortType: String
    ): Call<SparePartModel>

    @GET("spareparts/recommendation")
    fun getRecomendation(): Call<BaseDataModel<List<FilterCategoryModel>>>

}
