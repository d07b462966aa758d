/*
 * Shows the detail page of one promotion whose id arrives in the fragment arguments. onCreateView
 * fetches that promotion through the shop window manager, keeps it in tfPromotion and passes
 * rendering to updatePromotionView, which fills the views, loads the brand logo and product image,
 * and wires the share button and the wishlist heart. The heart toggles through addPromoToWishList
 * and removePromoFromWishList, which change the shared favorite flag only after the server
 * confirms. onResume and onPause add up visible time in elapsedMillis, and onDestroyView reports
 * it in an analytics event together with the promotion's title, subtitle and brand.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.request.FutureTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.components.ImageAnimators;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.MyTagHandler;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.utils.TFLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each instance shows one promotion, created through newInstance so the id is in its arguments.
 */
public class DettaglioProdottoFragment extends TFFragment {

    private static final String TAG = "DettaglioProdottoFragment";
    /**
     * Argument key under which newInstance stores the promotion id and onCreateView reads it back.
     */
    private static final String ARG_PARAM_PROMOTION_ID = "param1";
    private static final String ARG_PARAM_BG_IMAGE = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Both managers are assigned in onCreateView from the App instance, so the wishlist methods
     * rely on onCreateView having run first.
     */
    private TFShopWindowManager shopWindowManager;
    private OnFragmentInteractionListener mListener;
    private TFUserManager userManager;
    /**
     * Stays null until getPromotions succeeds with a non-empty list; onDestroyView checks for
     * null, while updatePromotionView and logPromotionContentView assume it is already set.
     */
    TFPromotion tfPromotion = null;

    /**
     * Mirrors the heart icon: set from isPreferred when the view is filled, then changed only in
     * the success callbacks of the wishlist updates, and read by the heart's click listener to
     * choose between adding and removing.
     */
    boolean favorite = false;

    public DettaglioProdottoFragment() {
        // Required empty public constructor
    }

    /**
     * The id is stored in the arguments rather than in a field, so it is still in the Bundle when
     * the system recreates the fragment.
     */
    public static DettaglioProdottoFragment newInstance(String promotionId) {
        DettaglioProdottoFragment fragment = new DettaglioProdottoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_PROMOTION_ID, promotionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the search menu would not
        // appear.
        setHasOptionsMenu(true);
    }


