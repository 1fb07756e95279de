package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * The code and message every server answer carries; code 0 is success.
 */
public class BasicApiObject {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
