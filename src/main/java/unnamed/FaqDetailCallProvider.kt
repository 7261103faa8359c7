/*
 * Supplies the Retrofit call for one FAQ question's detail, which FaqRepository hands to
 * executeSafely. A non-null id is sent together with lang. A null id takes the other branch, where
 * lang alone is passed under the parameter name id.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.faq.model.FaqModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call

class FaqDetailCallProvider(private val id: String?, private val repository: FaqRepository, private val lang: String) : () -> Call<BaseDataModel<FaqModel.Data>> {
    override fun invoke(): Call<BaseDataModel<FaqModel.Data>> {
        return if (id != null) {
            repository.faqDataSource.getQuestionDetail(id, lang)
        } else
            repository.faqDataSource.getQuestionDetail(id = lang)
    }
}
