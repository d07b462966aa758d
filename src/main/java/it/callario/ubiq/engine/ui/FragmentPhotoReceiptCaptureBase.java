/*
 * Drives a camera screen that photographs one receipt in several shots, and leaves the camera
 * itself to subclasses through isCameraReady, takePicture, pausePreview, resumePreview and
 * setFlashStatus. The host activity must be a UbiqEngineActivity that also implements
 * IPhotoReceiptCaptureListener. It supplies the shared Receipt, the progress dialog, the cancel
 * callback and sendReceipt. Once the mask view reports its width, initGUI shows the photo count
 * and a strip of the last shot, and it can run again when the back stack returns to this fragment.
 * An inactivity timer warns the user and then cancels the receipt and finishes the activity, while
 * help dialogs chain through didHelpFragmentClosed.
 */
package it.callario.ubiq.engine.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.norlarel.sdk.R;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.components.CustomButton;
import it.callario.ubiq.engine.components.UbiqGyroIndicatorView;
import it.callario.ubiq.engine.components.UbiqMaskView;
import it.callario.ubiq.engine.core.UbiqEngine;
import it.callario.ubiq.engine.model.IPhotoReceiptCaptureListener;
import it.callario.ubiq.engine.model.PhotoReceipt;
import it.callario.ubiq.engine.model.Receipt;
import it.callario.ubiq.engine.util.BitmapUtils;

/**
 * Listens both to its own buttons and to help dialog closes. Every help dialog is shown under the
 * tag helpScattaFoto, so the help button and the automatic close can find and dismiss whichever
 * one is on screen.
 */