    /**
     * Guests are sent to the login screen and nothing is added. For a logged-in user the profile
     * is fetched first, because the add is allowed only when the privacy consent flag permits it.
     */
    private void addPromoToWishList(String promoId, final ImageView imgHeart) {
        if(!TFCore.getInstance().isLogged()) {
            getMainActivity().showLoginActivity();
        } else {
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
            userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser tfUser) {
                    // The add goes ahead when the user is null, when the flag is null or when it
                    // is true; only an explicit false leads to the profiling popup. For example, a
                    // user with getCheckPrivacy3() false sees the popup and the heart stays empty.
                    if (tfUser == null || tfUser.getCheckPrivacy3() == null || tfUser.getCheckPrivacy3()) {
                        // A one-entry update list: ADD action for this id, typed as a promotion.
                        TFListUpdate tfListUpdate = new TFListUpdate(promoId, TFUpdateAction.ADD, TFItem.TFType.PROMO);
                        shopWindowManager.updateWishList(Arrays.asList(tfListUpdate), new TFCallback<TFWishList>() {
                            @Override
                            public void onSuccess(TFWishList tfWishList) {
                                ProgressDialogManager.getInstance().dismissProgressDialog();
                                // Icon and flag change only here, after the server has accepted
                                // the update, so a failed call leaves both as they were.
                                imgHeart.setImageResource(R.drawable.ico_heart_full);
                                favorite = true;
                            }

                            @Override
                            public void onFail(TFError tfError) {
                                ProgressDialogManager.getInstance().dismissProgressDialog();

                                // By the time the callback runs the fragment may be detached, so
                                // the activity is read again and checked for null; any exception
                                // raised while showing the toast is swallowed.
                                final FragmentActivity activity = DettaglioProdottoFragment.this.getActivity();
                                if(activity!=null) {
                                    try {
                                        Utils.showToastError(activity, tfError);
                                    } catch (Exception exception) {
                                        // failures while showing the error are ignored
                                    }
                                }
                            }
                        });
                    } else {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        showMissingProfilingPopup(tfUser);
                    }
                }

                @Override
                public void onFail(TFError tfError) {
                    // A failed profile fetch only closes the progress dialog; no message is shown
                    // and the heart keeps its state.
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Unlike the add path there is no login or consent check here, since the heart can only be
     * full for a promotion already in the list.
     */
    private void removePromoFromWishList(String promoId, final ImageView imgHeart) {
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        TFListUpdate tfListUpdate = new TFListUpdate(promoId, TFUpdateAction.REMOVE, TFItem.TFType.PROMO);
        shopWindowManager.updateWishList(Arrays.asList(tfListUpdate), new TFCallback<TFWishList>() {
            @Override
            public void onSuccess(TFWishList tfWishList) {
                imgHeart.setImageResource(R.drawable.ico_heart_empty);
                favorite = false;
                ProgressDialogManager.getInstance().dismissProgressDialog();
            }

            @Override
            public void onFail(TFError tfError) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // elapsedRealtime counts from boot and includes deep sleep, so wall-clock changes do not
        // affect the measured time.
        onResumeTimestamp = SystemClock.elapsedRealtime();
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PRODOTTI);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each resume and pause pair adds one visible interval. For example, resumed at 10000 ms
        // and paused at 13500 ms adds 3500; a second visit lasting 2000 ms brings the total to
        // 5500.
        elapsedMillis += SystemClock.elapsedRealtime() - onResumeTimestamp;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If the promotion never loaded (empty result or failed request) no event is sent;
        // otherwise the total visible time is sent as a decimal string.
        if (tfPromotion != null) {
            AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_promotion_event_token));
            adjustEvent.addCallbackParameter(getString(R.string.adjust_promotion_title), tfPromotion.getTitle());
            adjustEvent.addCallbackParameter(getString(R.string.adjust_promotion_subtitle), tfPromotion.getSubtitle());
            adjustEvent.addCallbackParameter(getString(R.string.adjust_promotion_brand), tfPromotion.getBrandId());
            adjustEvent.addCallbackParameter(getString(R.string.adjust_promotion_elapsed_millis), String.valueOf(elapsedMillis));
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Written on every onResume and read on the matching onPause.
     */
    private long onResumeTimestamp;
    private long elapsedMillis = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dettaglio_prodotto, container, false);

        // The managers come from the Application object, which is cast to App.
        shopWindowManager = ((App) getActivity().getApplication()).getTfShopWindowManager();
        userManager = ((App) getActivity().getApplication()).getTFUserManager();

        final String promoId = getArguments().getString(ARG_PARAM_PROMOTION_ID);
        // The service takes a list, so the single id is wrapped as a one-element PROMO item.
        List<TFItem> promoIdList = Collections.singletonList(new TFItem(promoId, TFItem.TFType.PROMO));
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        shopWindowManager.getPromotions(ServiceRequestMode.Normal, promoIdList, null, new TFCallback<List<TFPromotion>>() {
            @Override
            public void onSuccess(List<TFPromotion> tfPromotions) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
                final MainActivity mainActivity = DettaglioProdottoFragment.this.getMainActivity();
                // The callback can arrive after the user has left; with no live activity nothing
                // is shown and tfPromotion stays null.
                if (mainActivity == null || mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                    return;
                }
                // An empty result means the id matched nothing: the toast and the back navigation
                // are handed to the activity's runWhenResumed.
                if (tfPromotions.isEmpty()) {
                    mainActivity.runWhenResumed(() -> {
                        Toast.makeText(mainActivity, R.string.promo_details_not_found_toast, Toast.LENGTH_LONG).show();
                        mainActivity.onBackPressed();
                    });
                } else {
                    // Only the first element is used, since the request asked for exactly one id.
                    tfPromotion = tfPromotions.get(0);
                    logPromotionContentView();
                    // Rendering touches views, so it goes through runOnUiThread, using the
                    // rootView captured when the view was created.
                    mainActivity.runOnUiThread(() -> DettaglioProdottoFragment.this.updatePromotionView(rootView));
                }
            }

            @Override
            public void onFail(TFError tfError) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
                if (getActivity() != null) {
                    Utils.showToastError(getActivity(), tfError);
                }
            }
        });

        TypedValue tv = new TypedValue();

        // Sizes the spacer view so the content starts below the toolbar and status bar. For
        // example, an action bar of 56dp at density 3 gives 168 px; with a 72 px status bar the
        // spacer is 240 px high and 1 px wide. If the attribute does not resolve, the spacer keeps
        // its layout size.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {

