/*
 * Drives a camera2 preview and still capture inside the base capture fragment, with every callback
 * posted to one main-thread handler. surfaceCreated picks the back camera, the picture and preview
 * sizes, sizes the SurfaceView, builds the JPEG ImageReader and opens the camera; onOpened creates
 * one session over the preview surface and the reader; onConfigured starts the repeating preview.
 * takePicture sends a single still request to the reader, onImageAvailable copies the JPEG and
 * saves it asynchronously, and the save callback builds CaptureMetadata for the listener. The
 * torch is part of the preview request, so pausing and resuming the preview also saves and
 * restores the flash state.
 */
package it.callario.ubiq.engine.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.norlarel.sdk.R;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.core.GlobalConstants;
import it.callario.ubiq.engine.core.UbiqLocationManager;
import it.callario.ubiq.engine.model.CaptureMetadata;
import it.callario.ubiq.engine.util.CameraUtils;
import it.callario.ubiq.engine.util.StorageUtils;
import it.callario.ubiq.engine.util.Utils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * Captures a receipt photo with the camera2 API, for cameras with more than limited hardware
 * support. As in the legacy variant, the camera is opened when the preview surface is created and
 * closed when it is destroyed; the picture is a JPEG read from an ImageReader.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FragmentPhotoReceiptCaptureLollipop extends FragmentPhotoReceiptCaptureBase
        implements SurfaceHolder.Callback, ImageReader.OnImageAvailableListener {
    private static final String TAG = FragmentPhotoReceiptCaptureLollipop.class.getSimpleName();

    /**
     * Camera, reader and save callbacks all run on the main looper, so the fields below are read
     * and written on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SurfaceView videoPreview;
    private SurfaceHolder previewHolder;
    private CameraDevice camera;
    /**
     * Non-null only between onConfigured and closeCamera; isCameraReady tests it.
     */
    private CameraCaptureSession session;
    /**
     * Kept so flash changes can rebuild and repeat the same preview request.
     */
    private CaptureRequest.Builder previewRequest;
    private ImageReader imageReader;
    /**
     * Chosen in surfaceCreated and reused for the metadata's width and height.
     */
    private Size pictureSize;

    /**
     * True when continuous-picture autofocus is available; each request then asks for it.
     */
    private boolean autoFocus;
    private boolean flashSupported;
    /**
     * Blocks a second capture while one is still in flight.
     */
    private boolean isTakingPicture;
    /**
     * Torch state saved by pausePreview and put back by resumePreview.
     */
    private boolean wasFlashActive;

    public static FragmentPhotoReceiptCaptureLollipop newInstance(boolean showIntoTutorial, boolean showHelp) {
        Bundle args = new Bundle();
        args.putBoolean(GlobalConstants.BUNDLE_INTRO_TUTORIAL, showIntoTutorial);
        args.putBoolean(GlobalConstants.BUNDLE_INTRO_HELP, showHelp);

        FragmentPhotoReceiptCaptureLollipop fragment = new FragmentPhotoReceiptCaptureLollipop();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The preview view is created in code and added to the base layout's container; its size
        // is set later, once the camera's preview size is known.
        videoPreview = new SurfaceView(getContext());
        videoPreview.getHolder().addCallback(this);
        previewContainer.addView(videoPreview);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Showing the SurfaceView again recreates its surface, which reopens the camera through
        // surfaceCreated.
        videoPreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the SurfaceView destroys its surface, which closes the camera through
        // surfaceDestroyed.
        videoPreview.setVisibility(View.GONE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without camera permission nothing is opened, session stays null and isCameraReady stays
        // false.
        if (!Utils.hasCameraPermission(getContext())) {
            return;
        }
        // Stored so onOpened and onConfigured can reach the surface; surfaceDestroyed sets it to
        // null to mark the surface as gone.
        previewHolder = holder;
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = backCameraId(cameraManager);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            int previewContainerW = previewContainer.getWidth();
            int previewContainerH = previewContainer.getHeight();
            // The picture size is picked first because the preview size is chosen to match it.
            pictureSize = CameraUtils.chooseOptimalSize(map.getOutputSizes(ImageFormat.JPEG),
                    previewContainerW, previewContainerH, CameraUtils.guessMaxResolution());
            Point screen = new Point();
            // The screen size is passed with its axes swapped, height then width, as the limits
            // for the preview size.
            getActivity().getWindowManager().getDefaultDisplay().getSize(screen);
            Size previewSize = CameraUtils.chooseOptimalSize(map.getOutputSizes(SurfaceHolder.class),
                    previewContainerW, previewContainerH, screen.y, screen.x, pictureSize);
            // Asks the surface for buffers of exactly the preview size so the camera can output to
            // it.
            holder.setFixedSize(previewSize.getWidth(), previewSize.getHeight());
            // landscape sizes in a portrait view, filled and centred as in the legacy variant
            if (previewContainerH < previewContainerW * previewSize.getWidth() / previewSize.getHeight()) {
                // Camera sizes are landscape, so width over height gives the view's height over
                // width. Example: a 1080x1500 container with a 1920x1080 preview needs
                // 1080*1920/1080 = 1920 in height; since 1500 < 1920 the view becomes 1080x1920,
                // centred, and overflows the container vertically.
                videoPreview.setLayoutParams(new FrameLayout.LayoutParams(previewContainerW,
                        previewContainerW * previewSize.getWidth() / previewSize.getHeight(), Gravity.CENTER));
            } else {
                // Otherwise the height fills: a 1080x2000 container gives 2000*1080/1920 = 1125 in
                // width, wider than the container and centred.
                videoPreview.setLayoutParams(new FrameLayout.LayoutParams(previewContainerH * previewSize.getHeight() / previewSize.getWidth(),
                        previewContainerH, Gravity.CENTER));
            }

            // Only continuous-picture mode counts; any other AF mode leaves autoFocus false.
            int[] focusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            autoFocus = false;
            for (int i = 0; focusModes != null && i < focusModes.length; i++) {
                autoFocus |= focusModes[i] == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
            }
            // FLASH_INFO_AVAILABLE may be null, which Boolean.TRUE.equals treats as no flash.
            flashSupported = Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
            if (!flashSupported) {
                // Without a flash the button is disabled and loses its listener, and setFlashMode
                // never sets a flash mode.
                btnFlashAction.setOnClickListener(null);
                btnFlashAction.setEnabled(false);
            }

            // maxImages is 1: only one JPEG is held at a time, matching the single capture allowed
            // by isTakingPicture.
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(this, handler);
            // Opening is asynchronous; cameraCallback continues the setup.
            cameraManager.openCamera(cameraId, cameraCallback, handler);
        } catch (CameraAccessException | RuntimeException e) {
            TFLogger.e(TAG, "Camera not available", e);
            showGenericError();
        }
    }

    /**
     * The first back-facing camera, else the first one.
     */
    private static String backCameraId(CameraManager cameraManager) throws CameraAccessException {
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraMetadata.LENS_FACING_BACK) {
                return id;
            }
        }
        // With no back-facing camera the first id is used; an empty list throws here and is caught
        // in surfaceCreated.
        return ids[0];
    }

    private final CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // the surface may have gone while the camera was opening
            if (previewHolder == null) {
                cameraDevice.close();
                return;
            }
            camera = cameraDevice;
            try {
                // One session feeds both outputs, so preview and still capture share it without
                // reconfiguring.
                camera.createCaptureSession(Arrays.asList(previewHolder.getSurface(), imageReader.getSurface()), sessionCallback, handler);
            } catch (CameraAccessException | RuntimeException e) {
                TFLogger.e(TAG, "Camera not available", e);
                showGenericError();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Closes the device handed in as well as any stored one, since camera is still null if
            // the disconnect arrives instead of onOpened.
            cameraDevice.close();
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            TFLogger.e(TAG, "Camera error " + error, null);
            cameraDevice.close();
            closeCamera();
            showGenericError();
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            // The camera may have been closed while the session was being configured.
            if (camera == null) {
                return;
            }
            try {
                previewRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                // Preview requests target only the preview surface; the reader is targeted by
                // still captures alone.
                previewRequest.addTarget(previewHolder.getSurface());
                setFocusMode(previewRequest);
                session = cameraCaptureSession;
                // session is set before resumePreview because isCameraReady reads it.
                resumePreview();
            } catch (CameraAccessException | RuntimeException e) {
                TFLogger.e(TAG, "Camera not available", e);
                showGenericError();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            TFLogger.e(TAG, "Camera session not configured", null);
            showGenericError();
        }
    };

    private void setFocusMode(CaptureRequest.Builder request) {
        if (autoFocus) {
            request.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
    }

    private void setFlashMode(CaptureRequest.Builder request, boolean flashOn) {
        if (flashSupported) {
            // FLASH_MODE_TORCH keeps the light on for every frame, so it is lit in the preview and
            // when the still is taken.
            request.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so an onOpened still pending closes the device it receives instead of
        // using a dead surface.
        previewHolder = null;
        closeCamera();
    }

    /**
     * Closes session, camera and reader in that order and nulls each field, so a second call does
     * nothing.
     */
    private void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    protected boolean isCameraReady() {
        return session != null;
    }

    @Override
    protected void takePicture() {
        // Blocks repeated captures until the photo is saved or the error dialog is dismissed.
        if (isTakingPicture) {
            return;
        }
        isTakingPicture = true;
        // Stopped here; resumePreview starts it again.
        gyroIndicatorView.stopAccelerometer();
        try {
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            request.addTarget(imageReader.getSurface());
            setFocusMode(request);
            // The still request gets the same torch state as the preview.
            setFlashMode(request, isFlashActive);
            // No capture callback is passed: the result arrives through onImageAvailable.
            session.capture(request.build(), null, handler);
            progressDialog.show();
        } catch (CameraAccessException | RuntimeException e) {
            TFLogger.e(TAG, "Could not take the picture", e);
            // Reset so the user can try again after the error.
            isTakingPicture = false;
            showGenericError();
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        byte[] jpeg;
        // acquireLatestImage may return null when no image is ready; try-with-resources closes the
        // image, freeing the reader's single slot.
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            // A JPEG image has one plane whose buffer holds the whole encoded file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        }
        // Read now because the save finishes later and pausePreview in onDone clears isFlashActive
        // before the metadata is built.
        final boolean flash = isFlashActive;
        // Each photo gets a random file name in the cache directory; the result comes back on the
        // handler.
        StorageUtils.saveAsync(jpeg, StorageUtils.getFileInCache(getContext(), UUID.randomUUID().toString()), new StorageUtils.SaveFileCallback() {
            @Override
            public void onDone(File f) {
                // After a successful save the preview stays paused; nothing in this callback
                // resumes it.
                pausePreview();
                isTakingPicture = false;

                CaptureMetadata metaData = new CaptureMetadata(f.getAbsolutePath(),
                        new Date(),
                        pictureSize.getWidth(),
                        pictureSize.getHeight(),
                        GlobalConstants.K_CAMERA_API_LEVEL_NEW,
                        autoFocus,
                        flash,
                        gyroIndicatorView.retriveAccelerometerValueX(),
                        gyroIndicatorView.retriveAccelerometerValueY(),
                        gyroIndicatorView.retriveAccelerometerValueZ(),
                        UbiqLocationManager.getLatitude(),
                        UbiqLocationManager.getLongitude());

                mCallback.onPhotoReceiptCapture(metaData);
                // the next capture starts with the torch off
                isFlashActive = false;
                // Also cleared because pausePreview above saved the torch state, and resumePreview
                // would otherwise turn it back on.
                wasFlashActive = false;
                btnFlashAction.setSelected(false);
            }

            @Override
            public void onError() {
                pausePreview();
                progressDialog.dismiss();
                // The dismiss listener, not the OK button, resets the guard and resumes, so any
                // way of closing the dialog reopens capture.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.ubiq_sdkp_error_generic_title)
                        .setMessage(R.string.ubiq_sdkp_error_generic_message)
                        .setOnDismissListener(dialog -> {
                            isTakingPicture = false;
                            resumePreview();
                        })
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }, handler);
    }

    @Override
    protected void setFlashStatus(boolean flashOn) {
        // Ignored until the session exists or when the camera has no flash.
        if (!isCameraReady() || !flashSupported) {
            return;
        }
        setFlashMode(previewRequest, flashOn);
        // The repeating request is replaced, so the new torch setting applies to the running
        // preview.
        repeatPreview();
    }

    private void repeatPreview() {
        try {
            session.setRepeatingRequest(previewRequest.build(), null, handler);
        } catch (CameraAccessException | RuntimeException e) {
            TFLogger.e(TAG, "Camera not available", e);
            showGenericError();
        }
    }

    @Override
    protected void resumePreview() {
        gyroIndicatorView.startAccelerometer();
        // Restored even if the camera is not ready, so the saved state is in place for the next
        // preview.
        isFlashActive = wasFlashActive;
        if (!isCameraReady()) {
            return;
        }
        setFlashMode(previewRequest, isFlashActive);
        repeatPreview();
    }

    @Override
    protected void pausePreview() {
        gyroIndicatorView.stopAccelerometer();
        // Saved before clearing, so resumePreview can restore it.
        wasFlashActive = isFlashActive;
        isFlashActive = false;
        if (!isCameraReady()) {
            return;
        }
        try {
            session.stopRepeating();
            if (wasFlashActive) {
                // one request with the torch off, so the light does not stay on while paused
                setFlashMode(previewRequest, false);
                // A single request with the torch off, sent because stopping the repeating request
                // alone does not change the flash mode.
                session.capture(previewRequest.build(), null, handler);
            }
        } catch (CameraAccessException | RuntimeException e) {
            // Failures while pausing are only logged; no error dialog is shown.
            TFLogger.e(TAG, "Camera not available", e);
        }
    }
}
