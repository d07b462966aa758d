/*
 * Wraps one public int field, idTicket, which holds a ticket's id.
 */
package it.norlarel.sdk.model.support;

import java.io.Serializable;

public class TFTicketResponse implements Serializable {

    public int idTicket;

}
