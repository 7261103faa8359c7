/*
 * Posts a success resource to sendEmailMutable that holds the data's string form and the message.
 */
package unnamed

class LoadFailureCallback(private val viewModel: VehicleViewModel) :
    Function2<Any?, String?, Unit> {
    override fun invoke(p1: Any?, p2: String?) { onLoadFailure(p1, p2) }
    fun onLoadFailure(data: Any?, msg: String?) {
        // Null data becomes the text "null", because toString is defined on a nullable receiver.
        viewModel.sendEmailMutable.postValue(
            Resource.ResourceSuccess(data.toString(), msg)
        )
    }
}
