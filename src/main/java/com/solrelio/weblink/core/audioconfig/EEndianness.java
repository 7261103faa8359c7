/*
 * Maps the two byte orders to int codes (big 0, little 1) and back through a table built once at
 * class load.
 */
package com.solrelio.weblink.core.audioconfig;

import java.util.HashMap;

public enum EEndianness {
    E_BigEndian(0),
    E_LittleEndian(1);

    private final int m_val;

    EEndianness(int val) {
        m_val = val;
    }

    public int getValue() {
        return m_val;
    }

    private static final HashMap<Integer, EEndianness> s_enumMap = new HashMap<>();

    static {
        for (EEndianness eachVal: values()) {
            s_enumMap.put(eachVal.getValue(), eachVal);
        }
    }

    /**
     * Any code other than 0 or 1 yields null.
     */
    public static EEndianness fromInt(int endianlyByte) {
        return s_enumMap.get(endianlyByte);
    }
}