public abstract class FragmentPhotoReceiptCaptureBase extends Fragment implements View.OnClickListener,
        HelpScattaFotoFragment.HelpScattaFotoFragmentListener {
    private static final String TAG = FragmentPhotoReceiptCaptureBase.class.getSimpleName();

    /**
     * Stays true until the first onCreateView has called showIntroHelp, so the intro tutorial or
     * intro help is offered only on the first view creation of this instance.
     */
    private boolean firsShowFragment = true;
    /**
     * Decides whether closing the manual help reopens the intro help. didHelpFragmentClosed
     * toggles it, and the automatic close clears it so that no intro dialog is reopened while the
     * activity finishes.
     */
    private boolean needToReopenIntroHelp = true;

    protected IPhotoReceiptCaptureListener mCallback;

    protected ProgressDialog progressDialog;

    private ImageButton btnSendReceipt;
    private CustomButton btnBackActivity;
    protected ImageButton btnFlashAction;

    private TextView tvNumPhoto;
    private TextView tvTakePictureHeader;
    private ImageView ivPrevPhoto;
    /**
     * Bottom strip of the most recent photo, shown in ivPrevPhoto. This class owns the bitmap and
     * recycles it before each replacement and in onDestroy.
     */
    private Bitmap prevPhoto;

    /**
     * Width in pixels reported by the mask view. It stays 0 until that callback arrives, and
     * initGUI uses it as both the decode width and the slice width.
     */
    private int widthMaskView;
    protected UbiqMaskView maskView;
    protected UbiqGyroIndicatorView gyroIndicatorView;
    protected FrameLayout previewContainer;

    private AlertDialog mGenericErrorAlertDialog;

    /**
     * First stage of the inactivity close: when the delay runs out, this handler and runnable show
     * the warning alert.
     */
    private Handler handlerTimerClosing;
    private Runnable runnableTimerClosing;

    /**
     * Second stage, posted by showAlertCloseCapture, which ends the capture unless the warning's
     * button is pressed first.
     */
    private Handler handlerTimerAlert;
    private Runnable runnableTimerAlert;

    protected boolean showIntroHelp;
    protected boolean showIntroTutorial;
    protected boolean isFlashActive = false;

    /**
     * Stops a second tap on the help button from stacking dialogs. It is set back to true only
     * when the manual help reports that it closed.
     */
    private boolean canOpenHelp = true;

    private UbiqEngineActivity ubiqEngineActivity;

    /**
     * Kept so onDestroyView can unregister it; otherwise the listener would keep reacting to back
     * stack changes after this view is gone.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener;

    /**
     * Lifecycle / State Handling
     **/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The error dialog is built once here, before any view exists, and showGenericError reuses
        // it. When no arguments are given, both intro flags stay false.
        initGenericAlertDialog();

        if (getArguments() != null) {
            showIntroTutorial = getArguments().getBoolean("bundleIntroTutorial");
            showIntroHelp = getArguments().getBoolean("bundleIntoHelp");
        }
    }

    /**
     * Binds the layout and creates the mask and gyro views, which are attached to the preview
     * container only in onViewCreated. The send button and the photo counter start invisible until
     * initGUI finds photos.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_receipt_multishot, container, false);
        previewContainer = (FrameLayout) view.findViewById(R.id.preview_container);

        // Relies on onAttach having already stored the host activity; the progress dialog is taken
        // from the host, not built here.
        progressDialog = ubiqEngineActivity.getProgressDialog();

        ImageButton btnCapture = (ImageButton) view.findViewById(R.id.btn_take_picture);
        btnCapture.setOnClickListener(this);
        // When the help array has no entries, the help button is made invisible but keeps its
        // space in the layout.
        if (HelpFotoPageAdapter.getCountHelps(getContext(), R.array.ubiq_sdkp_help) > 0) {
            view.findViewById(R.id.btn_action).setOnClickListener(this);
        } else {
            view.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        }

        btnBackActivity = (CustomButton) view.findViewById(R.id.btn_clear_operation);
        btnBackActivity.setOnClickListener(this);

        btnFlashAction = (ImageButton) view.findViewById(R.id.btn_torch);
        btnFlashAction.setOnClickListener(this);
        btnFlashAction.setSelected(false);

        btnSendReceipt = (ImageButton) view.findViewById(R.id.btn_send_receipt);
        btnSendReceipt.setVisibility(View.INVISIBLE);
        btnSendReceipt.setOnClickListener(this);

        tvNumPhoto = (TextView) view.findViewById(R.id.tv_num_photos);
        tvNumPhoto.setVisibility(View.INVISIBLE);

        tvTakePictureHeader = (TextView) view.findViewById(R.id.tv_title_receipt);

        maskView = new UbiqMaskView(getActivity());
        gyroIndicatorView = new UbiqGyroIndicatorView(getActivity());
        ivPrevPhoto = (ImageView) view.findViewById(R.id.image_view_previous_photo);

        // The inactivity timer starts as soon as the view is built. showIntroHelp has to run
        // before firsShowFragment is cleared below, or no intro would appear.
        startTimerCloseCapture();
        showIntroHelp();

        if (firsShowFragment) {
            firsShowFragment = false;
        }

        return view;
    }

    /**
     * Adds the mask and gyro overlays on top of the preview, and puts off initGUI until the mask
     * knows its width, because the preview strip is decoded at that width.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // add the mask view and the gyroIndicator
        RelativeLayout.LayoutParams relativeParamsMaskView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        previewContainer.addView(maskView, relativeParamsMaskView);

        RelativeLayout.LayoutParams relativeParamsGyroIndicatorView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        previewContainer.addView(gyroIndicatorView, relativeParamsGyroIndicatorView);
        maskView.setUbiqMaskViewListener(new UbiqMaskView.UbiqMaskViewListener() {
            @Override
            public void onMaskViewGetWidth(int widthMaskViewPxParam) {
                widthMaskView = widthMaskViewPxParam;
                initGUI();
            }
        });

        final FragmentActivity activity = getActivity();
        // The entry count at creation marks this fragment as the top of the back stack, so a later
        // pop that restores the count means it is visible again. Example: created with 0 entries,
        // a fragment pushed on top makes 1, and popping it back to 0 triggers the refresh below.
        final int startBackStackEntryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
        activity.getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener =
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // back on this fragment: refresh the UI and restart the preview
                        if (activity.getSupportFragmentManager().getBackStackEntryCount() == startBackStackEntryCount) {
                            if (isCameraReady()) {
                                TFLogger.d(TAG, "Resuming the preview");
                                // Before the mask callback the width is still 0, so initGUI is
                                // skipped rather than decoding at zero width; the callback runs it
                                // later.
                                if (widthMaskView > 0) {
                                    initGUI();
                                }
                                // The preview and the inactivity countdown restart only when the
                                // subclass reports the camera ready.
                                resumePreview();
                                startTimerCloseCapture();
                            }
                        }
                    }
                });
    }

    abstract protected boolean isCameraReady();

    abstract protected void takePicture();

    /**
     * The same host must pass both casts. A host that fails either one is rejected with a
     * ClassCastException naming the missing type, before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (IPhotoReceiptCaptureListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IPhotoReceiptCaptureListener");
        }

        try {
            ubiqEngineActivity = (UbiqEngineActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UbiqEngineActivity");
        }

    }

    /**
     * The accelerometer runs only while the fragment is resumed. The null check skips it when the
     * indicator has not been created yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (gyroIndicatorView != null)
            gyroIndicatorView.startAccelerometer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gyroIndicatorView != null)
            gyroIndicatorView.stopAccelerometer();
    }

    /**
     * Unregisters the back stack listener so it cannot fire against widgets that no longer exist.
     * The activity check covers a fragment that is already detached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentActivity activity = getActivity();
        if (backStackChangedListener != null && activity != null) {
            activity.getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
            backStackChangedListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This removes the pending alert, and the close that a showing alert waits for, so neither
        // runs after the fragment is destroyed.
        stopTimerCloseCapture();
        if (handlerTimerAlert != null) {
            handlerTimerAlert.removeCallbacks(runnableTimerAlert);
        }

        // The strip is taken off the ImageView before it is recycled, so the view never holds a
        // recycled bitmap.
        if (prevPhoto != null) {
            ivPrevPhoto.setImageBitmap(null);
            prevPhoto.recycle();
            prevPhoto = null;
        }
    }

    /**
     * The receipt belongs to the host activity; every delete and photo count in this class goes
     * through it.
     */
    private Receipt getReceipt() {
        return ubiqEngineActivity.getReceipt();
    }

    /**
     * The exit button deletes the receipt, reports the cancel if a callback is registered, and
     * finishes the activity only if the fragment is still attached.
     */
    private void initGenericAlertDialog() {
        mGenericErrorAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ubiq_sdkp_error_generic_title)
                .setMessage(R.string.ubiq_sdkp_error_generic_message)
                .setCancelable(false)
                .setNeutralButton(R.string.ubiq_sdkp_error_generic_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel the operation
                        getReceipt().delete();
                        UbiqEngine.Callback callback = ubiqEngineActivity.getCallback();
                        if (callback != null) {
                            callback.onCancel();
                        }
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                })
                .create();
    }

    /**
     * Posts the work to the UI thread, so callers may be off it. A detached fragment is ignored,
     * and a dialog already on screen is not shown again. An open progress dialog is dismissed
     * first so the two are not on screen together.
     */
    protected void showGenericError() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!mGenericErrorAlertDialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    mGenericErrorAlertDialog.show();
                }
            });
        }
    }

    /**
     * Init
     **/

    private void initGUI() {
        // Rebuilds everything that depends on the photo count. It runs when the mask width is
        // known, on return through the back stack, and after the receipt is cleared. The progress
        // dialog text goes back to the capture wording because the send flow changes it.
        progressDialog.setTitle(R.string.ubiq_sdkp_title_capture_photo);
        progressDialog.setMessage(getString(R.string.ubiq_sdkp_name_capture_photo));

        int numPhotos = getReceipt().getPhotoReceipts().size();

        if (numPhotos > 0) {
            // With photos, the newest one is decoded at mask width (height passed as -1) and cut
            // to a bottom strip as tall as ivPrevPhoto. The full decode is recycled once sliced,
            // and the old strip is recycled before it is replaced.
            PhotoReceipt photoReceipt = getReceipt().getPhotoReceipts().get(numPhotos - 1);
            Bitmap photo = BitmapUtils.decodeSampledBitmapFromFile(photoReceipt.filePath, widthMaskView, -1, false);
            if (prevPhoto != null) {
                prevPhoto.recycle();
            }
            prevPhoto = BitmapUtils.getBottomSlice(photo, ivPrevPhoto.getHeight(), widthMaskView);
            photo.recycle();
            ivPrevPhoto.setImageBitmap(prevPhoto);

            // The counter shows the number of shots, for example 3 after three photos, and the
            // header and back button switch to their non-zero wording.
            tvNumPhoto.setVisibility(View.VISIBLE);
            tvNumPhoto.setText(String.valueOf(numPhotos));

            tvTakePictureHeader.setText(getString(R.string.ubiq_sdkp_photo_receipt_take_picture_header_count_not_zero));
            btnBackActivity.setText(getString(R.string.ubiq_sdkp_photo_receipt_back_activity_count_not_zero));

            // The send button appears only when the send_from_capture bool resource is true;
            // otherwise photos can be added but there is no send button on this screen.
            boolean hasEnableSendFromCapture = getResources().getBoolean(R.bool.ubiq_sdkp_send_from_capture_enabled);
            btnSendReceipt.setVisibility(hasEnableSendFromCapture ? View.VISIBLE : View.INVISIBLE);

            maskView.showMultiShotBackground(true);

        } else {
            // With zero photos every count-dependent widget is reset, which is what the
            // clear-operation confirm relies on after it deletes the receipt.
            ivPrevPhoto.setImageBitmap(null);
            maskView.showMultiShotBackground(false);
            tvTakePictureHeader.setText(getString(R.string.ubiq_sdkp_photo_receipt_take_picture_header_count_zero));
            btnBackActivity.setText(getString(R.string.ubiq_sdkp_photo_receipt_back_activity_count_zero));
            tvNumPhoto.setVisibility(View.INVISIBLE);
            tvNumPhoto.setText(String.valueOf(0));
            btnSendReceipt.setVisibility(View.INVISIBLE);
        }
    }


    /******* Automatic close of the Activity ************************************************/

    /**
     * Method invocated to init the automatic closing of the Photographic Activity
     */
    private void startTimerCloseCapture() {
        // Cancelling first keeps at most one warning pending, so restarting on each return to this
        // fragment resets the countdown instead of stacking alerts. The resource value is in
        // milliseconds, as postDelayed expects.
        stopTimerCloseCapture();
        // Init the Handler used to start de process
        this.handlerTimerClosing = new Handler();
        this.runnableTimerClosing = new Runnable() {
            @Override
            public void run() {
                FragmentPhotoReceiptCaptureBase.this.showAlertCloseCapture();
            }
        };

        int automatic_close_alert_timeout = this.getContext().getResources().getInteger(R.integer.ubiq_sdkp_auto_close_alert_timeout);

        this.handlerTimerClosing.postDelayed(this.runnableTimerClosing, automatic_close_alert_timeout);
    }

    /**
     * Method invocated to stop the automatic closing of the Photographic Activity
     */
    private void stopTimerCloseCapture() {
        // Stop the runable process
        if (this.handlerTimerClosing != null && this.runnableTimerClosing != null) {
            // Cancels only the warning stage; a warning already on screen keeps its own timer
            // running.
            this.handlerTimerClosing.removeCallbacks(this.runnableTimerClosing);
        }
    }

    /**
     * Method used to display the Alert about the automatic closing of the Photographic Activity
     */
    final void showAlertCloseCapture() {
        // The close timeout is in milliseconds but shown in whole seconds. For example, 30000
        // gives 30 for both the plural choice and the number in the message, and 1500 truncates to
        // 1.
        int automatic_close_timeout = this.getContext().getResources().getInteger(R.integer.ubiq_sdkp_auto_close_timeout);
        Resources res = getResources();

        String alertMessageCloseAutomatic = res.getQuantityString(R.plurals.ubiq_sdkp_alert_closing_automatic_message,
                automatic_close_timeout / 1000, (automatic_close_timeout / 1000));
        // The alert is not cancelable, so it ends only through its button or the second timer. The
        // button removes that timer first so the close does not run twice.
        final AlertDialog alertCloseAutomatic = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ubiq_sdkp_alert_closing_automatic_title_multi_shot)
                .setMessage(alertMessageCloseAutomatic)
                .setCancelable(false)
                .setNeutralButton(R.string.ubiq_sdkp_alert_closing_automatic_close_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handlerTimerAlert.removeCallbacks(runnableTimerAlert);
                        closeAutomaticSDKCapture();
                    }
                }).show();

        //runnable
        handlerTimerAlert = new Handler();
        // The close runs when the timeout expires even if the alert has already gone; the
        // isShowing check only avoids dismissing it twice.
        runnableTimerAlert = new Runnable() {
            @Override
            public void run() {
                if (alertCloseAutomatic.isShowing()) {
                    alertCloseAutomatic.dismiss();
                }
                closeAutomaticSDKCapture();
            }
        };
        handlerTimerAlert.postDelayed(runnableTimerAlert, automatic_close_timeout);
    }

    /**
     * Method used to cancel the operation and close the Activity automatically.
     */
    private void closeAutomaticSDKCapture() {
        // The receipt is deleted and the cancel reported before the activity check, so both take
        // effect even if the activity is gone. Clearing needToReopenIntroHelp means a manual help
        // close reported during shutdown does not reopen the intro help. dismissAllowingStateLoss
        // lets the help go even after state has been saved.
        this.getReceipt().delete();
        UbiqEngine.Callback callback = this.ubiqEngineActivity.getCallback();
        if (callback != null) {
            callback.onCancel();
        }

        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        needToReopenIntroHelp = false;
        HelpScattaFotoFragment oldFragment = (HelpScattaFotoFragment) activity.getSupportFragmentManager().findFragmentByTag("helpScattaFoto");
        if (oldFragment != null) {
            oldFragment.dismissAllowingStateLoss();
        }
        activity.finish();
    }

    /**
     * Button Actions
     **/

    @Override
    public void onClick(View view) {
        // Taps are ignored until the subclass reports the camera ready. Taking a picture stops the
        // inactivity timer without restarting it; the timer restarts when the back stack returns
        // to this fragment.
        if (view.getId() == R.id.btn_take_picture) {
            if (!isCameraReady()) {
                return;
            }

            // stop the automatic close when user start take picture
            stopTimerCloseCapture();
            takePicture();

        } else if (view.getId() == R.id.btn_action) {
            // Any help dialog already under the shared tag is dismissed before the manual help is
            // shown. The listener is set so that its close resets canOpenHelp.
            if (canOpenHelp) {
                canOpenHelp = false;
                HelpScattaFotoFragment oldFragment = (HelpScattaFotoFragment) getActivity().getSupportFragmentManager().findFragmentByTag("helpScattaFoto");
                if (oldFragment != null) {
                    oldFragment.dismissAllowingStateLoss();
                }
                HelpScattaFotoFragment helpScattaFotoFrag = HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_help);
                helpScattaFotoFrag.show(getActivity().getSupportFragmentManager(), "helpScattaFoto");
                helpScattaFotoFrag.setHelpScattaFotoFragmentListener(this);
            }

        } else if (view.getId() == R.id.btn_clear_operation) {
            // if photos were already taken, ask before deleting them
            if (getReceipt().getPhotoReceipts().size() > 0) {
                // The preview stays paused while the dialog is up. The dialog is not cancelable,
                // so both of its buttons end by resuming the preview.
                pausePreview();

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_foto_chiudi_title)
                        .setMessage(R.string.ubiq_sdkp_foto_chiudi_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ubiq_sdkp_foto_chiudi_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // delete photoReceipts and set up the UI
                                        getReceipt().delete();
                                        initGUI();
                                        showIntroHelp();
                                        resumePreview();
                                    }
                                })
                        .setNeutralButton(R.string.ubiq_sdkp_foto_chiudi_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resumePreview();
                                    }
                                })
                        .show();
            } else {
                // cancel the operation
                getReceipt().delete();
                UbiqEngine.Callback callback = ubiqEngineActivity.getCallback();
                if (callback != null) {
                    callback.onCancel();
                }
                getActivity().finish();
            }

        } else if (view.getId() == R.id.btn_torch) {
            if (!isCameraReady()) {
                return;
            }

            isFlashActive = !isFlashActive;
            setFlashStatus(isFlashActive);
            btnFlashAction.setSelected(isFlashActive);

        } else if (view.getId() == R.id.btn_send_receipt) {
            // the user wants to send the receipt
            pausePreview();

            // The dialog is cancelable: back or an outside tap resumes the preview through the
            // cancel listener, just like the neutral button. Confirming leaves the preview paused
            // and hands off to sendReceipt with the progress dialog on screen.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.ubiq_sdkp_foto_conferma_invio_alert_ask_send_receipt_title)
                    .setMessage(R.string.ubiq_sdkp_foto_conferma_invio_alert_ask_send_receipt_message)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resumePreview();
                        }
                    })
                    .setPositiveButton(R.string.ubiq_sdkp_alert_button_confirm_alert_ask_send_receipt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //TODO add analytics
                            progressDialog.setTitle(R.string.ubiq_sdkp_tile_alert_invio_1);
                            progressDialog.setMessage(getString(R.string.ubiq_sdkp_general_message_waiting));
                            progressDialog.show();

                            ubiqEngineActivity.sendReceipt();
                        }
                    })
                    .setNeutralButton(R.string.ubiq_sdkp_alert_button_cancel_alert_ask_send_receipt_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resumePreview();
                        }
                    })
                    .show();
        }
    }

    protected abstract void pausePreview();

    protected abstract void resumePreview();

    protected abstract void setFlashStatus(boolean flashOn);

    /**
     * The tutorial wins when both flags are set; the intro help then follows from
     * didHelpFragmentClosed once the tutorial closes. Nothing is shown once firsShowFragment is
     * false.
     */
    private void showIntroHelp() {
        if (showIntroTutorial && firsShowFragment) {
            HelpScattaFotoFragment helpScattaFotoFrag = HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_intro_tutorial);
            helpScattaFotoFrag.show(getActivity().getSupportFragmentManager(), "helpScattaFoto");
            helpScattaFotoFrag.setHelpScattaFotoFragmentListener(this);
        } else if (showIntroHelp && firsShowFragment) {
            HelpScattaFotoFragment helpScattaFotoFrag = HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_intro_help);
            helpScattaFotoFrag.show(getActivity().getSupportFragmentManager(), "helpScattaFoto");
            helpScattaFotoFrag.setHelpScattaFotoFragmentListener(this);
        }
    }

    /**
     * Chains help dialogs according to the array the closed one used. Closes that arrive after the
     * activity is gone or destroyed are ignored.
     */
    @Override
    public void didHelpFragmentClosed(int arrayResID) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (arrayResID == R.array.ubiq_sdkp_intro_tutorial) {
            if (showIntroHelp) {
                HelpScattaFotoFragment helpScattaFotoFrag = HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_intro_help);
                helpScattaFotoFrag.show(activity.getSupportFragmentManager(), "helpScattaFoto");
                helpScattaFotoFrag.setHelpScattaFotoFragmentListener(this);
            }
        }
        else if (arrayResID == R.array.ubiq_sdkp_help) {
            canOpenHelp = true;
            // The flag flips on each manual help close that reopens the intro help and on each
            // reported intro help close. Trace from true with showIntroHelp set: the manual help
            // closes, the intro help reopens and the flag goes false; that intro help closes and
            // the flag returns to true. If the first reported close is the intro help instead, the
            // flag goes false and the next manual help close reopens nothing.
            if (needToReopenIntroHelp) {
                needToReopenIntroHelp = !needToReopenIntroHelp;

                if (showIntroHelp) {
                    HelpScattaFotoFragment helpScattaFotoFrag = HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_intro_help);
                    helpScattaFotoFrag.show(activity.getSupportFragmentManager(), "helpScattaFoto");
                    helpScattaFotoFrag.setHelpScattaFotoFragmentListener(this);
                }
            }
        } else if (arrayResID == R.array.ubiq_sdkp_intro_help) {
            // Flips the flag rather than setting it, pairing with the flip in the manual help
            // branch.
            needToReopenIntroHelp = !needToReopenIntroHelp;
        }
    }

}
