/*
 * Loads FAQ entries from the repository into observable LiveData, showing a loading state for the
 * length of the fetch.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel

class FaqViewModel(private val faqRepository: FaqRepository) : BaseViewModel() {

    private val mutableFaqs = MutableLiveData<List<FaqModel.Data>>()
    val faqs: MutableLiveData<List<FaqModel.Data>> get() = mutableFaqs

    suspend fun getFaq() {
        showLoading()
        faqRepository.fetchQuestions().also { result ->
            when (result) {
                is ApiResult.Success -> {
                    // Only a success replaces the list; any other result keeps the previous value.
                    // LiveData's value setter must run on the main thread.
                    mutableFaqs.value = result.data
                }

                else -> {}
            }
            handleResultState(result)
            hideLoading()
        }
    }
}