            View spazioView = rootView.findViewById(R.id.spazio);

            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, actionBarHeight  + ((MainActivity)getActivity()).getStatusBarHeight());

            spazioView.setLayoutParams(lp);

        }

        return rootView;
    }

    /**
     * Requires tfPromotion to be set; it is called only from the success path of getPromotions.
     */
    final void updatePromotionView(View rootView) {

        setToolbar(rootView, tfPromotion.getTitle(), true);

        final ImageView detail_imgBrand = (ImageView) rootView.findViewById(R.id.detail_imgBrand);
        ImageView imgProduct = (ImageView) rootView.findViewById(R.id.detail_imgProduct);
        LinearLayout ll_gain = (LinearLayout) rootView.findViewById(R.id.detail_ll_gain);
        TextView txtProductName = (TextView) rootView.findViewById(R.id.detail_txtProductName);
        TextView txtProductVariants = (TextView) rootView.findViewById(R.id.detail_txtProductVariants);
        final TextView offerTime = (TextView) rootView.findViewById(R.id.detail_offerTime);
        final TextView offerCumulation = (TextView) rootView.findViewById(R.id.detail_offerCumulation);
        TextView offerMax = (TextView) rootView.findViewById(R.id.detail_offerMax);
        TextView txtDescription = (TextView) rootView.findViewById(R.id.detail_txtDescription);
        WebView editTxtNotes = (WebView) rootView.findViewById(R.id.detail_txtNotes);
        final TextView txtRules = (TextView) rootView.findViewById(R.id.detail_txtRules);
        TextView labelGain = (TextView) rootView.findViewById(R.id.labelGain);
        TextView txtGain = (TextView) rootView.findViewById(R.id.txtGain);
        final ImageView imgHeart = (ImageView) rootView.findViewById(R.id.imgHeart);
        ImageView img_share = (ImageView) rootView.findViewById(R.id.detail_imgCondivision);

        // The gain box depends on the reward type: CJP shows the reward message at 16dip, TFP
        // shows the points and any other type shows euros. For euros, 12.5 becomes "12.50 €" (7
        // characters, so 18dip), while 5 becomes "5.00 €" (6 characters, so 24dip).
        if (TFRewardType.CJP.equals(tfPromotion.getRewardType())) {
            ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_violet_promo));
            txtGain.setText(tfPromotion.getRewardMessage());
            txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (TFRewardType.TFP.equals(tfPromotion.getRewardType())) {
            ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_blue_promo));
            labelGain.setText(getResources().getString(R.string.promo_title_point));
            // The int cast truncates, so 12.9 points shows as "12".
            txtGain.setText(String.valueOf((int)tfPromotion.getPointsReward()));
            txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else {
            ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_orange_promo));
            labelGain.setText(getResources().getString(R.string.promo_title_tifrutta));
            // DecimalFormat uses the default locale, so the separator may be a comma; the text
            // length, and so the size chosen below, stays the same.
            DecimalFormat df = new DecimalFormat("0.00");
            txtGain.setText(df.format(tfPromotion.getEurosReward()) + " €");
            if (txtGain.getText().toString().length() > 6) {
                txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            } else {
                txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            }
        }

        // Sharing runs on a separate thread because futureTarget.get() blocks until the image is
        // downloaded. The Handler is created in the click callback on the main thread, so its post
        // brings the chooser back to the UI thread.
        img_share.setOnClickListener(v -> {
            final Handler handler = new Handler();
            final FragmentActivity activity = getActivity();
            final Thread thread = new Thread(() -> {
                // Prepare image
                final FutureTarget<File> futureTarget = Glide.with(activity).load(tfPromotion.getPromotionImageUrl()).downloadOnly(400, 400);

                // share with generic chooser
                Intent shareIntent = new Intent();
                try {
                    final File input = futureTarget.get();
                    // The cached file is copied to a name ending in .jpg and exposed through the
                    // FileProvider authority as a content URI that other apps can read. If any
                    // step fails, the error is logged and the intent is still sent without
                    // EXTRA_STREAM, carrying only the text.
                    final File output = new File(input.getAbsolutePath() + ".jpg");
                    Utils.copy(input, output);
                    final Uri uri = FileProvider.getUriForFile(activity,
                            "com.torvifen.norlarel.provider",
                            output);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    TFLogger.e(TAG, "Could not get the promo picture", e);
                }

                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.view_news_share_subject));

                DecimalFormat df = new DecimalFormat("0.00");
                // The share text follows the reward type: TFT and unknown types quote euros with
                // two decimals, while TFP and CJP quote the points as an int. This differs from
                // the gain box, where CJP shows the reward message instead.
                if (tfPromotion.getRewardType() == TFRewardType.TFT) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.view_news_share_text), df.format(tfPromotion.getEurosReward()), tfPromotion.getTitle()));
                } else if (tfPromotion.getRewardType() == TFRewardType.TFP) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.view_news_share_text_point), (int)tfPromotion.getPointsReward(), tfPromotion.getTitle()));
                } else if (tfPromotion.getRewardType() == TFRewardType.CJP) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.view_news_share_text_cjp), (int)tfPromotion.getPointsReward(), tfPromotion.getTitle()));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.view_news_share_text), df.format(tfPromotion.getEurosReward()), tfPromotion.getTitle()));
                }
                shareIntent.setType("image/jpeg");

                // Go to UI thread to show the chooser
                handler.post(() -> activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.view_news_share_with))));
            });
            thread.start();
        });

        // The brand logo loads independently of the rest of the page; a failure or a null brand
        // leaves the logo view empty.
        shopWindowManager.getBrand(ServiceRequestMode.Normal, tfPromotion.getBrandId(), new TFCallback<TFBrand>() {
            @Override
            public void onSuccess(TFBrand tfBrand) {
                if( (DettaglioProdottoFragment.this.getActivity()!=null) & (DettaglioProdottoFragment.this!=null) & (detail_imgBrand!=null)) {
                    if(tfBrand!=null) {
                        Logger.d("response.logoUrl " + tfBrand.getLogoUrl());
                        Logger.d("response.logoDetailUrl" + tfBrand.getLogoDetailUrl());

                        try {
                            // The logo is stored on disk as PNG at quality 100 with both source
                            // and result cached, and errors from Glide are swallowed.
                            Glide.with(getActivity()).load(tfBrand.getLogoUrl()).asBitmap()
                                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .animate(ImageAnimators.getImageOvershoot())
                                    .into(detail_imgBrand);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onFail(TFError tfError) {
                // Nothing To DO
            }
        });

        try {
            // The product image shows a placeholder until loaded and is scaled with fitCenter; any
            // exception here is ignored so the text fields below still get filled.
            Glide.with(getActivity()).load(tfPromotion.getPromotionImageUrl()).asBitmap()
                    .encoder(new BitmapEncoder(Bitmap.CompressFormat.PNG, 100))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ti_frutta_logo)
                    .animate(ImageAnimators.getImageOvershoot()).into(imgProduct);
        } catch (Exception e) {
        }


        txtProductName.setText(tfPromotion.getTitle().toString());

        txtProductVariants.setText(tfPromotion.getSubtitle().toString());
        // Start and end are both converted with Utils.getReverseDateInLocalTime and formatted as
        // two-digit day and month with a four-digit year.
        offerTime.setText(String.format(getString(R.string.views_promo_detail_expiration_msg), new SimpleDateFormat("dd/MM/yyyy").format(Utils.getReverseDateInLocalTime(tfPromotion.getStartDate())), new SimpleDateFormat("dd/MM/yyyy").format(Utils.getReverseDateInLocalTime(tfPromotion.getEndDate()))));

        // Cumulability picks both the label and the icon variant; both stay fully opaque in either
        // case.
        if(tfPromotion.isNotCumulable()) {
            ImageView imgCumulation = (ImageView) rootView.findViewById(R.id.img_cumulable);
            offerCumulation.setText(getString(R.string.views_promo_detail_not_cumulable));
            imgCumulation.setAlpha(1.0F);
            offerCumulation.setAlpha(1.0F);
            imgCumulation.setImageResource(R.drawable.cumulabile_with_x);
        }
        else {
            ImageView imgCumulation = (ImageView) rootView.findViewById(R.id.img_cumulable);
            offerCumulation.setText(getString(R.string.views_promo_detail_cumulable));
            imgCumulation.setAlpha(1.0F);
            offerCumulation.setAlpha(1.0F);
            imgCumulation.setImageResource(R.drawable.cumulabile_no_x);
        }

        // A reward limit of "0" (case-insensitive) shows the zero-limit string; any other value is
        // shown as it is, so "3" displays as "3".
        if (!tfPromotion.getRewardLimit().equalsIgnoreCase("0")) {
            ImageView imgRewardLimit = (ImageView) rootView.findViewById(R.id.img_npezzi);
            imgRewardLimit.setAlpha(1.0F);
            offerMax.setText(tfPromotion.getRewardLimit());
            offerMax.setAlpha(1.0F);
        }
        else {
            ImageView imgRewardLimit = (ImageView) rootView.findViewById(R.id.img_npezzi);
            imgRewardLimit.setAlpha(1.0F);
            offerMax.setText(getString(R.string.views_promo_detail_zero_reward_limit));
            offerMax.setAlpha(1.0F);
        }

        Date now = new Date();
        ImageView imgOfferTime = (ImageView) rootView.findViewById(R.id.img_offerTime);
        // less than two days before the end of the promotion
        if(now.getTime() > Utils.getReverseDateInLocalTime(tfPromotion.getEndDate()).getTime() - 172800000) {
            imgOfferTime.setAlpha(1.0F);
            offerTime.setAlpha(1.0F);
        } else {
            imgOfferTime.setAlpha(1.0F);
            offerTime.setAlpha(1.0F);
        }

        // Description and legal text are HTML parsed with MyTagHandler; LinkMovementMethod makes
        // their links clickable.
        txtDescription.setText(Html.fromHtml(tfPromotion.getDescription().toString(), null, new MyTagHandler()));
        txtDescription.setMovementMethod(LinkMovementMethod.getInstance());


        txtRules.setText(Html.fromHtml(tfPromotion.getLegalInformation().toString(), null, new MyTagHandler()));
        txtRules.setMovementMethod(LinkMovementMethod.getInstance());

        // Notes are full HTML shown in a WebView with a null base URL, and the view is hidden when
        // the note is null or empty.
        if (tfPromotion.getNote() != null && !tfPromotion.getNote().isEmpty()) {
            editTxtNotes.loadDataWithBaseURL(null, tfPromotion.getNote(), "text/html", "utf-8", null);
            editTxtNotes.setVisibility(View.VISIBLE);
        } else {
            editTxtNotes.setVisibility(View.GONE);
        }

        // Transition names combine the promotion id with a fixed suffix, so they are unique per
        // promotion; a shared-element transition can only pair views whose names match exactly.
        ViewCompat.setTransitionName(imgProduct, tfPromotion.getPromotionId() + "_imgOffertThumb");
        ViewCompat.setTransitionName(ll_gain, tfPromotion.getPromotionId() + "_ll_gain");
        ViewCompat.setTransitionName(txtProductName, tfPromotion.getPromotionId() + "_txtProductName");


        // The initial heart state and favorite flag come from the server's isPreferred value.
        if(tfPromotion.isPreferred()) {
            imgHeart.setImageResource(R.drawable.ico_heart_full);
            favorite = true;
        } else {
            imgHeart.setImageResource(R.drawable.ico_heart_empty);
            favorite = false;
        }

        // Each tap reads the current favorite flag; since the flag changes only on success, a
        // failed update leaves the next tap doing the same action again.
        imgHeart.setOnClickListener(v -> {
            if(favorite) {
                removePromoFromWishList(tfPromotion.getPromotionId(), imgHeart);
            } else {
                addPromoToWishList(tfPromotion.getPromotionId(), imgHeart);
            }

        });
    }

    /**
     * Does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements the interface; otherwise it
        // stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        mListener = null;
    }

    @Override
    public void toolbarBackButtonPressed() {
        Logger.d("BUTTON BACK PRESSED ON DETTAGLIO PRODOTTO");
        // Pops the back stack rather than finishing the activity, returning to the previous
        // fragment.
        getFragmentManager().popBackStack();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search menu is inflated before the superclass adds its own items.
        inflater.inflate(R.menu.main_with_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shown when the user's privacy consent flag blocks the wishlist add. The positive button
     * opens the profile edit screen with the fetched user; cancel and dismiss do nothing. A null
     * activity means the fragment is detached, so no popup is built.
     */
    public void showMissingProfilingPopup(TFUser tfUser) {
        if (getActivity() == null) {
            return;
        }
        PopupFragment dialogPopup = new PopupFragment.Builder()
                .setTitle(getString(R.string.dialog_general_warning))
                .setSubtitle(getString(R.string.dialog_no_profiling_title))
                .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(getString(R.string.dialog_no_profiling_update_profiling))
                .build();

        dialogPopup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                ((MainActivity) getActivity()).showModificaDatiFragment(tfUser);
            }

            @Override
            public void negativeButtonPressed() {
            }

            @Override
            public void dismissButtonPressed() {
            }
        });
        ((MainActivity)getActivity()).showPopupFragment(dialogPopup);
    }

    /**
     * Logs a content view with the promotion's id and title; it is called right after tfPromotion
     * is assigned, which this method needs.
     */
    final void logPromotionContentView() {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentId(tfPromotion.getPromotionId())
                .putContentName(tfPromotion.getTitle()));
    }

}
