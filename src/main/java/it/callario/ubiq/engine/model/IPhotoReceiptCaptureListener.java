package it.callario.ubiq.engine.model;

/**
 * Implemented by the host of a capture fragment: told of each photo taken.
 */
public interface IPhotoReceiptCaptureListener {

    void onPhotoReceiptCapture(CaptureMetadata metadata);
}
