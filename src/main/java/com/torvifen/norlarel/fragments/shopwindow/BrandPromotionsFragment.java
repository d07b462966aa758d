/*
 * Shows the promotions of a single brand in a pull-to-refresh grid. The brand id travels through
 * the fragment arguments, written by newInstance and read back in onCreate. onCreateView wires the
 * views and takes the shop window manager from the application. onActivityCreated, which runs
 * after onCreateView, starts the first load. Both that load and the swipe gesture go through
 * reload, whose callback stops the refresh spinner and hands the result to the adapter.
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

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.PromotionRecyclerAdapter;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.Collections;
import java.util.List;

public class BrandPromotionsFragment extends TFFragment {
    private static final String KEY_ARGS_BRAND_ID = "BrandPromo";
    @Nullable
    private RecyclerView                promoRecyclerView;
    @Nullable
    private SwipeRefreshLayout          swipeContainer;
    @Nullable
    private PromotionRecyclerAdapter     mAdapter;
    @Nullable
    private StaggeredGridLayoutManager  gridLayoutManager;

    private TFShopWindowManager shopWindowManager;
    private String brandId;

    /**
     * Stores the brand id in the arguments bundle so it survives recreation; onCreate reads it
     * back under the same key.
     */
    public static BrandPromotionsFragment newInstance(String brandId)
    {
        BrandPromotionsFragment fragment = new BrandPromotionsFragment();
        Bundle args = new Bundle();

        args.putString(KEY_ARGS_BRAND_ID, brandId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With the instance retained, brandId and the adapter survive configuration changes, while
        // the views are rebuilt in onCreateView and bound again to the same adapter.
        setRetainInstance(true);

        Bundle args = this.getArguments();
        this.brandId = args.getString(KEY_ARGS_BRAND_ID);

        mAdapter = new PromotionRecyclerAdapter(this, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.brand_promotions_fragment, container, false);

        promoRecyclerView = (RecyclerView) v.findViewById(R.id.promoRecyclerView);
        promoRecyclerView.setAdapter(mAdapter);

        // Two vertical columns; the staggered layout lets each promotion keep its own height.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        promoRecyclerView.setLayoutManager(gridLayoutManager);


        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // A pull-down always asks for new data instead of a plain load.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forcedReloadContents();
            }
        });

        // The manager has to be set before any reload, which uses it directly; onActivityCreated
        // runs after this method, so the first load finds it set.
        App app = (App)getActivity().getApplication();
        shopWindowManager = app.getTfShopWindowManager();


        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        reloadContents();
    }

    @Override
    public void reloadContents()
    {
        reload(false);
    }

    public void forcedReloadContents()
    {
        reload(true);
    }

    /**
     * Builds a one-element filter holding the brand as a BRAND item. forceNewData true selects
     * FetchNewDataOrCache and false selects Normal, so a swipe uses FetchNewDataOrCache and the
     * first load uses Normal.
     */
    private void reload(boolean forceNewData) {
        List<TFItem> brands = Collections.singletonList(new TFItem(this.brandId, TFItem.TFType.BRAND));
        ServiceRequestMode requestMode = forceNewData ?
                ServiceRequestMode.FetchNewDataOrCache :
                ServiceRequestMode.Normal;

        shopWindowManager.getPromotions(requestMode,
                brands,
                null,
                new TFCallback<List<TFPromotion>>() {
                    @Override
                    public void onSuccess(List<TFPromotion> tfPromotions) {
                        // The spinner is stopped on both outcomes so a swipe never leaves it
                        // running.
                        swipeContainer.setRefreshing(false);
                        mAdapter.reloadData(BrandPromotionsFragment.this, tfPromotions);
                    }

                    @Override
                    public void onFail(TFError tfError) {
                        swipeContainer.setRefreshing(false);
                        // The callback can arrive after the fragment is detached, when getActivity
                        // returns null, so the error toast is shown only while attached.
                        if (BrandPromotionsFragment.this.getActivity() != null) {
                            Utils.showToastError(BrandPromotionsFragment.this.getActivity(), tfError);
                        }
                    }
                });
    }

    @Override
    public void toolbarBackButtonPressed() {
        // Not used
    }
}
