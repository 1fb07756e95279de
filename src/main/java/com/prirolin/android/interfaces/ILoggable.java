/*
 * Declares toLog, through which implementers return a string used for logging.
 */
package com.prirolin.android.interfaces;

public interface ILoggable {
	String toLog();
}
