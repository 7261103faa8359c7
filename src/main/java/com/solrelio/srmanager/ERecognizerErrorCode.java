package com.solrelio.srmanager;

/**
 * Error reported by a recogniser through ISpeechRecognizerNotification.onRecognizerError.
 */
public enum ERecognizerErrorCode {
}
