/*
 * Pairs account metadata with a unique id, using data-class value equality.
 */
package unnamed

data class UserInformation(val accountMeta: AccountMeta, val uniqueId: String) {

}
