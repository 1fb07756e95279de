/*
 * Checked exception holding a code string; its message stays null.
 */
package com.prirolin.android.printer;

public class PrinterException extends Exception {
    private String code;

    public PrinterException(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
