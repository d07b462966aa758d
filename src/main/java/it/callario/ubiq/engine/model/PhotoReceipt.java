/*
 * Wraps one captured photo of a Receipt: it keeps the capture metadata, a File for the saved
 * image, and mutable fields for luminance, processing time and crop results that are assigned
 * after capture. getJSONParams turns all of this into the body of the photo upload. The owning
 * Receipt is kept so its server id goes into each request; while that id is still null, the key is
 * left out of the JSON.
 */
package it.callario.ubiq.engine.model;

import it.callario.ubiq.engine.core.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One photo of a receipt: its file, how it was taken and how it was cropped.
 */
public class PhotoReceipt {

    /**
     * Owner of this photo; only its idReceipt is read here.
     */
    private final Receipt receipt;
    /** zero-based position in the receipt */
    public final int idPhoto;
    public final CaptureMetadata metadata;
    /**
     * Starts as the metadata's path; Receipt.delete removes the file it names.
     */
    public File filePath;

    /**
     * These fields default to zero or false until assigned and are sent as they stand.
     */
    public float luminanceValue;
    public int timeProcessingSeconds;
    public int croppedImageWidth;
    public int croppedImageHeight;
    public boolean cropCornerTopLeftChanged;
    public boolean cropCornerTopRightChanged;
    public boolean cropCornerBottomRightChanged;
    public boolean cropCornerBottomLeftChanged;

    public PhotoReceipt(Receipt receipt, int idPhoto, CaptureMetadata metadata) {
        this.receipt = receipt;
        this.idPhoto = idPhoto;
        this.metadata = metadata;
        this.filePath = new File(metadata.filePath);
    }

    /**
     * The upload request's data: the receipt's id, the capture and the crop. An unknown position
     * leaves out latitude and longitude.
     */
    public JSONObject getJSONParams() throws JSONException {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII whatever the device locale.
        DateFormat dateFormat = new SimpleDateFormat(GlobalConstants.DATE_ISO8601_DATE_FORMATTER, Locale.US);
        // The date is written in the web service's time zone rather than the device's.
        dateFormat.setTimeZone(TimeZone.getTimeZone(GlobalConstants.DATE_WEB_SERVICE_TIME_ZONE));
        // JSONObject.put with a null value removes the key, which is how a null latitude,
        // longitude or idReceipt ends up missing from the body.
        return new JSONObject()
                .put("idReceipt", receipt.idReceipt)
                .put("idPhoto", idPhoto)
                .put("captureDate", dateFormat.format(metadata.captureDate))
                .put("width", metadata.width)
                .put("height", metadata.height)
                .put("cameraApi", metadata.cameraApi)
                .put("autoFocus", metadata.autoFocus)
                .put("flash", metadata.flash)
                .put("accelerometerX", metadata.accelerometerX)
                .put("accelerometerY", metadata.accelerometerY)
                .put("accelerometerZ", metadata.accelerometerZ)
                .put("latitude", metadata.latitude)
                .put("longitude", metadata.longitude)
                .put("luminanceValue", luminanceValue)
                .put("timeProcessingSeconds", timeProcessingSeconds)
                .put("croppedImageWidth", croppedImageWidth)
                .put("croppedImageHeight", croppedImageHeight)
                .put("cropCornerTopLeftChanged", cropCornerTopLeftChanged)
                .put("cropCornerTopRightChanged", cropCornerTopRightChanged)
                .put("cropCornerBottomRightChanged", cropCornerBottomRightChanged)
                .put("cropCornerBottomLeftChanged", cropCornerBottomLeftChanged);
    }
}
