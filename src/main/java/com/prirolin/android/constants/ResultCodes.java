package com.prirolin.android.constants;

/**
 * Activity result codes
 */
public class ResultCodes {

    // region - Intent extras
    public final static String RESULT_POI_ID = "poi_id";
    // endregion
}
