package it.callario.ubiq.engine.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The receipt being captured: its photos, in the order they were taken, and the id the server
 * gives it once created.
 */
public class Receipt {

    /** Set from the server's answer to the create request; null until then. */
    public String idReceipt;

    private final List<PhotoReceipt> photoReceipts = new ArrayList<>();

    public List<PhotoReceipt> getPhotoReceipts() {
        return photoReceipts;
    }

    /**
     * Deletes the photo files and empties the list.
     */
    public void delete() {
        for (PhotoReceipt photoReceipt : photoReceipts) {
            //noinspection ResultOfMethodCallIgnored
            photoReceipt.filePath.delete();
        }
        photoReceipts.clear();
    }

    /**
     * The create request's body.
     */
    public JSONObject getJSONParams() throws JSONException {
        return new JSONObject().put("numPhotos", photoReceipts.size());
    }
}
