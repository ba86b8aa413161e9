/*
 * Immutable label and code pair; each listed code is a distinct power of two, so each takes its
 * own bit of the byte.
 */
package com.talmelio.v2.basecal.model;

/**
 * A legend or filter item: the text shown and the bit code that selects matching day cells
 * (1 all days, 2 special, 4 bibah, 8 annoprashan).
 */
public class CodedLabel {
    private final String label;
    private final byte code;

    public CodedLabel(String label, byte code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public byte getCode() {
        return code;
    }
}
