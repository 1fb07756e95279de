package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;
import com.prirolin.android.models.User;

/**
 * The login answer: the user itself, with the code and message of every answer.
 */
public class LoginResponse extends User {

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
