/*
 * Lists the channels a ticket can come from. @SerializedName gives Gson the lowercase names, for
 * example MOBILE as "mobile", and getValue returns the same text, which fits the String source
 * field of TFTicketRequest.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.annotations.SerializedName;

/**
 * Identifies the source of the generation of the ticket.
 */
public enum TFTicketSource {
    @SerializedName("web") WEB("web"),
    @SerializedName("mobile") MOBILE("mobile"),
    @SerializedName("facebook") FACEBOOK("facebook"),
    @SerializedName("google") GOOGLE("google");

    private final String value;

    TFTicketSource(String text) {
        this.value = text;
    }

    public String getValue() {
        return this.value;
    }
}
