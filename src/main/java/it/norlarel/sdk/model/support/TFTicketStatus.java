package it.norlarel.sdk.model.support;

import com.google.gson.annotations.SerializedName;

/**
 * Identifies the status of the ticket.
 */
public enum TFTicketStatus {
    /**
     * The ticket is just created.
     */
    @SerializedName("1") NEW(1),
    /**
     * The ticket is in open.
     */
    @SerializedName("2") OPEN(2),
    /**
     * The ticket wait for the user.
     */
    @SerializedName("3") STALLED(3),
    /**
     * The ticket is resolved
     */
    @SerializedName("4") RESOLVED(4),
    /**
     * The ticket is rejected.
     */
    @SerializedName("5") REJECTED(5),
    /**
     * The ticket is deleted.
     */
    @SerializedName("6") DELETED(6),

    /**
     * This represent and empty ticket (used in internal operations)
     */
    @SerializedName("999") EMPTY(999);

    private final int value;

    TFTicketStatus(int text){
        this.value = text;
    }

    public int getValue(){ return this.value; }

    /**
     * Return if the ticket is considered open or closed
     */
    public boolean isOpen() {
        // Only NEW, OPEN and STALLED count as open. RESOLVED, REJECTED, DELETED and EMPTY count as
        // closed.
        return this.value == NEW.value || this.value == OPEN.value || this.value == STALLED.value;
    }
}
