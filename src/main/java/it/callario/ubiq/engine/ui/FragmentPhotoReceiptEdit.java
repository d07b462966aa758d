/*
 * Shows a just-captured receipt photo fitted to the preview, overlays a four-corner crop grid, and
 * on confirmation crops, checks luminance, rescales and rewrites the photo file before adding it
 * to the host receipt's photo list. The host activity is stored in onAttach and supplies the
 * receipt and a shared progress dialog, so it must be attached before onCreate runs. onCreate
 * builds a pending PhotoReceipt, and onCreateView posts asyncPreviewLoad so decoding starts once
 * the layout has measured the image view. onClick either adds the photo and pops the back stack,
 * or confirms and sends the whole receipt through the activity. tempPhotoReceipt and didCrop carry
 * state from creation through cropping to persistence or to the file deletion in onDestroy.
 */
package it.callario.ubiq.engine.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.norlarel.sdk.R;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.components.UbiqGridView;
import it.callario.ubiq.engine.model.CaptureMetadata;
import it.callario.ubiq.engine.model.PhotoReceipt;
import it.callario.ubiq.engine.model.Receipt;
import it.callario.ubiq.engine.util.BitmapUtils;
import it.callario.ubiq.engine.util.StorageUtils;

import java.io.IOException;

/**
 * Acts as its own click listener, so a single onClick tells the close, send, add-photo and help
 * buttons apart by view id.
 */
public class FragmentPhotoReceiptEdit extends Fragment implements View.OnClickListener {

    private static final String TAG = FragmentPhotoReceiptCapture.class.getSimpleName();

    /**
     * Key under which newInstance stores the CaptureMetadata and onCreate reads it back from the
     * arguments.
     */
    private static final String BUNDLE_PHOTO_RECEIPT_DATA = "bundle_photo_receipt_data";

    /**
     * Owned by the host activity and fetched in onCreate; the preview load, the crop path and the
     * send path all show or dismiss this same instance.
     */
    private ProgressDialog progressDialog;
    private UbiqEngineActivity ubiqEngineActivity;
    /**
     * This is the temporary instance of current photo receipt. After image processing and user confirmation
     * this object is added by calling {@link #persistTempPhotoReceipt()} to the list
     * managed by {@link Receipt#getPhotoReceipts()} . <br/>
     * If user don't want the current image this object is just discarded.
     */
    private PhotoReceipt tempPhotoReceipt;
    private RelativeLayout containerLayout;
    private UbiqGridView gridView;
    private ImageView imageViewPhoto;
    /**
     * It's the preview photo rescaled in {@link #asyncPreviewLoad(View)} and used to
     * be set show to user
     */
    private Bitmap resizedPhoto;
    /**
     * Set to true only by the grid listener when cropping is disabled in resources; while true,
     * onClick skips the grid checks and the perspective crop and persists the photo as captured.
     */
    private boolean didCrop;

    /**
     * Passing the metadata through fragment arguments lets it be read again in onCreate if the
     * system recreates the fragment.
     */
    public static FragmentPhotoReceiptEdit newInstance(CaptureMetadata captureMetadata) {

        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_PHOTO_RECEIPT_DATA, captureMetadata);

        FragmentPhotoReceiptEdit fragment = new FragmentPhotoReceiptEdit();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already stored the host activity, which the fragment lifecycle
        // runs before onCreate.
        progressDialog = ubiqEngineActivity.getProgressDialog();
        CaptureMetadata captureMetadata = getArguments().getParcelable(BUNDLE_PHOTO_RECEIPT_DATA);

