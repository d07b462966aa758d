/*
 * Shows a live rear-camera preview with the legacy android.hardware.Camera API and captures a
 * single JPEG receipt photo. The camera is opened in surfaceCreated and released in
 * surfaceDestroyed, so the visibility changes in onResume and onPause decide when it exists. A
 * capture runs takePicture, then an optional autofocus, then actuallyTakePicture, then the JPEG
 * callback. That callback saves the bytes to a cache file and passes a CaptureMetadata to
 * mCallback. The isTakingPicture flag blocks overlapping captures, and isFlashActive with
 * wasFlashActive carries the torch state across pausePreview and resumePreview.
 */
package it.callario.ubiq.engine.ui;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import it.norlarel.sdk.R;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.core.UbiqLocationManager;
import it.callario.ubiq.engine.model.CaptureMetadata;
import it.callario.ubiq.engine.util.CameraUtils;
import it.callario.ubiq.engine.util.StorageUtils;
import it.callario.ubiq.engine.util.Utils;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class FragmentPhotoReceiptCapture extends FragmentPhotoReceiptCaptureBase implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = FragmentPhotoReceiptCapture.class.getSimpleName();
    private SurfaceView videoPreview;
    private Camera camera;

    /**
     * Null when the camera offers neither continuous-picture focus nor a mode equal to "auto";
     * only the "auto" value triggers explicit autoFocus calls.
     */
    String autoFocusMode;

    /**
     * Guards takePicture against re-entry. It is cleared after a successful save, when the error
     * dialog is dismissed, or when takePicture throws.
     */
    boolean isTakingPicture = false;
    /**
     * Torch state saved by pausePreview so that resumePreview can restore it.
     */
    boolean wasFlashActive;

    /**
     * Picture size chosen in getParametersCamera and reported as the photo dimensions in
     * CaptureMetadata.
     */
    Camera.Size cameraSize;
    private boolean flashSupported;


    public static FragmentPhotoReceiptCapture newInstance(boolean showIntoTutorial, boolean showHelp) {
        Bundle args = new Bundle();
        args.putBoolean("bundleIntroTutorial", showIntoTutorial);
        args.putBoolean("bundleIntoHelp", showHelp);

        FragmentPhotoReceiptCapture fragment = new FragmentPhotoReceiptCapture();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Main-looper handler passed to StorageUtils.saveAsync together with the save callback.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must already provide previewContainer, which receives the SurfaceView
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        videoPreview = new SurfaceView(getContext());
        SurfaceHolder holder = videoPreview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewContainer.addView(videoPreview);

        // The listener consumes every touch by returning true. A tap triggers a one-shot focus
        // only in "auto" mode, because continuous-picture mode focuses by itself.
        videoPreview.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if ("auto".equals(autoFocusMode)) {
                    TFLogger.d(TAG, "Call camera autofocus");
                    if (isCameraReady()) {
                        try {
                            camera.autoFocus(null);
                        } catch (RuntimeException e) {
                            TFLogger.e(TAG, "Could not focus", e);
                        }
                    }
                }
            }
            return true;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Making the SurfaceView visible again recreates its surface, which reopens the camera
        // through surfaceCreated.
        videoPreview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the SurfaceView destroys its surface, so surfaceDestroyed releases the camera
        // while the fragment is paused.
        videoPreview.setVisibility(View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Without permission no camera is opened, camera stays null and isCameraReady reports
        // false.
        if (!Utils.hasCameraPermission(getContext())) {
            return;
        }

        TFLogger.d(TAG, "UbiqEngine camera surfaceCreated");
        // Uses the first back-facing camera; if there is none, index 0 is opened.
        int cameraIndex = 0;
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraIndex = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraIndex);
            // The rotation is fixed at 90 degrees for portrait display, which is why the width and
            // height are swapped in the layout computed by getParametersCamera.
            camera.setDisplayOrientation(90);
            camera.setParameters(getParametersCamera());
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            if ("auto".equals(autoFocusMode)) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    TFLogger.e(TAG, "Could not focus", e);
                }
            }
        } catch (Throwable e) {
            TFLogger.e(TAG, "Camera not available", e);
            showGenericError();
        }
    }

    /**
     * Requires an open camera and a measured previewContainer. As side effects it resizes
     * videoPreview, sets autoFocusMode and flashSupported, and may disable the flash button.
     */
    private Camera.Parameters getParametersCamera() {
        Camera.Parameters parameters = camera.getParameters();
        int previewContainerW = previewContainer.getWidth();
        int previewContainerH = previewContainer.getHeight();

        int maxResolution = CameraUtils.guessMaxResolution();
        cameraSize = CameraUtils.chooseOptimalSize(parameters.getSupportedPictureSizes(), previewContainerW, previewContainerH, maxResolution);
        parameters.setPictureSize(cameraSize.width, cameraSize.height);

        Point screen = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screen);

        // The preview size is matched against the container, the screen size and the chosen
        // picture size, so the preview and the photo can share an aspect.
        Camera.Size previewSize = CameraUtils.chooseOptimalSize(parameters.getSupportedPreviewSizes(), previewContainerW, previewContainerH, screen.y, screen.x, cameraSize);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        int videoPreviewH = previewSize.height;
        int videoPreviewW = previewSize.width;

        FrameLayout.LayoutParams lp;
        // Preview sizes are landscape, so after the 90-degree rotation the displayed aspect is
        // W/H. For a 1080x1700 container and a 1920x1080 preview, the needed height is
        // 1080*1920/1080 = 1920, which exceeds 1700. The view therefore becomes 1080x1920, centred
        // and cropped vertically; otherwise it fills the height instead. Integer division
        // truncates.
        if (previewContainer.getHeight() < previewContainer.getWidth() * videoPreviewW / videoPreviewH) { //fill container width, centered
            lp = new FrameLayout.LayoutParams(previewContainer.getWidth(), previewContainer.getWidth() * videoPreviewW / videoPreviewH, Gravity.CENTER);
        } else {//fill container height, centered
            lp = new FrameLayout.LayoutParams(previewContainer.getHeight() * videoPreviewH / videoPreviewW, previewContainer.getHeight(), Gravity.CENTER);
        }

        videoPreview.setLayoutParams(lp);
        parameters.setJpegQuality(100);

        // Continuous-picture focus wins and ends the loop. A mode equal to "auto" is kept only if
        // continuous-picture is not found later.
        for (String mode : parameters.getSupportedFocusModes()) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                autoFocusMode = mode;
                break;
            } else if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                autoFocusMode = mode;
            }
        }

        if (autoFocusMode != null) {
            parameters.setFocusMode(autoFocusMode);
        }

        // A null flash mode means the camera has no flash, so the button is disabled instead of
        // wired.
        flashSupported = parameters.getFlashMode() != null;

        if (!flashSupported) {
            btnFlashAction.setOnClickListener(null);
            btnFlashAction.setEnabled(false);
        } else {
            // The torch, not the capture flash, is used, so the light stays on during the preview
            // and the shot.
            parameters.setFlashMode(isFlashActive ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        return parameters;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
            // The preview callback is detached before release, and camera is nulled so that
            // isCameraReady and setFlashStatus stop touching it.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Each photo gets a fresh UUID file name in the cache, so successive captures never
            // overwrite each other.
            StorageUtils.saveAsync(data, StorageUtils.getFileInCache(getContext(), UUID.randomUUID().toString()), new StorageUtils.SaveFileCallback() {
                @Override
                public void onDone(File f) {
                    // takePicture already stops the preview. pausePreview still turns the torch
                    // off and stops the accelerometer before the result is handed on.
                    pausePreview();
                    isTakingPicture = false;

                    CaptureMetadata metaData = new CaptureMetadata(f.getAbsolutePath(),
                            new Date(),
                            cameraSize.width,
                            cameraSize.height,
                            "CameraAPIOld",
                            autoFocusMode != null,
                            isFlashActive,
                            gyroIndicatorView.retriveAccelerometerValueX(),
                            gyroIndicatorView.retriveAccelerometerValueY(),
                            gyroIndicatorView.retriveAccelerometerValueZ(),
                            UbiqLocationManager.getLatitude(),
                            UbiqLocationManager.getLongitude());

                    mCallback.onPhotoReceiptCapture(metaData);
                    // The flash is reset after delivery, so a later resumePreview starts with the
                    // torch off.
                    isFlashActive = false;
                    wasFlashActive = false;
                    btnFlashAction.setSelected(false);
                }

                @Override
                public void onError() {
                    // The preview stays paused until the user dismisses the dialog, and only then
                    // is a new capture allowed.
                    pausePreview();
                    progressDialog.dismiss();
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
    };

    private void actuallyTakePicture() {
        // The accelerometer is frozen first, so the gyro values stored in the metadata match the
        // moment of capture.
        gyroIndicatorView.stopAccelerometer();
        try {
            videoPreview.setDrawingCacheEnabled(true);
            camera.takePicture(null, null, myPictureCallback_JPG);
            // The progress dialog is shown only after takePicture has not thrown; onError
            // dismisses it.
            progressDialog.show();
        } catch (RuntimeException e) {
            TFLogger.e(TAG, "Could not take the picture", e);
            isTakingPicture = false;
            showGenericError();

        }
    }

    @Override
    protected void takePicture() {
        if (!isTakingPicture) {
            isTakingPicture = true;
            if ("auto".equals(autoFocusMode)) {
                try {
                    // The shot is taken after the focus attempt ends, whether or not it succeeded.
                    camera.autoFocus((success, camera) -> actuallyTakePicture());
                } catch (RuntimeException e) {
                    TFLogger.e(TAG, "Could not focus, will try to take a picture", e);
                    actuallyTakePicture();
                }
            } else {
                videoPreview.setDrawingCacheEnabled(true);
                actuallyTakePicture();
            }
        }
    }

    @Override
    protected void setFlashStatus(boolean isFlashActive) {
        // The call is ignored before the camera opens, after release, or on devices without a
        // flash.
        if (!isCameraReady() || !flashSupported) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(isFlashActive ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        try {
            camera.setParameters(p);
        } catch (Throwable e) {
            TFLogger.e(TAG, "Camera not available", e);
            showGenericError();
        }
    }

    @Override
    protected boolean isCameraReady() {
        return camera != null;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    @Override
    protected void resumePreview() {
        gyroIndicatorView.startAccelerometer();
        // Restores the torch state that pausePreview saved before clearing isFlashActive.
        isFlashActive = wasFlashActive;
        setFlashStatus(isFlashActive);
        camera.startPreview();
    }

    @Override
    protected void pausePreview() {
        gyroIndicatorView.stopAccelerometer();
        if (!isCameraReady()) {
            // The camera was already released with the surface, so there is no preview to stop.
        } else if (!isFlashActive) {
            camera.stopPreview();
        } else {
            // With the torch on, the preview is briefly restarted so that the torch-off parameters
            // are applied before it stops.
            camera.startPreview();
            setFlashStatus(false);
            camera.stopPreview();
        }

        // Saves the torch state for resumePreview, then marks the flash as off.
        wasFlashActive = isFlashActive;
        isFlashActive = false;
    }
}
