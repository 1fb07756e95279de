package com.prirolin.android.models;

/**
 * Outcome of an API call: status 1 is success, with the data in object; otherwise msg tells why.
 */
public class ApiResult<T> {
    private int status;
    private String msg;
    private T object;

    public ApiResult(int status, String msg, T object) {
        this.status = status;
        this.msg = msg;
        this.object = object;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getObject() {
        return object;
    }
}
