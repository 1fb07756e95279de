/*
 * An IOException that carries an integer error code. The int constructor looks up its message in a
 * fixed table: negative codes name card errors, 0 to 6 name device outcomes and 16 to 19 name
 * barcode reader outcomes. The no-arg and string constructors record code 0, so getErrorCode can't
 * tell them apart from an explicit code 0.
 */
package com.mirivo.universalreader;

import java.io.IOException;

public final class UniversalReaderException extends IOException {

	/**
	 * For serialzation
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 unless the exception is built with the int constructor.
	 */
	private int mErrorCode;
	
    public UniversalReaderException() {
    	mErrorCode = 0;
    }
    
    public UniversalReaderException(String detailMessage) {
        super(detailMessage);
        mErrorCode = 0;
    }
    
    public UniversalReaderException(int errorCode) {
        // The message has to come from a static method, because the super call must run before the
        // instance's fields are set.
        super(getDescription(errorCode));
        mErrorCode = errorCode;
    }
    
    /**
     * @return Gets the internal errorCode.
     */
    public int getErrorCode() {
    	return mErrorCode;
    }
    
    /**
     * Gets the error code description
     * 
     * @param errorCode	the internal error code
     * @return the error message.
     */
    private static String getDescription(int errorCode) {
    	String description;

    	// Any code missing from the table, such as 7 or -15, falls to the default branch, which
    	// puts the number in the message, for example "Unspecify error code 7".
    	switch (errorCode) {
		case -1:
			description = "Mifare timeout error";
			break;
		case -2:
			description = "Mifare collision error";
			break;
		case -3:
			description = "Mifare parity error";
			break;
		case -4:
			description = "Mifare frame error";
			break;
		case -5:
			description = "Mifare CRC error";
			break;
		case -6:
			description = "Mifare FIFO overflow";
			break;
		case -7:
			description = "Mifare EEPROM error";
			break;
		case -8:
			description = "Mifare invalid key";
			break;
		case -9:
			description = "Mifare generic error";
			break;
		case -10:
			description = "Mifare authentication error";
			break;
		case -11:
			description = "Mifare code error";
			break;
		case -12:
			description = "Mifare bit count error";
			break;
		case -13:
			description = "Mifare access error";
			break;
		case -14:
			description = "Mifare value error";
			break;
		case 0:
			description = "Operation sucessful";
			break;
		case 1:
			description = "Invalid command code";
			break;
		case 2:
			description = "Command not permitted";
			break;
		case 3:
			description = "Card error";
			break;
		case 4:
			description = "Syntax error";
			break;
		case 5:
			description = "No response from device";
			break;
		case 6:
			description = "No data available";
			break;
		case 16:
			description = "Barcode reader communication error";
			break;
		case 17:
			description = "No barcode read";
			break;
		case 18:
			description = "Barcode reader invalid command";
			break;
		case 19:
			description = "Barcode reader not present";
			break;
		default:
			description = "Unspecify error code " + errorCode;
			break;
		}

    	return description;
    }
}
