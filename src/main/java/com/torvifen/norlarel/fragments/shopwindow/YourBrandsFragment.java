/*
 * Shows the user's brands in a two-column grid, each cell with its name, logo and a count of
 * active promotions. reloadBrandList asks the shop window manager for brands, then for promotions,
 * attaches each promotion to the brand with the same id, and hands the merged list to the adapter.
 * onResume runs a normal reload, and pull-to-refresh runs a forced one. Scrolling past a small
 * offset hides the camera button and scrolling back shows it, with cameraButtonVisible holding the
 * current state. The views and shopWindowManager are assigned in onCreateView, so reloadBrandList
 * depends on the view having been created first.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.components.ImageAnimators;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.ViewHolderBrands;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFBrandEx;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.user.TFUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jdeferred.android.DeferredAsyncTask;

public class YourBrandsFragment extends TFFragment {

    private RecyclerView brandRecycleView;
    private BrandsRecyclerAdapter adapter;
    /**
     * Shown only when a successful load yields zero brands, hidden otherwise.
     */
    private TextView testViewPlaecholder;
    private TFShopWindowManager shopWindowManager;
    private ImageView imageCameraButton;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Starts true, so a first showCameraButton(true) does nothing and the first scroll past the
     * threshold runs the hide animation.
     */
    boolean cameraButtonVisible =true;

    /**
     * Arguments bundle is empty; the fragment needs no parameters.
     */
    public static YourBrandsFragment newInstance() {
        YourBrandsFragment fragment = new YourBrandsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onResume() {
        super.onResume();

        // Non-forced reload on every resume, which relies on swipeContainer and shopWindowManager
        // already being set by onCreateView.
        reloadBrandList(false);
    }

    public void reloadBrandList(final boolean forceRefresh) {

        // During a pull-to-refresh the swipe spinner is already showing, so no dialog is opened;
        // the captured flag makes every callback dismiss only a dialog this call opened.
        final boolean showProgressDialog = !swipeContainer.isRefreshing();
        if (showProgressDialog)
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());


        // forceRefresh selects FetchNewDataOrCache, otherwise Normal; the promotions request below
        // uses the same mode.
        shopWindowManager.getBrands(forceRefresh ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, null, new TFCallback<List<TFBrand>>() {
            @Override
            public void onSuccess(final List<TFBrand> tfBrands) {
                // Promotions are requested only after brands succeed, so both lists are in scope
                // together for the merge.
                shopWindowManager.getPromotions(forceRefresh ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, null, null, new TFCallback<List<TFPromotion>>() {
                    @Override
                    public void onSuccess(final List<TFPromotion> promotionList) {

                        // Each terminal path (success, promotion failure, brand failure) clears
                        // both the swipe spinner and the dialog.
                        swipeContainer.setRefreshing(false);

                        if (showProgressDialog)
                            ProgressDialogManager.getInstance().dismissProgressDialog();


                        List<TFBrandEx> brandExList = new ArrayList<TFBrandEx>();

                        // Every brand scans the whole promotion list, so 3 brands and 10
                        // promotions cost 30 comparisons; a promotion whose brand id matches no
                        // brand is left out of the result.
                        for (TFBrand brand : tfBrands) {

                            TFBrandEx brandEx = new TFBrandEx(brand);

                            // Matching promotions are appended to the list that getPromotions
                            // returns for this TFBrandEx.
                            List<TFPromotion> promotions = brandEx.getPromotions();
                            for (TFPromotion promotion : promotionList) {
                                if (promotion.getBrandId().equals(brandEx.getId())) {
                                    promotions.add(promotion);
                                }
                            }


                            brandExList.add(brandEx);

                        }

                        // Replaces the whole dataset and rebinds every cell; the outer class can
                        // write this private field because the adapter is a nested class.
                        adapter.mDataset = brandExList;
                        adapter.notifyDataSetChanged();

                        if (brandExList.size() == 0) {
                            testViewPlaecholder.setVisibility(View.VISIBLE);
                        } else {
                            testViewPlaecholder.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onFail(TFError e) {

                        swipeContainer.setRefreshing(false);

                        if (showProgressDialog)
                            ProgressDialogManager.getInstance().dismissProgressDialog();

                        Utils.showToastError(getActivity(), e);

                    }
                });
            }

            @Override
            public void onFail(TFError e) {
                swipeContainer.setRefreshing(false);

                if (showProgressDialog)
                    ProgressDialogManager.getInstance().dismissProgressDialog();

                Utils.showToastError(getActivity(), e);

            }
        });
    }


    /**
     * Only stops the swipe spinner; no data is fetched here.
     */
    @Override
    public void reloadContents() {
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment, while the RecyclerView it is attached to is made
        // in onCreateView.
        adapter = new BrandsRecyclerAdapter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_your_brands, container, false);

        brandRecycleView = (RecyclerView) mView.findViewById(R.id.rv_brands);
        // Two columns, so adapter positions 0 and 1 form the first row that onBindViewHolder pads.
        brandRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        brandRecycleView.setAdapter(adapter);

        testViewPlaecholder = (TextView) mView.findViewById(R.id.txt_niente);
        imageCameraButton = (ImageView) mView.findViewById(R.id.imageCameraButton);

        brandRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Offset is in pixels: above 50 hides the button, 50 or less shows it;
                // showCameraButton ignores repeated requests for the same state.
                int offset = brandRecycleView.computeVerticalScrollOffset();
                if(offset > 50){
                    showCameraButton(false);
                }
                else{
                    showCameraButton(true);
                }
            }
        });

        // Casts the host to MainActivity, so this fragment must live in that activity.
        imageCameraButton.setOnClickListener(v -> ((MainActivity) getActivity()).showFotocameraActivity());

        //Add pull to refresh
        swipeContainer = (SwipeRefreshLayout) mView.findViewById(R.id.swipeContainer);

        // Pull-to-refresh always forces fresh data.
        swipeContainer.setOnRefreshListener(() ->  reloadBrandList(true));

        // Fetched here rather than in onCreate, so any reload before onCreateView would find this
        // field null.
        shopWindowManager = ((App) getActivity().getApplication()).getTfShopWindowManager();

        return mView;
    }


    /**
     * Shows with an overshoot pop to full size and opacity, or hides by shrinking and fading; the
     * flag stops every scroll event from restarting the same animation.
     */
    private void showCameraButton(boolean visibile){
        if(visibile){
            if(!cameraButtonVisible) {
                // Made visible before animating because a hide ends with GONE and leaves alpha and
                // scale at 0, which this animation then raises to 1.
                imageCameraButton.setVisibility(View.VISIBLE);
                imageCameraButton.animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(1f)
                        .scaleX(1)
                        .scaleY(1)
                        .setInterpolator(new OvershootInterpolator())
                        .start();
                cameraButtonVisible = true;
            }
        }
        else{
            if(cameraButtonVisible) {
                // Visibility goes to GONE only in the end action so the shrink is seen before the
                // view leaves the layout.
                imageCameraButton.animate()
                        .setStartDelay(0)
                        .setDuration(250)
                        .alpha(0)
                        .scaleX(0)
                        .scaleY(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> imageCameraButton.setVisibility(View.GONE))
                        .start();
                cameraButtonVisible = false;
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////////////////// D A T A	/////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    public class BrandsRecyclerAdapter extends RecyclerView.Adapter<ViewHolderBrands> {

        /**
         * Null until the first successful load; getItemCount reports 0 in that case.
         */
        private List<TFBrandEx> mDataset;

        @Override
        public ViewHolderBrands onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_your_brands, parent, false);
            return new ViewHolderBrands(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderBrands holder, int position) {

            // 52dp converted to pixels for this screen; at density 2.0 this gives 104.
            int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                    getResources().getDisplayMetrics());
            // Only the first row gets top padding; other positions reset it because recycled
            // holders may still carry padding from positions 0 or 1.
            if (position <= 1) {
                holder.ll_cont.setPadding(0, marginPixels, 0, 0);
            } else {
                holder.ll_cont.setPadding(0, 0, 0, 0);
            }


            final TFBrandEx tfBrandex = mDataset.get(position);


            holder.txtYourBrandName.setText(tfBrandex.getName());
            // Label is singular for exactly one promotion and plural above one; zero clears the
            // text.
            final int promoCount = tfBrandex.getPromotionCount();
            if (promoCount > 0) {
                holder.txtNumberActivePromotion.setVisibility(View.VISIBLE);
                if (promoCount == 1) {
                    holder.txtNumberActivePromotion.setText(promoCount + " promozione attiva");
                } else {
                    holder.txtNumberActivePromotion.setText(promoCount + " promozioni attive");
                }
            } else {
                holder.txtNumberActivePromotion.setText("");

            }


            // Logo is cached on disk in all forms, shows a placeholder until loaded and appears
            // with an overshoot animation; an exception here is caught so binding continues.
            try {
                Glide.with(YourBrandsFragment.this)
                        .load(tfBrandex.getLogoUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ti_frutta_logo)
                        .animate(ImageAnimators.getImageOvershoot())
                        .into(holder.imgYourBrand);
            } catch (Exception e) {
            }

            // The click handler captures promoCount from bind time and opens the promotion list
            // only when it is above zero.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (promoCount > 0) {
                        showBrandPromotions(tfBrandex);
                    }
                }
            });
            // The heart icon is always hidden in this list.
            holder.imgHeart.setVisibility(View.GONE);

        }


        @Override
        public int getItemCount() {
            return mDataset != null ? mDataset.size() : 0;
        }

    }

    public void showBrandPromotions(TFBrandEx tfBrandEx) {
        // Opens the promotion list by brand id, with the brand name passed alongside.
        getMainActivity().showPromotionListFragment(tfBrandEx.getId(), tfBrandEx.getName());
    }

    /**
     * Warns about missing profiling data; the positive button opens profile editing for the given
     * user, while cancel or dismiss go back to the main fragment unless the popup came from the
     * application initializer.
     */
    public void showMissingProfilingPopup(TFUser tFuser, boolean fromApplicationInitializer){
        MainActivity mainActivity = (MainActivity)getActivity();
        PopupFragment popupFragment = new PopupFragment.Builder()
                .setTitle(getString(R.string.dialog_general_warning))
                .setSubtitle(getString(R.string.dialog_no_profiling_title))
                .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(getString(R.string.dialog_no_profiling_update_profiling))
                .build();

        final boolean fromAppIntializer = fromApplicationInitializer;
        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void negativeButtonPressed() {
                if(!fromAppIntializer) {
                    mainActivity.showMainFragment();
                }
            }

            @Override
            public void positiveButtonPressed() {
                ((MainActivity) getActivity()).showModificaDatiFragment(tFuser);
            }

            @Override
            public void dismissButtonPressed() {
                if(!fromAppIntializer) {
                    mainActivity.showMainFragment();
                }
            }
        });
        ((MainActivity) getActivity()).showPopupFragment(popupFragment);
    }

    @Override
    public void toolbarBackButtonPressed() {
    }


    /**
     * Fetches the promotions of one brand on a background thread and blocks that thread until the
     * request's callback has run.
     */
    private class MyDeferredAsyncTask extends DeferredAsyncTask<Void, Void, Void> {

        private TFBrandEx tfBrandEx;

        public MyDeferredAsyncTask(TFBrandEx tfBrandEx) {
            this.tfBrandEx = tfBrandEx;
        }

        @Override
        protected Void doInBackgroundSafe(Void... params) throws Exception {

            // Count of one; both success and failure count down, so await returns in either case,
            // and on failure the brand's promotion list is left unchanged.
            final CountDownLatch cdl = new CountDownLatch(1);
            final TFItem tfItem = new TFItem(tfBrandEx.getId(), TFItem.TFType.BRAND);

            // The request is narrowed to one brand item, unlike the full promotion list used in
            // reloadBrandList.
            shopWindowManager.getPromotions(ServiceRequestMode.Normal, Arrays.asList(tfItem), null, new TFCallback<List<TFPromotion>>() {
                @Override
                public void onSuccess(List<TFPromotion> tfPromotions) {
                    tfBrandEx.getPromotions().addAll(tfPromotions);
                    cdl.countDown();
                }

                @Override
                public void onFail(TFError tfError) {
                    cdl.countDown();
                }
            });

            // Block until the promotions request has completed
            cdl.await();


            // No result is returned; the fetched promotions are added to tfBrandEx itself.
            return null;

        }
    }
}
