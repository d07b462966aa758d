package it.callario.ubiq.engine.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

import it.norlarel.sdk.R;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.core.NetworkHelper;
import it.callario.ubiq.engine.core.UbiqEngine;
import it.callario.ubiq.engine.core.UbiqEngineManager;
import it.callario.ubiq.engine.core.UbiqLocationManager;
import it.callario.ubiq.engine.model.CaptureMetadata;
import it.callario.ubiq.engine.model.IPhotoReceiptCaptureListener;
import it.callario.ubiq.engine.model.Receipt;
import it.callario.ubiq.engine.util.StorageUtils;
import it.callario.ubiq.engine.util.Utils;

/**
 * The entry point for the engine, this activity controls the flow of the steps required to take a photo of the receipt
 * and send the picture to Ubiq. This activity should be instantiated through {@link
 * it.callario.ubiq.engine.core.UbiqEngine}.
 */
public class PhotoReceiptActivity extends FragmentActivity implements IPhotoReceiptCaptureListener, UbiqEngineActivity {
    /**
     * Log tag for this activity's debug messages.
     */
    private static final String TAG = "PhotoReceiptActivity";

    /**
     * Tag under which the capture fragment is added to the container.
     */
    private static final String TAG_FRAGMENT_CAPTURE = "PhotoCapture";