        // The new photo's id is the current list size, so with two photos already stored it gets
        // id 2, the index it takes when persistTempPhotoReceipt appends it; with no receipt,
        // tempPhotoReceipt stays null.
        if (getReceipt() != null) {
            int nextPhotoId = getReceipt().getPhotoReceipts().size();
            tempPhotoReceipt = new PhotoReceipt(getReceipt(), nextPhotoId, captureMetadata);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a UbiqEngineActivity fails immediately with a message naming the
        // context, rather than failing later at first use.
        try {
            ubiqEngineActivity = (UbiqEngineActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UbiqEngineActivity");
        }
    }


    /**
     * Reads the receipt from the host activity on every call, so all photos are added to the
     * activity's receipt and not to a copy held here.
     */
    private Receipt getReceipt() {
        return ubiqEngineActivity.getReceipt();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_receipt_edit, container, false);
        containerLayout = rootView.findViewById(R.id.layout_container_capture);
        imageViewPhoto = rootView.findViewById(R.id.image_view_photo);
        // The root stays hidden until the preview bitmap is set; post queues the load after layout
        // so imageViewPhoto reports real width and height.
        rootView.setVisibility(View.INVISIBLE);
        rootView.post(() -> {
            asyncPreviewLoad(rootView);
        });
        rootView.findViewById(R.id.btn_central_inactive).setEnabled(false);
        final TypedValue typedValue = new TypedValue();
        // getValue with resolveRefs true reads the dimen as a raw float, passed to the grid as its
        // minimum crop percentage.
        getResources().getValue(R.dimen.ubiq_sdkp_crop_min_percent, typedValue, true);
        float cropPercent = typedValue.getFloat();
        gridView = new UbiqGridView(getActivity(),cropPercent);
        // The help button is wired only when the help array has entries; otherwise it is hidden
        // and never dispatches a click.
        if (HelpFotoPageAdapter.getCountHelps(getContext(), R.array.ubiq_sdkp_help) > 0) {
            rootView.findViewById(R.id.btn_action).setOnClickListener(this);

        } else {
            rootView.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
        }
        final TextView textViewNumPhotos = rootView.findViewById(R.id.tv_num_photos);
        textViewNumPhotos.setVisibility(View.INVISIBLE);

        // When crop is disabled the grid is still created and added, and its instantiate callback
        // then hides it and marks the photo as already cropped.
        final boolean cropEnabled = getContext().getResources().getBoolean(R.bool.ubiq_sdkp_crop_enabled);
        if (cropEnabled)
            gridView.setVisibility(View.VISIBLE);
        else
            gridView.setVisibility(View.INVISIBLE);
        gridView.setUbiqGridViewListener(new UbiqGridView.UbiqGridViewListener() {

            @Override
            public void OnGridViewInstantiate() {
                // GONE rather than INVISIBLE removes the grid from layout, and didCrop makes both
                // action buttons bypass the area and angle checks.
                if(!cropEnabled){
                    gridView.setVisibility(View.GONE);
                    didCrop=true;
                }
            }

            @Override
            public void onGridViewCornerMoved(int cornerId) {
                // Records which corners the user moved on the pending photo; once it has been
                // persisted the field is null and further moves are ignored.
                if (tempPhotoReceipt != null) {
                    // corners are numbered clockwise starting from top left
                    switch (cornerId) {
                        case UbiqGridView.POINT_TOP_LEFT:
                            tempPhotoReceipt.cropCornerTopLeftChanged = true;
                            break;
                        case UbiqGridView.POINT_TOP_RIGHT:
                            tempPhotoReceipt.cropCornerTopRightChanged = true;
                            break;
                        case UbiqGridView.POINT_BOTTOM_RIGHT:
                            tempPhotoReceipt.cropCornerBottomRightChanged = true;
                            break;
                        case UbiqGridView.POINT_BOTTOM_LEFT:
                            tempPhotoReceipt.cropCornerBottomLeftChanged = true;
                            break;
                    }
                }
            }

            // Crop-permission changes from the grid are deliberately not acted on here; the checks
            // happen on button press instead.
            @Override
            public void onGridAnchorsChangedCropAllow(boolean enableCrop) {

            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at child position 1 so the grid draws after the container's first child and
        // fills the whole container.
        containerLayout.addView(gridView, 1, params);
        // Counts photos already stored in the receipt; for zero the badge is hidden, for three it
        // shows "3".
        int nextPhotoId = getReceipt().getPhotoReceipts().size();
        textViewNumPhotos.setVisibility(nextPhotoId > 0 ? View.VISIBLE : View.INVISIBLE);
        textViewNumPhotos.setText(String.valueOf(nextPhotoId));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after inflation; btn_action was already wired conditionally in onCreateView.
        view.findViewById(R.id.btn_close_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_send_receipt).setOnClickListener(this);
        view.findViewById(R.id.btn_add_photo).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A photo is deleted here only while still pending: persistTempPhotoReceipt nulls the
        // field, so saved photos keep their files.
        if (tempPhotoReceipt != null && tempPhotoReceipt.filePath != null) {
            // we need this because this object is persited on disk AFTER image processing. If user
            // does not want image we just discard it
            tempPhotoReceipt.filePath.delete();
        }

        // Frees the preview bitmap produced by asyncPreviewLoad once the fragment is gone.
        if (resizedPhoto != null) resizedPhoto.recycle();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_photo) {
            // The angle check runs before the area check here, while the send button tests area
            // first; both are skipped when didCrop is true.
            if (gridView.gridErrorAngles && !didCrop) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_alert_error_title_capture_photo_receipt)
                        .setMessage(R.string.ubiq_sdkp_alert_grid_message)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }else
            if (!gridView.isSurfaceAreaCropLargeEnought() && !didCrop) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_alert_error_title_capture_photo_receipt)
                        .setMessage(R.string.ubiq_sdkp_alert_error_crop_area_no_large_enough)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            } else {
                TFLogger.d(TAG, "UbiqEngine add photo receipt");

                // get copy of reference because when user retire immagine and dialog is closed (on slow phones)
                // getActivity may still return a reference to a destroyed activity
                final FragmentActivity fragmentActivity = getActivity();
                progressDialog.setTitle(R.string.ubiq_sdkp_foto_salva_title_save_photo_receipt);
                progressDialog.setMessage( getString(R.string.ubiq_sdkp_foto_salva_message_save_photo_receipt));
                progressDialog.show();
                // With cropping already done the photo is persisted synchronously on the UI thread
                // and the screen closes at once.
                if(didCrop){
                    persistTempPhotoReceipt();
                    Toast.makeText(getActivity(), R.string.ubiq_sdkp_photo_finished_save, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                else {
                    // The callback runs only after a successful crop and save; on low luminance or
                    // an I/O error it never runs, so the photo is not added and this screen stays
                    // open.
                    cropTempPhotoReceipt(() -> {
                        progressDialog.dismiss();
                        persistTempPhotoReceipt();
                        // Popping the back stack on a destroyed activity throws
                        // IllegalStateException, so the step is skipped in that case.
                        if (!fragmentActivity.isDestroyed()) {
                            // may happen the activity has been destroyed and in this case jump next instruction cause IllegalStateException
                            fragmentActivity.getSupportFragmentManager().popBackStack();
                        }

                    });
                }

            }
        } else if (view.getId() == R.id.btn_send_receipt) {
            if (!gridView.isSurfaceAreaCropLargeEnought() && !didCrop) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_alert_error_title_capture_photo_receipt)
                        .setCancelable(false)
                        .setMessage(R.string.ubiq_sdkp_alert_error_crop_area_no_large_enough)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            } else if (gridView.gridErrorAngles && !didCrop) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_alert_error_title_capture_photo_receipt)
                        .setMessage(R.string.ubiq_sdkp_alert_grid_message)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            } else {
                // Sending asks for confirmation first; the neutral button closes the dialog and
                // nothing is persisted or sent.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ubiq_sdkp_foto_conferma_invio_alert_ask_send_receipt_title)
                        .setMessage(R.string.ubiq_sdkp_foto_conferma_invio_alert_ask_send_receipt_message)
                        .setCancelable(false)
                        .setNeutralButton(R.string.ubiq_sdkp_alert_button_cancel_alert_ask_send_receipt_message, null)
                        .setPositiveButton(R.string.ubiq_sdkp_alert_button_confirm_alert_ask_send_receipt, (dialog, which) -> {

                            TFLogger.d(TAG, "UbiqEngine send receipt");
                            progressDialog.setTitle(R.string.ubiq_sdkp_tile_alert_invio_1);
                            progressDialog.setMessage(getString(R.string.ubiq_sdkp_general_message_waiting));
                            progressDialog.show();
                            // Both branches persist the current photo before sendReceipt, so the
                            // photo on screen is included in what is sent.
                            if(didCrop) {
                                persistTempPhotoReceipt();
                                ubiqEngineActivity.sendReceipt();
                            }
                            else{
                                cropTempPhotoReceipt(() -> {
                                    persistTempPhotoReceipt();
                                    ubiqEngineActivity.sendReceipt();
                                });
                            }


                        })
                        .show();
            }
        } else if (view.getId() == R.id.btn_close_edit) {
            // Closing persists nothing; the pending photo stays in tempPhotoReceipt, whose file
            // onDestroy removes.
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (view.getId() == R.id.btn_action) {
            // Opens the help dialog over the same help array whose count decided whether this
            // button is active.
            HelpScattaFotoFragment.newInstance(R.array.ubiq_sdkp_help).show(getActivity().getSupportFragmentManager(), "helpScattaFoto");
        }
    }

    /**
     *
     * @param rootView the rootView to get visivility (INVISIBLE, VISIBLE) and use as baseline to
     * understand if layout has been completed and so we can start decode bitmap. This is done
     * using {@link View#post(Runnable) } in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} .
     */
    private void asyncPreviewLoad(View rootView) {

        // Captured before the worker thread starts so the thread does not call getActivity itself
        // later.
        final Activity activity = getActivity();


        // use last known photo dimensions to resize
        final int dstWidth = imageViewPhoto.getWidth();
        final int dstHeight = imageViewPhoto.getHeight();

        // A zero size means the image view has no measured area; the generic error is shown and
        // the root stays invisible.
        if (dstHeight == 0 || dstWidth == 0) {
            showError(getString(R.string.ubiq_sdkp_error_generic_message));
            return;
        }

        // Decoding and rotation run off the UI thread; only setting the bitmap and showing the
        // root return to it.
        new Thread(() -> {

            // used to load original photo
            Bitmap rescaledPhoto = BitmapUtils.decodeSampledBitmapFromFile(tempPhotoReceipt.filePath, dstHeight, dstWidth, false);
            resizedPhoto = BitmapUtils.rotateCenterCrop(rescaledPhoto, dstWidth, dstHeight, true);

            // rotateCenterCrop may hand back its input; the intermediate is recycled only when a
            // new bitmap was made, so the shown one stays valid.
            if (resizedPhoto != rescaledPhoto)
                rescaledPhoto.recycle(); // this bitmap will no longer be used

            // With the activity gone or destroyed the result is not posted, and resizedPhoto is
            // still recycled in onDestroy.
            if(activity!=null && !activity.isDestroyed()){
                activity.runOnUiThread(() -> {
                    imageViewPhoto.setImageBitmap(resizedPhoto);

                    rootView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();


                });
            }
        }).start();


    }

    /**
     * After image processing and manual crop we can save it finally calling here.
     * It must be called after image processing as it move temporary {@link #tempPhotoReceipt} to a
     * list of captured images with enforced images saved to filesystem (see {@link #cropTempPhotoReceipt(Runnable)}).
     */
    private void persistTempPhotoReceipt() {
        // Appending hands ownership of the photo and its file to the receipt; clearing the field
        // stops onDestroy from deleting that file.
        getReceipt().getPhotoReceipts().add(tempPhotoReceipt);
        // clear reference
        tempPhotoReceipt = null;
    }

    /**
     * Returns silently when detached; otherwise the progress dialog is dismissed first so the
     * alert is not hidden behind it.
     */
    private void showError(String errorMsg) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        progressDialog.dismiss();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ubiq_sdkp_alert_error_title_capture_photo_receipt)
                .setMessage(errorMsg)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Crop temporary photo saved to filesystem {@link #tempPhotoReceipt#filePath} and update to replace it
     * from disk. <br/>
     * <p>
     * <strong>This is NOT done on UI Thread</strong>
     *
     * @param callback to execute after process completed and image file updated
     */
    private void cropTempPhotoReceipt(Runnable callback) {
        // The whole load, crop, luminance check, scale and save sequence runs on this one
        // background thread.
        new Thread(() -> {
            try {
                long startProcessTime = SystemClock.elapsedRealtime();

                String fullPhotoPath = tempPhotoReceipt.filePath.getAbsolutePath();

                // The full photo is shrunk to the image view's size so its pixels match the space
                // in which the grid corners were placed.
                Bitmap photo = BitmapUtils.loadBitmap(fullPhotoPath, false);

                // shrink photo proportionally with same size as imageViewPhoto
                Bitmap shrinkedPhoto = BitmapUtils.rotateCenterCrop(photo,
                        imageViewPhoto.getWidth(),
                        imageViewPhoto.getHeight(), false);

                photo.recycle(); // memory optimization

                // to be compliant in crop percent (see R.dimen.ubiq_sdkp_crop_min_percent) taken
                // by UbiqGridView#gridView.getWidth() that is width of grid imagePointsPreview and of imageViewPhoto when initially shown
                float cropPercentInverted = (float) shrinkedPhoto.getWidth() / gridView.getWidth();

                Bitmap finalBitmap = null;

                // Corners are passed clockwise from top-left, matching the grid's corner
                // numbering.
                Bitmap croppedPhoto = BitmapUtils.perspectiveCrop(shrinkedPhoto,
                        new PointF(gridView.pointTopLeft.x * cropPercentInverted,
                                gridView.pointTopLeft.y * cropPercentInverted),
                        new PointF(gridView.pointTopRight.x * cropPercentInverted,
                                gridView.pointTopRight.y * cropPercentInverted),
                        new PointF(gridView.pointBottomRight.x * cropPercentInverted,
                                gridView.pointBottomRight.y * cropPercentInverted),
                        new PointF(gridView.pointBottomLeft.x * cropPercentInverted,
                                gridView.pointBottomLeft.y * cropPercentInverted),
                        true);

                // luminance of new cropped photo
                float luminanceValue = BitmapUtils.getLuminance(croppedPhoto);
                // minimum allowed luminance of image

                final TypedValue typedValue = new TypedValue();
                // Below the configured minimum the cropped bitmap is dropped and the file on disk
                // is left unchanged, since the save is never reached.
                getResources().getValue(R.dimen.ubiq_sdkp_min_luminance, typedValue, true);
                float minLuminanceValue=typedValue.getFloat();
                if (luminanceValue < minLuminanceValue) {
                    croppedPhoto.recycle();

                    final Activity activity = getActivity();
                    if (activity != null && !activity.isDestroyed()) {

                        // get a copy of localized message because when user "retire" immagine and dialog is closed (on slow phones)
                        // getActivity may still return a reference to a destroyed activity
                        String errorMsg = activity.getString(
                                R.string.ubiq_sdkp_alert_error_capture_photo_receipt_luminance);
                        activity.runOnUiThread(() -> {
                            showError(errorMsg);
                        });
                    }
                    return;
                }

                long endProcessTime = SystemClock.elapsedRealtime();
                // The cast applies to the millisecond difference before integer division, so 2750
                // ms gives 2 seconds, truncated.
                int seconds = (int) (endProcessTime - startProcessTime) / 1000;
                // do not store images bigger than maximum allowed.. if necessary scale
                int maxSize = getContext().getResources().getInteger(
                        R.integer.ubiq_sdkp_max_size_upload);

                // The longer side is bounded by maxSize and -1 is passed for the other side; e.g.
                // 800x1200 scales by height, while a square image scales by width.
                final boolean scaleByHeight = croppedPhoto.getWidth() < croppedPhoto.getHeight();

                finalBitmap = BitmapUtils.createScaledBitmap(croppedPhoto,
                        scaleByHeight ? -1 : maxSize, scaleByHeight ? maxSize : -1);
                // Recycled only when scaling produced a new bitmap, so finalBitmap is never freed
                // before it is saved.
                if (croppedPhoto != finalBitmap)
                    croppedPhoto.recycle();

                // Processing metadata is set on the pending photo before saving, so it travels
                // with it into the receipt's list.
                tempPhotoReceipt.luminanceValue = luminanceValue;
                tempPhotoReceipt.timeProcessingSeconds = seconds;
                tempPhotoReceipt.croppedImageWidth = finalBitmap.getWidth();
                tempPhotoReceipt.croppedImageHeight = finalBitmap.getHeight();


                // The cropped image overwrites the original capture at the same path, with quality
                // taken from ubiq_sdkp_jpg_quality.
                StorageUtils.save(finalBitmap, tempPhotoReceipt.filePath,
                        getContext().getResources().getInteger(R.integer.ubiq_sdkp_jpg_quality));
                finalBitmap.recycle();


                // Invoked on this worker thread, not the UI thread, after the file holds the final
                // image.
                callback.run();

            } catch (IOException e) {
                // On a save or load error the dialog is dismissed and a generic error is shown;
                // the callback is skipped and the photo stays pending.
                final Activity activity = getActivity();
                if (activity != null && !activity.isDestroyed()) {
                    progressDialog.dismiss();
                    activity.runOnUiThread(() -> {
                        showError(getString(R.string.ubiq_sdkp_error_generic_message));
                    });
                }
            }
        }).start();
    }
}
