/*
 * Shows the user's favourite promotions as cards in a two-column staggered grid, led by two
 * fixed-height padding cells. On resume, or on pull-to-refresh (forced), the fragment first
 * fetches the user. If the privacy flag is explicitly false, it opens a profiling popup. Otherwise
 * it loads all promotions and keeps only those marked preferred. Each card's remove button sends a
 * REMOVE wish-list update and, on success, drops the card locally. A floating camera button
 * shrinks away once the grid scrolls past a small offset and pops back near the top.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.components.ImageAnimators;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.ViewHolder;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.model.user.TFUser;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FavouritesFragment extends TFFragment {

    /**
     * Maps adapter positions to the promotion list with an offset of two: positions 0 and 1 are
     * padding cells, and position p shows wishListPromotions.get(p - 2).
     */
    public class FavouritesRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Null until the first successful load; getItemCount treats null as an empty list, so only
         * the two padding cells are shown.
         */
        List<TFPromotion> wishListPromotions;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The view type comes from getItemViewType, so padding and card layouts are never
            // recycled into each other.
            if(viewType == VIEW_PADDING) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_offert_padding, parent, false);
            }
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_offert, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            ViewGroup.LayoutParams params;
            // Converts 52 dp to pixels for the current screen density; at density 3.0 this gives
            // 156 px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());

            // Padding positions only get their fixed height and return early, so none of the
            // promotion binding below runs for them.
            if(position <= 1){
                params = viewHolder.layoutContainer.getLayoutParams();
                params.height = height;

                viewHolder.layoutContainer.setLayoutParams(params);
                return;
            }

            // Safe only for position >= 2, which the early return above guarantees.
            final TFPromotion item = wishListPromotions.get(position-2);

            // Chooses the badge style from the reward type: CJP shows a two-line message at 15 dp,
            // TFP shows points at 24 dp, and any other type shows a euro amount.
            if (TFRewardType.CJP.equals(item.getRewardType())){
                viewHolder.ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_violet_promo));
                viewHolder.labelGain.setText(getResources().getString(R.string.promo_title_tifrutta));
                // Single-line and max-lines are set in both the CJP and euro branches because
                // recycled holders keep whatever the previous binding left.
                viewHolder.txtGain.setSingleLine(false);
                viewHolder.txtGain.setMaxLines(2);
                viewHolder.txtGain.setText(item.getRewardMessage());
                viewHolder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            else if (TFRewardType.TFP.equals(item.getRewardType())){
                viewHolder.ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_blue_promo));
                viewHolder.labelGain.setText(getResources().getString(R.string.promo_title_point));
                // The points reward is cast to int, so any fractional part is truncated before
                // display.
                viewHolder.txtGain.setText(String.valueOf((int)item.getPointsReward()));
                viewHolder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            }
            else {
                viewHolder.ll_gain.setBackground(getResources().getDrawable(R.drawable.bg_orange_promo));

                // "0.00" always prints two decimals, so 5 becomes "5.00" and 12.5 becomes "12.50".
                DecimalFormat decim = new DecimalFormat("0.00");
                viewHolder.labelGain.setText(getResources().getString(R.string.promo_title_tifrutta));

                viewHolder.txtGain.setSingleLine(true);
                viewHolder.txtGain.setMaxLines(1);
                viewHolder.txtGain.setText(decim.format(item.getEurosReward()) + " €");

                // The check counts the whole string, including the space and euro sign: "5.00 €"
                // has 6 characters and stays at 24 dp, while "12.50 €" has 7 and drops to 18 dp.
                if(viewHolder.txtGain.getText().toString().length() > 6){
                    viewHolder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else {
                    viewHolder.txtGain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                }
            }

            viewHolder.txtProductName.setText(item.getTitle());
            viewHolder.txtDetail.setText(item.getSubtitle());

            // Every card in this list comes from the preferred-only filter, so the heart toggle is
            // hidden and the remove button is shown in its place.
            viewHolder.favorite = false;

            // 2*3600*24*1000 is 172,800,000 ms, two days, which fits in an int before it is
            // subtracted from the long end time. So imgScad appears once the current time is less
            // than two days before the promotion's end date, or past it.
            if(new Date().getTime() > Utils.getReverseDateInLocalTime(item.getEndDate()).getTime()-2*3600*24*1000) viewHolder.imgScad.setVisibility(View.VISIBLE);
            else viewHolder.imgScad.setVisibility(View.GONE);

            viewHolder.imgHeart.setVisibility(View.GONE);

            viewHolder.imgRemove.setVisibility(View.VISIBLE);

            // Each tap blocks the screen with the progress dialog until the wish-list update
            // succeeds or fails; both callbacks dismiss it.
            viewHolder.imgRemove.setOnClickListener(view -> {
                ProgressDialogManager.getInstance().showProgressDialog(getActivity());

                // Sends a single REMOVE action of type PROMO, keyed by this promotion's ID.
                TFListUpdate listUpdate = new TFListUpdate(item.getPromotionId(), TFUpdateAction.REMOVE, TFItem.TFType.PROMO);
                shopWindowManager.updateWishList(Arrays.asList(listUpdate), new TFCallback<TFWishList>() {
                    @Override
                    public void onSuccess(TFWishList response) {
                        // Converts the adapter position back to a list index, then the whole
                        // adapter is refreshed, so all later cards shift up by one.
                        wishListPromotions.remove(position-2);

                        // Shows the empty-list text as soon as the last favourite is removed,
                        // matching what a full reload would show.
                        if(wishListPromotions.isEmpty()) mTextEmptyList.setVisibility(View.VISIBLE);
                        else mTextEmptyList.setVisibility(View.GONE);

                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        FavouritesRecyclerAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(TFError error) {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                    }
                });
            });

            if(item.isNotCumulable()) viewHolder.imgCumulable.setVisibility(View.VISIBLE);
            else viewHolder.imgCumulable.setVisibility(View.GONE);

            // imgNPezzi is shown only when the numeric reward limit is 100 or less.
            if(item.getRewardLimitNumeric() <= 100) viewHolder.imgNPezzi.setVisibility(View.VISIBLE);
            else viewHolder.imgNPezzi.setVisibility(View.GONE);

            // Any exception thrown while starting the image load is discarded, so the transition
            // names and click listener below are still set.
            try {
                Glide.with(FavouritesFragment.this)
                        .load(item.getPromotionImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ti_frutta_logo)
                        .animate(ImageAnimators.getImageOvershoot()).into(viewHolder.imgOffertThumb);
            }
            catch (Exception ignored){}

            // Transition names are made unique by prefixing the promotion ID. Each of the three
            // shared views can then be matched to the same element on the detail screen.
            ViewCompat.setTransitionName(viewHolder.ll_gain, item.getPromotionId()+"_ll_gain");
            ViewCompat.setTransitionName(viewHolder.imgOffertThumb, item.getPromotionId()+"_imgOffertThumb");
            ViewCompat.setTransitionName(viewHolder.txtProductName, item.getPromotionId()+"_txtProductName");

            // Opens the product detail for this promotion and passes the thumbnail, badge and
            // title views as shared elements for the transition.
            viewHolder.itemView.setOnClickListener(v -> {
                if (viewHolder.imgOffertThumb.getDrawable() != null) {
                    viewHolder.imgOffertThumb.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = Bitmap.createBitmap(viewHolder.imgOffertThumb.getDrawingCache());
                    viewHolder.imgOffertThumb.setDrawingCacheEnabled(false);
                }
                ((MainActivity) getActivity()).showDettaglioProdottoFragment(DettaglioProdottoFragment.newInstance(item.getPromotionId()), viewHolder.imgOffertThumb, viewHolder.ll_gain, viewHolder.txtProductName);
            });
        }

        @Override
        public int getItemCount() {
            // For example, three promotions give 5 items: positions 0 and 1 are padding, and
            // positions 2 to 4 map to list indexes 0 to 2.
            return wishListPromotions!=null ? 2+wishListPromotions.size() : 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position <= 1) ? VIEW_PADDING : VIEW_PROMOTION_CARD;
        }
    }

    /**
     * Created in onCreate rather than onCreateView, so it and its list belong to the fragment
     * instance and not to a single view hierarchy.
     */
    FavouritesRecyclerAdapter adapter;

    /**
     * Set in onCreateView, so loading and removing only work once the view has been created.
     */
    TFShopWindowManager shopWindowManager;
    private TFUserManager userManager;

    private RecyclerView    mRecyclerView;
    private ImageView       imageCameraButton;
    TextView                mTextEmptyList;

    SwipeRefreshLayout swipeContainer;

    /**
     * Returned by getItemViewType and read by onCreateViewHolder to pick the padding or card
     * layout.
     */
    private final int VIEW_PADDING = 0;
    private final int VIEW_PROMOTION_CARD = 1;

    /**
     * Tracks the last requested camera-button state, so repeated scroll events don't restart the
     * same animation; it starts true.
     */
    boolean cameraButtonVisible = true;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments Bundle; nothing in the fragment reads it.
     */
    public static FavouritesFragment newInstance() {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before onCreateView attaches it to the RecyclerView, and before any
        // load assigns its list.
        adapter = new FavouritesRecyclerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        mTextEmptyList = (TextView) view.findViewById(R.id.txt_empty_list);
        imageCameraButton = (ImageView) view.findViewById(R.id.imageCameraButton);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.btn_favouritesRV);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is 50 pixels of vertical scroll offset. Every scroll event
                // re-evaluates it, but showCameraButton ignores calls that match the current
                // state.
                if (mRecyclerView.computeVerticalScrollOffset() > 50) showCameraButton(false);
                else showCameraButton(true);
            }
        });

        // listeners
        imageCameraButton.setOnClickListener( v-> {
            ((MainActivity) getActivity()).showFotocameraActivity();
        });

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // A pull-to-refresh reloads in forced mode; onResume reloads in normal mode.
        swipeContainer.setOnRefreshListener(() -> reloadFavouritesList(true));

        // The managers come from the application object and must be set before onResume calls
        // reloadFavouritesList, which uses userManager and shopWindowManager.
        shopWindowManager = ((App)getActivity().getApplication()).getTfShopWindowManager();
        userManager = ((App)getActivity().getApplication()).getTFUserManager();

        return view;
    }

    /**
     * Show makes the button visible before it grows back to full alpha and scale with an
     * overshoot. Hide shrinks it to zero and sets GONE only when the animation ends, so it stays
     * visible while it fades.
     */
    private void showCameraButton(boolean show) {
        if (show) {
            if (!cameraButtonVisible) {
                imageCameraButton.setVisibility(View.VISIBLE);
                imageCameraButton.animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setInterpolator(new OvershootInterpolator())
                        .start();

                cameraButtonVisible = true;
            }
        } else {
            if (cameraButtonVisible) {
                imageCameraButton.animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(0.0f)
                        .scaleX(0.0f)
                        .scaleY(0.0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> imageCameraButton.setVisibility(View.GONE))
                        .start();

                cameraButtonVisible = false;
            }
        }
    }

    @Override
    public void toolbarBackButtonPressed() {
        // nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the detail or profile screens, so the
        // list reflects wish-list changes made elsewhere.
        reloadFavouritesList(false);
    }

    /**
     * Returns silently when the fragment is not attached to an activity. When isInternal is false,
     * cancelling or dismissing sends the user to the main fragment; the positive button opens
     * profile editing with the given user.
     */
    public void showMissingProfilingPopup(TFUser tFuser, boolean isInternal) {
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity == null) {
            return;
        }

        PopupFragment popButton = new PopupFragment.Builder()
                .setTitle(getString(R.string.dialog_general_warning))
                .setSubtitle(getString(R.string.dialog_no_profiling_title))
                .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(getString(R.string.dialog_no_profiling_update_profiling))
                .build();

        popButton.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {

            @Override
            public void negativeButtonPressed() {
                if(!isInternal) mainActivity.showMainFragment();
            }

            @Override
            public void positiveButtonPressed() {
                mainActivity.showModificaDatiFragment(tFuser);
            }

            @Override
            public void dismissButtonPressed() {
                if(!isInternal) mainActivity.showMainFragment();
            }
        });

        ((MainActivity)getActivity()).showPopupFragment(popButton);
    }

    private void reloadFavouritesList(boolean forced) {
        // The flag is read once, at call time: the dialog is shown only if the swipe spinner is
        // already active. Every callback reuses the same flag, so each show is paired with exactly
        // one dismiss.
        final boolean showProgressDialog = swipeContainer.isRefreshing();

        if (showProgressDialog) ProgressDialogManager.getInstance().showProgressDialog(getActivity());

        // forced selects FetchNewDataOrCache for both the user and promotion requests; otherwise
        // both use Normal.
        userManager.getUser(forced ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, new TFCallback<TFUser>() {
            @Override
            public void onSuccess(TFUser response) {
                // Only an explicit false blocks the list; a null user or a null privacy value
                // falls through and loads promotions.
                if(response != null && response.getCheckPrivacy3() != null && !response.getCheckPrivacy3()) {
                    swipeContainer.setRefreshing(false);
                    if(showProgressDialog) ProgressDialogManager.getInstance().dismissProgressDialog();
                    showMissingProfilingPopup(response, false);
                }
                else {
                    shopWindowManager.getPromotions(forced ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, null,
                            null, new TFCallback<List<TFPromotion>>() {
                                @Override
                                public void onSuccess(List<TFPromotion> response) {

                                    swipeContainer.setRefreshing(false);
                                    if (showProgressDialog) ProgressDialogManager.getInstance().dismissProgressDialog();

                                    // Keeps only promotions flagged as preferred and replaces the
                                    // adapter's list outright, so cards removed or added on the
                                    // server since the last load are reflected.
                                    List<TFPromotion> favouritePromotions = Stream.of(response).filter(tfPromotion -> tfPromotion.isPreferred()).collect(Collectors.toList());
                                    adapter.wishListPromotions = favouritePromotions;
                                    adapter.notifyDataSetChanged();

                                    if (favouritePromotions.size() == 0) {
                                        mTextEmptyList.setVisibility(View.VISIBLE);
                                    } else {
                                        mTextEmptyList.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFail(TFError error) {
                                    swipeContainer.setRefreshing(false);
                                    if (showProgressDialog) ProgressDialogManager.getInstance().dismissProgressDialog();
                                    // The request may complete after the fragment is detached, so
                                    // the toast is shown only while it is still added to an
                                    // activity.
                                    if(isAdded() && getActivity() != null) Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                }
            }
            @Override
            public void onFail(TFError error) {
                // A failed user fetch stops the spinner and dialog and shows the error message,
                // without touching the current list.
                swipeContainer.setRefreshing(false);
                if(showProgressDialog) ProgressDialogManager.getInstance().dismissProgressDialog();
                if(isAdded() && getActivity() != null) Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });

    }
}
