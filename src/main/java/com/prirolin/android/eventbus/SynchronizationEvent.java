/*
 * A mutable event object that carries a synchronization type string plus two boxed flags: whether
 * a sync is running and whether it succeeded. DebtsFragment only acts when the type equals
 * TYPE_FLATS_DEBTS, and then branches on the running flag.
 */
package com.prirolin.android.eventbus;

/**
 * Event triggered when synchronization progress starts or ends
 */
public class SynchronizationEvent {

    // region - fields
    private String type;
    /**
     * Boxed Boolean, so it can hold null, but DebtsFragment unboxes it in an if. Senders of that
     * type must therefore pass a non-null value.
     */
    private Boolean isSynchronizing;
    /**
     * Also boxed. DebtsFragment never reads it, so a finished sync reloads the list whether or not
     * it succeeded.
     */
    private Boolean isSuccess;
    // endregion

    // region - constructor
    public SynchronizationEvent(String type, Boolean isSynchronizing, Boolean isSuccess) {
        this.type = type;
        this.isSynchronizing = isSynchronizing;
        this.isSuccess = isSuccess;
    }
    // endregion

    // region - accessors
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getSynchronizing() {
        return isSynchronizing;
    }

    public void setSynchronizing(Boolean synchronizing) {
        isSynchronizing = synchronizing;
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }
    // endregion
}
