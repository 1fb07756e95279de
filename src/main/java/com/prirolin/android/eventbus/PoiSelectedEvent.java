package com.prirolin.android.eventbus;

/**
 * Event triggered when poi is selected
 */
public class PoiSelectedEvent {

    // region - fields
    private long poiId;
    // endregion

    // region - constructor
    public PoiSelectedEvent(long poiId) {
        this.poiId = poiId;
    }
    // endregion

    // region - accessors
    public long getPoiId() {
        return poiId;
    }

    /**
     * EventBus hands the same instance to every subscriber, so changing the id here affects
     * subscribers called afterwards.
     */
    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }
    // endregion
}
