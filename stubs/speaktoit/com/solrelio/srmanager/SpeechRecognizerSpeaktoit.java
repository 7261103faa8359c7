package com.solrelio.srmanager;

/**
 * Stand-in for the cloud speech recogniser (a remote speech service that can't be had here). SRManager only holds a
 * field of this type; this stand-in reports no cloud service, so the SRManager falls back to its phrase recognisers.
 */
public class SpeechRecognizerSpeaktoit extends SpeechRecognizerBase implements ICloudGrammarRecognizer {
    public SpeechRecognizerSpeaktoit(int id) {
        super(id, "SpeechRecognizerSpeaktoit", java.util.EnumSet.of(ERecognizerCapability.RC_CloudGrammar));
        m_isAvailable = false;
    }

    @Override
    public boolean isCloudGrammarRecognizerAvailable() {
        return false;
    }

    @Override
    public void stopListening() {
    }
}
