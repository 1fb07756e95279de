package com.mirivo.emsr;

/**
 * A non-zero status byte answered by the card reader, e.g. EMSR.STATUS_EMSR_NO_DATA.
 */
public class EMSRException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mStatusCode;

    public EMSRException(int status) {
        super("EMSR status " + status);
        mStatusCode = status;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
