/*
 * Exposes the FAQ data source's requests as suspend functions. Each one builds a Retrofit call and
 * runs it through BaseRepository's executeSafely, using the NetworkStateManager passed to the
 * constructor. The detail request gives executeSafely a FaqDetailCallProvider object instead of a
 * lambda.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.faq.data.FaqDataSource
import id.co.sellara.mitsubishimotors.features.faq.model.FeedbackModel

class FaqRepository(val faqDataSource: FaqDataSource, stateManager: NetworkStateManager) : BaseRepository(stateManager) {

    suspend fun fetchQuestions(lang: String = "") = executeSafely {
        faqDataSource.getQuestion(lang)
    }

    suspend fun fetchQuestionDetail(id: String?, lang: String) = executeSafely(FaqDetailCallProvider(id, this, lang))

    suspend fun submitFeedback(token: String, feedback: FeedbackModel): ApiResult<Any> = executeSafely {
        faqDataSource.submitFeedback(token, feedback)
    }

}
