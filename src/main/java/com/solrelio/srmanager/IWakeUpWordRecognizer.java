package com.solrelio.srmanager;

/**
 * A recogniser that listens for the wake-up word (RC_WakeupWord).
 */
public interface IWakeUpWordRecognizer extends ISpeechRecognizer {
    void setWakeupWord(String wakeupWord);

    void startWakeupWordListening();
}
