/*
 * Declares a Retrofit API for test drives with four operations. It submits a booking, posts a
 * questionnaire scan for a test drive id, lists test drives a page at a time filtered by status,
 * and fetches one test drive's detail. Every method sends the token header and returns an
 * unexecuted Call, which the caller must execute or enqueue.
 */
package id.co.sellara.mitsubishimotors.features.testdrive

import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.testdrive.model.TdResponseModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDrivePost
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TestDriveDataSource {

    @POST("testdrive")
    fun submitTestDrive(
        @Header("token") token: String,
        @Body data: TestDrivePost
    ): Call<BaseDataModel<TdResponseModel>>

    @POST("testdrive/{id}/scan")
    fun requestQuestionnair(
        @Header("token") token: String,
        @Path("id") id: String,
        @Body data: QuestionnairePost
    ): Call<BaseDataModel<QuestionnaireModel>>

    /**
     * The three values are sent as query parameters; for example, limit 10, offset 20 and status 1
     * request testdrive?limit=10&offset=20&status=1. The result is TestDriveModel itself, not
     * wrapped in BaseDataModel.
     */
    @GET("testdrive")
    fun getListTestDrive(
        @Header("token") token: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("status") status: Int
    ): Call<TestDriveModel>

    /**
     * Here id is an Int, while the scan endpoint takes a String. Both fill the {id} path segment.
     */
    @GET("testdrive/{id}")
    fun getDetailTestDrive(
        @Header("token") token: String,
        @Path("id") id: Int
    ): Call<BaseDataModel<TestDriveModel.Data>>
}
