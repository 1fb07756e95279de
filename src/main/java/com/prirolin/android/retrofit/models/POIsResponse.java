/*
 * A server answer whose JSON array "pois" Gson turns into POI objects; the list stays null when
 * the field is missing.
 */
package com.prirolin.android.retrofit.models;

import com.google.gson.annotations.SerializedName;
import com.prirolin.android.models.POI;

import java.util.List;

public class POIsResponse extends BasicApiObject {

    @SerializedName("pois")
    private List<POI> pois;

    public List<POI> getPois() {
        return pois;
    }
}
