package com.prirolin.android.retrofit.models;

/**
 * Answer of mobileGetFlats; nothing reads more than its code and message.
 */
public class FlatsResponse extends BasicApiObject {
}
