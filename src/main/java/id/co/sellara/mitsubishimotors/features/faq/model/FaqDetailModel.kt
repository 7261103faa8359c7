/*
 * Response model for a single FAQ entry, reusing FaqModel.Data as the payload type.
 */
package id.co.sellara.mitsubishimotors.features.faq.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class FaqDetailModel: BaseDataModel<FaqModel.Data>()
