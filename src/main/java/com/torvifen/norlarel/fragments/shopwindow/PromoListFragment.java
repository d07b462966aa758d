/*
 * Shows promotions from the app's shop window manager in a two-column staggered grid, filtered by
 * an item list and a category type given at creation. newInstance packs the filters, the category
 * type and the first filter's id into the arguments, and onCreate reads them back and builds the
 * adapter. onCreateView wires the grid, pull-to-refresh and a scroll listener, then starts the
 * first load. loadpromo fetches promotions, narrows them by reward type according to the category
 * type, and hands the result to the adapter. A camera button fades out once the list scrolls down
 * and returns near the top.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.PromotionRecyclerAdapter;
import com.torvifen.norlarel.utility.CategoriesEnum;
import com.torvifen.norlarel.utility.ProgressDialogManager;

import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromoListFragment extends TFFragment {

    private TFShopWindowManager shopWindowManager;
    private StaggeredGridLayoutManager gridLayoutManager;
    private PromotionRecyclerAdapter promotionRecyclerAdapter;
    private RecyclerView promoRecyclerView;
    private ImageView imageCameraButton;
    /**
     * Holds the state the camera button was last told to reach, so showCameraButton starts an
     * animation only when the request differs; it starts true because nothing has hidden the
     * button yet.
     */
    boolean cameraButtonVisible = true;
    private SwipeRefreshLayout swipeContainer;
    private String category;
    private List<TFPromotion> promotionList;
    private static final String KEY_ARGS_CATEGORY = "Category";
    private static final String KEY_ARGS_FILTER = "Filters";
    private static final String KEY_ARGS_CATEGORY_TYPE = "CategoryType";
    /**
     * Used as an index into CategoriesEnum.values() to choose the filtering in loadpromo.
     */
    private int categoryType;

    public PromoListFragment() {
        // Required empty public constructor
    }

    /**
     * The filter list is cast to Serializable, so it must be a serializable list such as ArrayList
     * or the cast throws ClassCastException. With null or empty filters no category id is stored,
     * so category stays null and getAddictionalParam falls back to the superclass.
     */
    public static PromoListFragment newInstance(List<TFItem> filters, int categoryType) {
        PromoListFragment fragment = new PromoListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ARGS_FILTER , (Serializable) filters);
        args.putInt(KEY_ARGS_CATEGORY_TYPE, categoryType);
        if(filters!=null && filters.size()>0)
            args.putString(KEY_ARGS_CATEGORY, filters.get(0).getId());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, category stays null and categoryType keeps the int default 0; the
        // default 2 only applies when arguments exist but lack the key.
        if (getArguments() != null) {
            category = getArguments().getString(KEY_ARGS_CATEGORY);
            categoryType = getArguments().getInt(KEY_ARGS_CATEGORY_TYPE, 2);
        }

        promotionRecyclerAdapter = new PromotionRecyclerAdapter(this, 0);
        // Needs an attached activity, since getActivity() is dereferenced; the adapter and manager
        // are built before super.onCreate.
        shopWindowManager = ((App)getActivity().getApplication()).getTfShopWindowManager();

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_promo_list, container, false);

        //views initialization
        promoRecyclerView = (RecyclerView) v.findViewById(R.id.promoRecyclerView);
        imageCameraButton = (ImageView) v.findViewById(R.id.imageCameraButton);

        //recycler
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        promoRecyclerView.setLayoutManager(gridLayoutManager);
        promoRecyclerView.setAdapter(promotionRecyclerAdapter);



        //listeners
        imageCameraButton.setOnClickListener((view) -> getMainActivity().showFotocameraActivity());
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // A pull asks for a forced fetch, and because the layout is already refreshing, loadpromo
        // shows no progress dialog.
        swipeContainer.setOnRefreshListener(() -> loadpromo(true) );
        promoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll event; showCameraButton ignores repeated requests for the
                // state already reached, so this does not restart animations.
                if (promoRecyclerView.computeVerticalScrollOffset() > 50) {
                    showCameraButton(false);
                } else {
                    showCameraButton(true);
                }
            }
        });

        // Must come after swipeContainer is assigned, because loadpromo reads its refreshing
        // state.
        loadpromo(false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * forceFetch selects FetchNewDataOrCache, otherwise Normal mode; the result replaces the
     * adapter's data only on success.
     */
    public void loadpromo(boolean forceFetch){

        // Captured before the request so the callback dismisses only a dialog this call opened,
        // and never one during a pull-to-refresh.
        final boolean showProgressDialog = !swipeContainer.isRefreshing();
        if(showProgressDialog)
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        List<TFItem> filters = new ArrayList<TFItem>();
        // When arguments exist, this replaces the empty default, and it becomes null if
        // newInstance received null filters.
        if(getArguments()!=null)
            filters = (List<TFItem>) getArguments().getSerializable(KEY_ARGS_FILTER);

        shopWindowManager.getPromotions((forceFetch) ? ServiceRequestMode.FetchNewDataOrCache :  ServiceRequestMode.Normal,  filters, null, new TFCallback<List<TFPromotion>>()  {
            @Override
            public void onSuccess(List<TFPromotion> promotions) {
                swipeContainer.setRefreshing(false);
                if(showProgressDialog)
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                // A new list on each success keeps filtered results from piling up across reloads.
                promotionList = new ArrayList<>();

                try {


                    // An out-of-range categoryType, for example 7 with fewer constants, throws
                    // ArrayIndexOutOfBoundsException, which the catch below handles by showing
                    // every promotion. Enum constants without a case reach default and leave the
                    // adapter unchanged.
                    switch (CategoriesEnum.values()[categoryType]) {
                        case PROMO_COLLECTION:
                            for (TFPromotion p : promotions){
                                // Keeps TFP and CJP rewards: from promotions of types TFP, TFT and
                                // CJP, the first and third remain.
                                if ( p.getRewardType().equals(TFRewardType.TFP) ||
                                     p.getRewardType().equals(TFRewardType.CJP)){
                                    promotionList.add(p);
                                }
                            }
                            promotionRecyclerAdapter.reloadData(PromoListFragment.this, promotionList);
                            break;

                        case PROMO_CASHBACK:
                            for (TFPromotion p : promotions){
                                if (p.getRewardType().equals(TFRewardType.TFT) ){
                                    promotionList.add(p);
                                }
                            }
                            promotionRecyclerAdapter.reloadData(PromoListFragment.this, promotionList);

                            break;


                        case ALL_PROMOS:
                            // The service list is shown as is, with no filtering.
                            promotionList = promotions;
                            promotionRecyclerAdapter.reloadData(PromoListFragment.this, promotionList);
                            break;


                        default:
                            break;
                    }
                }catch (IndexOutOfBoundsException e){
                    // Fallback for an invalid category index: show everything unfiltered.
                    promotionList = promotions;
                    promotionRecyclerAdapter.reloadData(PromoListFragment.this, promotionList);
                }


            }

            @Override
            public void onFail(TFError error) {
                // On failure only the spinner and dialog are cleared; the adapter keeps whatever
                // it showed before.
                swipeContainer.setRefreshing(false);
                if(showProgressDialog)
                    ProgressDialogManager.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * Showing sets VISIBLE first so the grow-and-fade-in with overshoot is visible. Hiding shrinks
     * and fades to zero and sets GONE only in the end action, so the button stays laid out during
     * the fade. The flag changes at once, which lets a reversal mid-animation start the opposite
     * animation.
     */
    private void showCameraButton(boolean show) {
        if (show) {
            if (!cameraButtonVisible) {
                imageCameraButton.setVisibility(View.VISIBLE);
                imageCameraButton
                        .animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(new OvershootInterpolator())
                        .start();
                cameraButtonVisible = true;
            }
        } else {
            if (cameraButtonVisible) {
                imageCameraButton
                        .animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(0f)
                        .scaleX(0f)
                        .scaleY(0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> {
                            imageCameraButton.setVisibility(View.GONE);
                        })
                        .start();
                cameraButtonVisible = false;
            }
        }
    }

    @Override
    public void toolbarBackButtonPressed() {

    }

    @Override
    public void reloadContents() {
        // Reloads in Normal mode; if a pull is in progress, no dialog is shown.
        loadpromo(false);
    }

    @Override
    public String getAddictionalParam() {
        // Returns the first filter's id from newInstance when one was given.
        if(category!=null) return category;

        return super.getAddictionalParam();
    }

}
