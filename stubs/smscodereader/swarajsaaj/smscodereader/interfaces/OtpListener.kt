// Stand-in for the SMS code reader's listener (swarajsaaj.smscodereader, not served): told the text of each SMS that
// arrives from the bound sender.
package swarajsaaj.smscodereader.interfaces

interface OtpListener {
    fun onOtpReceived(otp: String?)
}
