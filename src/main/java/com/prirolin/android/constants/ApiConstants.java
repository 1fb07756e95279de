/*
 * Declares an empty public class with no fields or methods.
 */
package com.prirolin.android.constants;

public class ApiConstants {
}
