/*
 * Wraps a list of instruments for a request, marks one as the favourite and serializes itself with
 * Gson. setFavorite and getFavorite work on the preferred flag of the list's own elements and
 * compare instruments by getUniqueId.
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class TFInstrumentRequest implements Serializable {

    @SerializedName("paymentInstruments")
    private List<TFInstrument> paymentInstruments;

    public TFInstrumentRequest(List<TFInstrument> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    /**
     * Changes the listed objects in place: each gets preferred true when its unique key equals
     * that of i, and false otherwise. An instrument that matches by key but is a different object
     * still counts, and every duplicate by key becomes preferred.
     */
    public void setFavorite(TFInstrument i) {
        String id = i.getUniqueId();

        for (TFInstrument j : this.paymentInstruments) {
            j.setPreferred(j.getUniqueId().equals(id));
        }
    }

    /**
     * Returns the first preferred instrument in list order, or null when none is set.
     */
    public TFInstrument getFavorite() {
        for (TFInstrument i : paymentInstruments) {
            if (i.isPreferred()) {
                return i;
            }
        }

        return null;
    }

    public List<TFInstrument> getPaymentInstruments() {
        return paymentInstruments;
    }

    public void setPaymentInstruments(List<TFInstrument> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    @Override
    public String toString() {
        // Serializer ignores its type and context arguments, so null is passed for both.
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFInstrumentRequest> {

        @Override
        public JsonElement serialize(TFInstrumentRequest tfInstrumentRequest,
                                     Type type,
                                     JsonSerializationContext jsonSerializationContext) {

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class,
                            TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                    .create();

            return gson.toJsonTree(tfInstrumentRequest);
        }

    }

}
