/*
 * Loads one FAQ entry for a detail screen and posts feedback on it. getFaqDetail must run first,
 * since it records the id that submitFeedback reads; the fetched entry is published through
 * faqData and a successful submission through feedbackStatus.
 */
package unnamed

import androidx.lifecycle.LiveData
import kotlinx.coroutines.launch
import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel
import id.co.sellara.mitsubishimotors.features.faq.model.FeedbackModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class DetailFaqViewModel(
    private val faqRepository: FaqRepository
) : SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {

    private var faqId: String? = null

    private val _faqData = SingleEventLiveData<FaqModel.Data>()
    val faqData: SingleEventLiveData<FaqModel.Data> = _faqData

    private val _feedbackStatus = SingleEventLiveData<Boolean>()
    val feedbackStatus: LiveData<Boolean> = _feedbackStatus

    suspend fun getFaqDetail(id: String?) {
        // Stored before the null check, so a null id clears an earlier one and later feedback
        // reports the id as missing.
        faqId = id
        id ?: return
        val result = faqRepository.fetchQuestionDetail(UserSession.instance.sessionToken, id)
        if (result is ApiResult.Success) {
            _faqData.setValue(result.data)
        }
        handleResultState(result)
    }

    fun submitFeedback(
        feedback: String? = null,
        reason: String? = null,
        isHelpfull: String = "no"
    ) {
        showLoading()
        // Feedback is added whenever non-null, even empty; reason only when it has text.
        val mapFeedback = arrayListOf(ModelSalt("question_id", faqId), ModelSalt("is_helpful", isHelpfull))
        feedback?.let {
            mapFeedback.add(ModelSalt("feedback", it))
        }
        if (!reason.isNullOrEmpty()) {
            mapFeedback.add(ModelSalt("reason", reason))
        }
        // toInt requires a numeric id. launch returns a non-null Job, so the next let runs once
        // the request is started, and the run branch only when faqId is null.
        faqId?.let { id ->
            val feedbackModel = FeedbackModel(
                question_id = id.toInt(),
                is_helpful = isHelpfull,
                feedback, reason, JsonHelper.toSaltString(mapFeedback)
            )
            launch {
                runWithToken { token ->
                    val result = faqRepository.submitFeedback(token, feedbackModel)
                    if (result is ApiResult.Success) {
                        errorEvent.setValue(ResultEvent.Message("Berhasil Submit"))
                        _feedbackStatus.setValue(true)
                    }
                    handleResultState(result)
                } }
        }?.let {
            hideLoading()
        } ?: run {
            errorEvent.setValue(ResultEvent.Message("Id not found"))
            hideLoading()
        }
    }
}
