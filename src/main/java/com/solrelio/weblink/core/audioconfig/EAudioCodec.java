/*
 * Numbers each audio codec with an int code and maps a code back to its constant through a table
 * filled once when the enum class loads.
 */
package com.solrelio.weblink.core.audioconfig;

import java.util.HashMap;

public enum EAudioCodec {
    AC_None(-1),
    AC_PCM(0),
    AC_MP3(1),
    AC_AAC(2);

    private final int m_val;

    EAudioCodec(int val) {
        m_val = val;
    }

    public int getValue() {
        return m_val;
    }

    private static final HashMap<Integer, EAudioCodec> s_enumMap = new HashMap<>();

    static {
        for (EAudioCodec eachVal: values()) {
            s_enumMap.put(eachVal.getValue(), eachVal);
        }
    }

    /**
     * Returns null for any code other than -1, 0, 1 or 2, since HashMap.get finds no entry.
     */
    public static EAudioCodec fromInt(int audioCodec) {
        return s_enumMap.get(audioCodec);
    }

}
