package it.norlarel.sdk.model.support;

import java.io.Serializable;

/**
 * Location attached to a ticket request. The client never sets it, so it carries no fields and
 * the request leaves it out.
 */
public class TFLocation implements Serializable {
}
