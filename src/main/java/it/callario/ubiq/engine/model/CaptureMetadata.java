/*
 * An immutable record of one capture, built by the capture fragment when a photo is saved and read
 * when the upload data is assembled. It is Parcelable so it can travel inside a Bundle or Intent.
 * writeToParcel and the private Parcel constructor must keep exactly the same field order, because
 * the parcel is read back by position with no keys.
 */
package it.callario.ubiq.engine.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * What is known of a photo when it is taken: its file, the camera and the device's position.
 * Latitude and longitude are null when no position is known.
 */
public class CaptureMetadata implements Parcelable {

    /**
     * Absolute path of the saved JPEG.
     */
    public final String filePath;
    /**
     * Must not be null: writeToParcel calls getTime on it.
     */
    public final Date captureDate;
    /**
     * Width and height in pixels of the picture size set on the camera.
     */
    public final int width;
    public final int height;
    /** GlobalConstants.K_CAMERA_API_LEVEL_OLD or K_CAMERA_API_LEVEL_NEW */
    public final String cameraApi;
    public final boolean autoFocus;
    public final boolean flash;
    /**
     * Accelerometer readings at capture time, one per axis.
     */
    public final float accelerometerX;
    public final float accelerometerY;
    public final float accelerometerZ;
    /**
     * Boxed so that null can stand for no known position.
     */
    public final Double latitude;
    public final Double longitude;

    public CaptureMetadata(String filePath, Date captureDate, int width, int height, String cameraApi,
                           boolean autoFocus, boolean flash, float accelerometerX, float accelerometerY,
                           float accelerometerZ, Double latitude, Double longitude) {
        this.filePath = filePath;
        this.captureDate = captureDate;
        this.width = width;
        this.height = height;
        this.cameraApi = cameraApi;
        this.autoFocus = autoFocus;
        this.flash = flash;
        this.accelerometerX = accelerometerX;
        this.accelerometerY = accelerometerY;
        this.accelerometerZ = accelerometerZ;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private CaptureMetadata(Parcel in) {
        // Reads in the exact write order; the two booleans come back from ints, 1 as true and 0 as
        // false.
        this(in.readString(), new Date(in.readLong()), in.readInt(), in.readInt(), in.readString(),
                in.readInt() != 0, in.readInt() != 0, in.readFloat(), in.readFloat(), in.readFloat(),
                (Double) in.readValue(null), (Double) in.readValue(null));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(captureDate.getTime());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(cameraApi);
        dest.writeInt(autoFocus ? 1 : 0);
        dest.writeInt(flash ? 1 : 0);
        dest.writeFloat(accelerometerX);
        dest.writeFloat(accelerometerY);
        dest.writeFloat(accelerometerZ);
        // writeValue tags each value with its type, so a null Double round-trips as null, which
        // writeDouble could not carry.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no special contents are reported.
        return 0;
    }

    public static final Creator<CaptureMetadata> CREATOR = new Creator<CaptureMetadata>() {
        @Override
        public CaptureMetadata createFromParcel(Parcel in) {
            return new CaptureMetadata(in);
        }

        @Override
        public CaptureMetadata[] newArray(int size) {
            return new CaptureMetadata[size];
        }
    };
}
