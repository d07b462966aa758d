/*
 * Shows the promotions matching a comma-separated tag string in a two-column staggered grid.
 * newInstance stores the string. onCreate reads it, gets the app's shop window manager and builds
 * the adapter, and retains the instance across configuration changes. onCreateView rebuilds the
 * views on each creation, wires pull-to-refresh and calls reload, which also backs reloadContents,
 * so the search runs again with every new view.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.Arrays;
import java.util.List;

public class PromotionsTagsFragment extends TFFragment {

    private static final String KEY_ARGS_TAGS = "args_tags";

    private TFShopWindowManager shopWindowManager;
    private SwipeRefreshLayout swipeContainer;
    private PromotionRecyclerAdapter adapter;
    private String tags;



    public static PromotionsTagsFragment newInstance(String tags) {
        PromotionsTagsFragment fragment = new PromotionsTagsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ARGS_TAGS, tags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the manager, tags and adapter across activity recreation,
        // while the views are still rebuilt.
        setRetainInstance(true);

        shopWindowManager = ((App)requireActivity().getApplication()).getTfShopWindowManager();

        // Arguments must come from newInstance; without them this throws NullPointerException.
        tags = getArguments().getString(KEY_ARGS_TAGS);

        adapter = new PromotionRecyclerAdapter(this, 0);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.brand_promotions_fragment, container, false);

        RecyclerView mRecyclerView = (RecyclerView)v.findViewById(R.id.promoRecyclerView);
        // The retained adapter is attached to each new RecyclerView, so earlier results show until
        // the new search returns.
        mRecyclerView.setAdapter(adapter);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeContainer = (SwipeRefreshLayout)v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this::reload);

        reload();
        return v;
    }

    @Override
    public void toolbarBackButtonPressed() {
    }

    @Override
    public void reloadContents() {
        reload();
    }

    final void reload() {
        // Splits on commas without trimming: "sale, shoes" yields "sale" and " shoes", and an
        // empty string yields one empty tag.
        List<String> tagList = Arrays.asList(tags.split(","));
        shopWindowManager.searchForTags(tagList, new TFCallback<List<TFPromotion>>() {
            @Override
            public void onSuccess(List<TFPromotion> promotions) {
                // Stops the refresh indicator whether or not a pull started this search.
                swipeContainer.setRefreshing(false);
                adapter.reloadData(PromotionsTagsFragment.this, promotions);
            }

            @Override
            public void onFail(TFError error) {
                swipeContainer.setRefreshing(false);
                // The error toast is shown only while the fragment is still attached to an
                // activity.
                if (getActivity() != null)
                    Utils.showToastError(getActivity(), error);
            }
        });
    }
}
