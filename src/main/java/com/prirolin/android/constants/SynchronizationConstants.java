package com.prirolin.android.constants;

/**
 * Class holding synchronization constants
 */
public class SynchronizationConstants {

    // region - synchronization
    public final static String TYPE_POIS = "pois";
    public final static String TYPE_PROBLEMS = "problems";
    /**
     * DebtsFragment matches this against SynchronizationEvent.getType() with equals, so the
     * strings must match exactly.
     */
    public final static String TYPE_FLATS_DEBTS = "flats_debts";
    // endregion

}
