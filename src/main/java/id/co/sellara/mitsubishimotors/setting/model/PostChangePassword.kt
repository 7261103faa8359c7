/*
 * Pairs an old and a new password string; c defaults to empty.
 */
package id.co.sellara.mitsubishimotors.setting.model

data class PostChangePassword(val old_password : String,  val new_password : String, val c : String = "")
