/*
 * Hands a credit inquiry to the activity's view model for submission; as a suspend function it
 * must run inside a coroutine.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry

suspend fun CreditSimulationActivity.postCreditInquiryCoroutine(creditInquiry: PostCreditInquiry) {
    obtainViewModel().submitCreditSimulation(creditInquiry)
}
