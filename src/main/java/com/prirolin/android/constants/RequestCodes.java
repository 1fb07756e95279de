package com.prirolin.android.constants;

/**
 * Activity request codes
 */
public class RequestCodes {

    /**
     * Must stay distinct from other request codes that the same activity handles in
     * onActivityResult.
     */
    public final static int REQUEST_SEARCH_POI = 1001;
}