    private Receipt receipt;
    private UbiqLocationManager locationManager;
    /**
     * Created in onCreate before any early exit, so onDestroy can always dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Initializes and instantiates a fragment for taking the photo. It uses the camera API defined in Android
     * >Lollipop if possible, otherwise it uses the older API. It is also possible to provide the tutorial and help
     * flags in order to display those screens.
     *
     * @param introTutorial   Flag to determine if the user is supposed to be presented with the tutorial
     * @param introFotoHelper Flag to determine if the user is supposed to be presented with the help screen
     */
    private void instantiateCameraFragment(boolean introTutorial, boolean introFotoHelper) {
        // Stays true below Lollipop and when every camera reports only legacy or limited hardware
        // support.
        boolean legacyApi = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager cm = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String cameraId : cm.getCameraIdList()) {
                    CameraCharacteristics cc = cm.getCameraCharacteristics(cameraId);
                    int level = cc.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    // A single camera with more than limited/legacy support is enough to use the newer API
                    if (level != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY &&
                            level != CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        legacyApi = false;
                        break;
                    }
                }
            } catch (CameraAccessException | UnsupportedOperationException e) {
                // If the camera list or its characteristics cannot be read, the capture fragment
                // falls back to the older API.
                e.printStackTrace();
                legacyApi = true;
            }
        }

        FragmentPhotoReceiptCaptureBase fragment;
        if (legacyApi)
            fragment = FragmentPhotoReceiptCapture.newInstance(introTutorial, introFotoHelper);
        else
            fragment = FragmentPhotoReceiptCaptureLollipop.newInstance(introTutorial, introFotoHelper);
        // The capture fragment is added, not replaced, so later fragments stack above it in the
        // same container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, TAG_FRAGMENT_CAPTURE)
                .commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Creating a LocationManager that tracks the user's position
        locationManager= new UbiqLocationManager(this);
        //wipe cache on activity opening for getting rid of receipts that couldn't be sent before
        StorageUtils.wipeCache(this);
        // Receipt and dialog are built before the recreation check because onDestroy uses both
        // even when the activity finishes at once.
        receipt = new Receipt();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // On recreation the activity finishes instead of rebuilding, so onDestroy deletes the
        // receipt and removes the session.
        if (savedInstanceState != null) {
            /*The system will have recreated the activity in this case so the conveyed data will be carried with the
              fragment so we must not create a new one.
             */
            TFLogger.d(TAG, "The activity is being recreated, exiting");
            finish();
            return;
        } else {
            setContentView(R.layout.activity_photo_receipt);
        }

        //Retrieving help and tutorial flags from the extras in the Intent.
        Bundle extras = getIntent().getExtras();
        // Without extras the flow cannot start; a missing key inside existing extras simply reads
        // as false.
        if (extras == null) {
            throw new IllegalStateException("No extra argument provided");
        }

        //TODO: why do we need to keep the screen on?
        setForceKeepScreenOn(true);

        //If we need to, instantiate a new PhotoCapture fragment.
        boolean introTutorial = extras.getBoolean("bundleIntroTutorial");
        boolean introFotoHelper = extras.getBoolean("bundleIntoHelp");
        // A screen is shown only if its string array has at least one entry.
        if (introFotoHelper)
            introFotoHelper = HelpFotoPageAdapter.getCountHelps(this, R.array.ubiq_sdkp_intro_help) > 0;
        if (introTutorial)
            introTutorial = HelpFotoPageAdapter.getCountHelps(this, R.array.ubiq_sdkp_intro_tutorial) > 0;
        instantiateCameraFragment(introTutorial, introFotoHelper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receipt is no longer referenced, so we should delete the image receipts from the cache.
        getReceipt().delete();
        UbiqEngineManager.getInstance().removeSession();
        progressDialog.dismiss();
    }

    /**
     * This method creates and shows a dialog informing the user that in order to use this activity he needs to enable
     * the permission for camera use. When dismissed pressing the dialog, this prompts the application settings with the
     * camera permission.
     */
    private void showAlertMissingPermissionCamera() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.ubiq_sdkp_alert_permission_camera_title)
                .setMessage(R.string.ubiq_sdkp_alert_permission_camera_message)
                .setPositiveButton(R.string.ubiq_sdkp_confirm_alert_camera_ok, (dialog, which) ->
                        startActivity(
                                new Intent()
                                        .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .addCategory(Intent.CATEGORY_DEFAULT)
                                        .setData(Uri.parse("package:" + getPackageName()))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                        .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)))
                .show();
    }

    /**
     * This will ensure that the screen does not go to sleep while the application is shown.
     *
     * @param value the value to keep the screen on or off
     */
    private void setForceKeepScreenOn(boolean value) {
        Window w = getWindow();
        if (w != null) {
            View decorView = w.getDecorView();
            if (decorView != null)
                decorView.setKeepScreenOn(value);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the edit screen only drops the photo being edited, as its close button does.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Checks if pictures have already been taken. If so a dialog is shown, warning the user, if not, behaves as a normal 'back button pressed'.
        if (getReceipt().getPhotoReceipts().isEmpty()) {
            UbiqEngine.Callback callback = getCallback();
            //TODO: this following behaviour of callback (and the one below, related to cancellation) should be manged by a core class
            if (callback != null) {
                callback.onCancel();
            }
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ubiq_sdkp_foto_chiudi_title)
                    .setMessage(R.string.ubiq_sdkp_foto_chiudi_message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ubiq_sdkp_foto_chiudi_confirm, (dialog, which) -> {
                        // Photos are deleted before the cancel callback is notified and the
                        // activity closes.
                        receipt.delete();
                        UbiqEngine.Callback callback = getCallback();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        super.onBackPressed();
                    })
                    .setNeutralButton(R.string.ubiq_sdkp_foto_chiudi_cancel, null)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Lets check whether the permission to use the camera is granted, if not it shows an alert
        if (!Utils.hasCameraPermission(this))
            showAlertMissingPermissionCamera();
        locationManager.startTrackingPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Stops tracking the user's position
        locationManager.stopTrackingPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the session with a cancel whenever the activity stops without camera permission.
        if (!Utils.hasCameraPermission(this)) {
            UbiqEngine.Callback callback = getCallback();
            if (callback != null) {
                callback.onCancel();
            }
            finish();
        }
    }

    //Methods for IPhotoReceiptCaptureListener - Ubiq specific
    @Override
    public void onPhotoReceiptCapture(CaptureMetadata metadata) {

        // The edit fragment goes on the back stack, so back removes it and shows the capture
        // fragment underneath.
        FragmentPhotoReceiptEdit fragmentPhotoReceiptEdit = FragmentPhotoReceiptEdit.newInstance(metadata);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragmentPhotoReceiptEdit)
                .addToBackStack(null)
                .commit();
    }

    //Public methods that are as well necessary for the interface
    @Override
    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public UbiqEngine.Callback getCallback() {
        return UbiqEngineManager.getInstance().getCallback();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * This method is responsible for passing a particular listener to the engine manager when sending the final step of
     * the 'taking photo' process to the server.
     */
    @Override
    public void sendReceipt() {
        // A send requested after the activity is destroyed does nothing and shows no dialog.
        if (isDestroyed()) {
            return;
        }

        NetworkHelper.Listener listener = new NetworkHelper.Listener() {
            /** variable declared for displaying the ordinal number of the photo the system is currently sending */
            int currentPhoto;

            @Override
            public void onCreated() {
                if (!isDestroyed()) {
                    // Dialog changes are posted to the UI thread so the listener may be called
                    // from any thread.
                    runOnUiThread(() -> {
                        currentPhoto = 1;
                        String message = getString(R.string.ubiq_sdkp_sending_receipt_dialog_success_message,
                                currentPhoto, getReceipt().getPhotoReceipts().size());
                        progressDialog.setMessage(message);
                    });
                }
            }

            @Override
            public void onPhotoReceiptSent() {
                runOnUiThread(() -> {
                    currentPhoto++;
                    String message = getString(R.string.ubiq_sdkp_sending_receipt_dialog_success_message,
                            currentPhoto, getReceipt().getPhotoReceipts().size());
                    progressDialog.setMessage(message);
                });
            }

            @Override
            public void onError(@NonNull TFError error) {
                // The client callback runs on the calling thread, before the dialog is dismissed
                // and the activity closes.
                UbiqEngine.Callback callback = getCallback();
                if (callback != null) {
                    callback.onError(error);
                }

                runOnUiThread(() -> {
                    progressDialog.dismiss();

                    finish();
                });
            }

            @Override
            public void onComplete() {
                UbiqEngine.Callback callback = getCallback();
                if (callback != null) {
                    // The client receives the receipt id once all photos are sent.
                    callback.onDone(getReceipt().idReceipt);
                }
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    finish();
                });
            }
        };

        // Shows the dialog, and then starts sending images
        runOnUiThread(() -> {
            progressDialog.setTitle(R.string.ubiq_sdkp_sending_receipt_dialog_title);
            progressDialog.show();
        });
        UbiqEngineManager.getInstance().sendReceipt(this, getReceipt(), listener);
    }
}
