package unnamed

// The names under which the screens implement the SMS code reader's listener.
typealias OtpListener = swarajsaaj.smscodereader.interfaces.OtpListener
typealias OtpReceivedListener = swarajsaaj.smscodereader.interfaces.OtpListener
typealias OtpReceiver = swarajsaaj.smscodereader.interfaces.OtpListener
