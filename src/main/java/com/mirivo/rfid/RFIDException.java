package com.mirivo.rfid;

/**
 * An error code from a contactless card exchange, e.g. -6 for a reply of the wrong length.
 */
public class RFIDException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mCode;

    public RFIDException(int code) {
        super("RFID error " + code);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
