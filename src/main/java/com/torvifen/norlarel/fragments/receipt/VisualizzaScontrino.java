/*
 * Shows the images of a receipt passed in as an argument, fetching each photo from the receipt
 * manager and appending one ImageView per photo to a LinearLayout. Photos are fetched one at a
 * time: loadImage takes the head of imagesQueue, and its callback appends the image and calls
 * loadImage again, while a failure skips to the next image. A new queue is built each time the
 * view is created, and callbacks compare the queue they captured with the current one, so replies
 * meant for an older view are dropped. onDestroyView clears the Glide requests on every view that
 * was added.
 */
package com.torvifen.norlarel.fragments.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;

import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptImage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A simple fragment subclass showing the images of a receipt.
 */
public class VisualizzaScontrino extends TFFragment {

    /**
     * Argument key under which newInstance stores the receipt and onCreate reads it back.
     */
    private static final String ARG_RECEIPT = "param1";

    private View rootView;
    private LinearLayout layout;
    /**
     * Images not yet requested. The list is replaced on each view creation, and stale callbacks
     * are recognised by checking whether it is still the same list.
     */
    private LinkedList<TFReceiptImage> imagesQueue = new LinkedList<>();
    /**
     * Every view added to the layout, kept so onDestroyView can clear its Glide load.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    private TFReceiptManager receiptManager;

    private TFReceipt tfReceipt;

    public VisualizzaScontrino() {

    }

    public static VisualizzaScontrino newInstance(TFReceipt receipt) {
        VisualizzaScontrino fragment = new VisualizzaScontrino();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RECEIPT, receipt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tfReceipt = (TFReceipt)getArguments().getSerializable(ARG_RECEIPT);
        }
    }

    /**
     * Copies the decoded bitmap into RGB_565, which uses two bytes per pixel instead of the four
     * of ARGB_8888; the requested output size is not used.
     */
    private class ImageSizeTransformation extends BitmapTransformation {

        public ImageSizeTransformation(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return toTransform.copy(Bitmap.Config.RGB_565,true);
        }

        /**
         * Glide uses this constant id to tell this transformation apart in its cache keys.
         */
        @Override public String getId() {
            return "xFormSize";
        }
    }

    private void loadImage()
    {
        // Captured so the callbacks can tell whether this chain still belongs to the current view.
        final LinkedList<TFReceiptImage> queue = imagesQueue;
        final TFReceiptImage receiptImage = queue.poll();
        // poll returns null on an empty queue, which ends the chain.
        if (receiptImage == null)
        {
            return;
        }

        receiptManager.getReceiptPhoto(receiptImage.getUrl(), new TFCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] photo) {
                // Drops the reply when the fragment is detached, or when a newer view has replaced
                // the queue.
                if (getActivity() == null || queue != imagesQueue)
                {
                    return;
                }

                ImageView imageView = new ImageView(getActivity());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide decodes the bytes into the view, showing the logo placeholder until the
                // image is ready, without animation, and applies fit-center and then the RGB_565
                // copy.
                Glide.with(getActivity())
                        .load(photo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ti_frutta_logo)
                        .dontAnimate()
                        .fitCenter()
                        .bitmapTransform(new ImageSizeTransformation(getContext()))
                        .into(imageView);


                layout.addView(imageView);
                imageViews.add(imageView);

                // The next image is requested only after this one is appended, so images appear in
                // the receipt's order.
                loadImage();
            }

            @Override
            public void onFail(TFError error) {

                // A failed photo is skipped and the chain moves on, unless the queue has been
                // replaced.
                if (queue != imagesQueue)
                {
                    return;
                }
                loadImage();

            }
        });
    }

    private void loadReceiptImagesInLayout()
    {
        // A new list makes callbacks from an earlier queue stale; with no images, loadImage
        // returns at once and the layout stays empty.
        imagesQueue = new LinkedList<>();
        for (TFReceiptImage receiptImage : tfReceipt.getImages()) {
            imagesQueue.add(receiptImage);
        }
        loadImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the receipts menu entry as selected while this screen is showing.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_SCONTRINI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_visualizza_scontrino, container, false);
        setToolbar(rootView, R.string.views_promo_receipt_title, true);
        layout = (LinearLayout) rootView.findViewById(R.id.layoutReceiptImages);
        // Must be set before loadReceiptImagesInLayout, whose first request uses it.
        receiptManager = ((App)getActivity().getApplication()).getTfReceiptManager();
        loadReceiptImagesInLayout();

        return rootView;
    }

    @Override
    public void toolbarBackButtonPressed() {
        this.getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels or releases each Glide load, then empties the list so a recreated view starts
        // with no entries.
        for (ImageView imageView : imageViews)
        {
            Glide.clear(imageView);
        }
        imageViews.clear();
    }
}
