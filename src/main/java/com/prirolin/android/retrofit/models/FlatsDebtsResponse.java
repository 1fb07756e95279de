/*
 * Gson fills the Long-keyed map from the JSON key "depts"; the map may be null when that key is
 * absent.
 */
package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;
import com.prirolin.android.models.Flat;

import java.util.Map;

public class FlatsDebtsResponse extends BasicApiObject {

    @SerializedName("depts")
    private Map<Long, Flat> flatMap;

    public Map<Long, Flat> getFlatMap() {
        return flatMap;
    }

    public void setFlatMap(Map<Long, Flat> flatMap) {
        this.flatMap = flatMap;
    }

}
