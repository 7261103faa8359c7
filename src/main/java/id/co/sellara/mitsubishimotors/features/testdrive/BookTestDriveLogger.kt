/*
 * Adds a current_page entry for the Book Test Drive page to a given parameter list.
 */
package id.co.sellara.mitsubishimotors.features.testdrive

object BookTestDriveLogger : ((MutableList<Pair<String, Any>>) -> Unit){
    override fun invoke(params: MutableList<Pair<String, Any>>) {
        params.add("current_page" to "Book Test Drive")
    }
}
