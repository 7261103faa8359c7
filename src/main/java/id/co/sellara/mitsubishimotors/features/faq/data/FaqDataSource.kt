/*
 * Retrofit endpoints for searching questions, fetching one question's detail and posting feedback;
 * each method returns an unexecuted Call that the caller must run or enqueue.
 */
package id.co.sellara.mitsubishimotors.features.faq.data

import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel
import id.co.sellara.mitsubishimotors.features.faq.model.FeedbackModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FaqDataSource {

    @GET("questions")
    fun getQuestion(
            @Query("q") query : String
    ): Call<FaqModel>

    /**
     * Retrofit drops a null header, so detail can be requested without a token.
     */
    @GET("question/{id}")
    fun getQuestionDetail(
            @Header("token") accessToken: String? = null,
            @Path("id") id: String
    ): Call<BaseDataModel<FaqModel.Data>>

    /**
     * Feedback requires a non-null token, and the reply's data stays untyped.
     */
    @POST("question_feedback")
    fun submitFeedback(
            @Header("token") accessToken: String,
            @Body feedbackObject: FeedbackModel
    ): Call<BaseDataModel<Any>>

}
