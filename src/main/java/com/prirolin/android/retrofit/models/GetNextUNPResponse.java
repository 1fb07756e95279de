/*
 * A server answer that adds the integer JSON field "unp" to the code and message; Gson leaves it
 * at 0 when the field is absent.
 */
package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;

public class GetNextUNPResponse extends BasicApiObject {

    @SerializedName("unp")
    private int unp;

    public int getUnp() {
        return unp;
    }

    public void setUnp(int unp) {
        this.unp = unp;
    }

}
