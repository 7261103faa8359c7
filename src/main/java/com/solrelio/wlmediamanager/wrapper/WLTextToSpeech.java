/*
 * Holds no state or behaviour; its only member is an empty constructor, and it is marked
 * deprecated.
 */
package com.solrelio.wlmediamanager.wrapper;

@Deprecated
class WLTextToSpeech {

    public WLTextToSpeech() {
    }

}
