/*
 * Retrofit interface for two GET endpoints: prayer times for a date and coordinates, and tips.
 * Each method returns an unexecuted Call, so the caller decides whether to enqueue or execute it.
 */
package id.co.sellara.mitsubishimotors.features.ramadhan

import id.co.sellara.mitsubishimotors.features.ramadhan.model.JadwalSholatModel
import id.co.sellara.mitsubishimotors.features.ramadhan.model.RamadhanTipsModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RamadhanDataSource {
    @GET("ramadan18/salat")
    fun fetchJadwalSholat(@Query("date") date: String,
                          @Query("latitude") latitude: String,
                          @Query("longitude") longitude: String): Call<JadwalSholatModel>

    @GET("ramadan18/tips")
    fun fetchTips(): Call<RamadhanTipsModel>
}
