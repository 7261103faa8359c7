/*
 * Lists where audio is played (none, the client, the phone, or both mixed) with int codes, and
 * resolves a code back to its constant through a lookup table built at class load.
 */
package com.solrelio.weblink.core.audioconfig;

import java.util.HashMap;

public enum EAudioOutputType {
    AOT_None(0),
    AOT_WLClient(1),
    AOT_Phone(2),
    AOT_Mix(3);

    private final int m_val;

    EAudioOutputType(int val) {
        m_val = val;
    }

    public int getValue() {
        return m_val;
    }

    private static final HashMap<Integer, EAudioOutputType> s_enumMap = new HashMap<>();

    static {
        for (EAudioOutputType eachVal: values()) {
            s_enumMap.put(eachVal.getValue(), eachVal);
        }
    }

    /**
     * Codes outside 0 to 3 give null.
     */
    public static EAudioOutputType fromValue(int i) {
        return s_enumMap.get(i);
    }
}
