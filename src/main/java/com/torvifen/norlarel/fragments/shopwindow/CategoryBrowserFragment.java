/*
 * Shows promotion categories as tabs, each tab holding a PromoListFragment for one category. The
 * arguments carry a CategoriesEnum ordinal and an optional category id to open first. The ordinal
 * picks both the toolbar title and the reward-type filter sent with the category request.
 * onCreateView links the tabs to the pager, and loadCategoryBrowser, called there and again from
 * onResume, fetches the categories behind a progress dialog and passes them to
 * updateCategoryViewPager. The pager adapter records each page fragment it creates in fragmentPool
 * by position and drops it when that page is destroyed.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.CategoriesEnum;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFCategoryEx;
import it.norlarel.sdk.model.shopwindow.TFCategoryRequestType;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryBrowserFragment extends TFFragment {
    private static final String KEY_ARGS_CATEGORY = "Category";
    private static final String KEY_ARGS_CATEGORY_TYPE = "CategoryType";

    private TabLayout categoryTabLayout;
    private ViewPager categoryViewPager;
    private TFShopWindowManager shopWindowManager;

    private CategoryPagerAdapter categoryPagerAdapter            = null;
    /**
     * Category id to preselect; it is cleared once its tab is selected, so later reloads leave the
     * chosen tab alone.
     */
    private String                category                       = null;
    /**
     * Page fragments keyed by pager position, filled in getItem and emptied in destroyItem; a
     * position with no live page has no entry.
     */
    private SparseArray<PromoListFragment> fragmentPool          = new SparseArray<>();
    private int                            oldPosition           = 0;
    /**
     * Ordinal of CategoriesEnum, compared against the PROMO_CASHBACK and PROMO_COLLECTION
     * ordinals.
     */
    private int                            categoryType;

    /**
     * Update the ViewPager with the category list.
     * @param categories The category list
     */
    private void updateCategoryViewPager(List<TFCategoryEx> categories) {
        try {
            // The list is refilled in place, keeping the same object that getCount and getItem
            // read, and notifyDataSetChanged then makes the pager and the tabs recount.
            categoryPagerAdapter.categoryExList.clear();
            categoryPagerAdapter.categoryExList.addAll(categories);
            categoryPagerAdapter.notifyDataSetChanged();
            // A category picked in the search opens on its own tab, once.
            for (int i = 0; category != null && i < categories.size(); i++) {
                // With category "x" and ids [a, x, b], tab 1 is selected and category becomes
                // null, which also ends the loop.
                if (category.equals(categories.get(i).getCategoryId())) {
                    categoryViewPager.setCurrentItem(i);
                    category = null;
                }
            }
        } catch (Exception ex) {
            // Any failure here is only logged and not rethrown.
            Logger.e("CategoryBrowserFragment.updateCategoryViewPager: exception " + ex.getMessage());
        }
    }

    /**
     * PROMO_CASHBACK gives one reward type, PROMO_COLLECTION gives two, and any other type gives
     * an empty list.
     */
    private List<TFRewardType> getRewardTypeFilter() {
        List<TFRewardType> types = new ArrayList<>();
        if(categoryType == CategoriesEnum.PROMO_CASHBACK.ordinal()) {
            types.add(TFRewardType.TFT);
        } else if(categoryType == CategoriesEnum.PROMO_COLLECTION.ordinal()) {
            types.add(TFRewardType.CJP);
            types.add(TFRewardType.TFP);
        }
        return types;
    }

    /**
     * Load categories from server and update the ViewPager.
     */
    private void loadCategoryBrowser() {
        // The dialog is dismissed in both callback branches, so each load opens it and closes it
        // once.
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        shopWindowManager.getCategories(ServiceRequestMode.Normal,
                1,
                null,
                getRewardTypeFilter(),
                TFCategoryRequestType.PROMO,
                new TFCallback<List<TFCategoryEx>>() {
                    @Override
                    public void onSuccess(List<TFCategoryEx> tfCategoryExes) {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        updateCategoryViewPager(tfCategoryExes);
                    }

                    @Override
                    public void onFail(TFError tfError) {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        Utils.showToastError(CategoryBrowserFragment.this.getActivity(), tfError);
                    }
                });
    }

    /**
     * The type is stored as its ordinal. The category key is written only when a category is
     * given; otherwise getString returns null and no tab is preselected.
     */
    public static CategoryBrowserFragment newInstance(String category, CategoriesEnum type)
    {
        CategoryBrowserFragment fragment = new CategoryBrowserFragment();
        Bundle args = new Bundle();

        args.putInt(KEY_ARGS_CATEGORY_TYPE, type.ordinal());
        if (category!=null) {
            args.putString(KEY_ARGS_CATEGORY, category);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);

        if (this.getArguments() != null) {
            Bundle args = this.getArguments();
            this.category = args.getString(KEY_ARGS_CATEGORY);
            // A missing type falls back to ordinal 2.
            this.categoryType = args.getInt(KEY_ARGS_CATEGORY_TYPE, 2);
        }

        // Uses the child fragment manager because the page fragments are nested in this one;
        // creating the adapter here lets the retained instance keep it.
        this.categoryPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_browser, container, false);
        // Only PROMO_CASHBACK gets the cashback title; every other type shows the collection
        // title.
        int titleResource = (categoryType == CategoriesEnum.PROMO_CASHBACK.ordinal()) ? R.string.view_promo_category_cashback_title :
                R.string.view_promo_category_collection_title;
        setToolbar(v, titleResource, true);

        this.categoryViewPager = (ViewPager)v.findViewById(R.id.categoryViewPager);
        this.categoryTabLayout = (TabLayout)v.findViewById(R.id.tabsCategory);
        this.categoryViewPager.setAdapter(categoryPagerAdapter);
        // Tab labels come from getPageTitle, so they follow the category names.
        this.categoryTabLayout.setupWithViewPager(categoryViewPager);
        this.categoryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
                // Not used
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Not used
            }

            @Override
            public void onPageSelected(int position) {
                CategoryBrowserFragment.this.categoryPagerAdapter.notifyDataSetChanged();
            }
        });

        // The manager must be set before loadCategoryBrowser on the next lines uses it.
        App app = (App)getActivity().getApplication();
        shopWindowManager = app.getTfShopWindowManager();

        loadCategoryBrowser(); //force the first reload

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the categories refresh each time the fragment comes back to
        // the foreground; on first display this comes after the load started in onCreateView.
        loadCategoryBrowser();
    }

    @Override
    public void toolbarBackButtonPressed() {
        getMainActivity().showMainFragment();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Runs only because onCreate called setHasOptionsMenu(true).
        inflater.inflate(R.menu.main_with_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void reloadContents() {
        // not used
    }

    /**
     * As a FragmentStatePagerAdapter it may destroy pages away from the current one and later
     * recreate them through getItem.
     */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        private List<TFCategoryEx> categoryExList = new ArrayList<>();
        private TFWishList wishList;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CategoryPagerAdapter(FragmentManager fm, List<TFCategoryEx> categoryList) {
            this(fm);
            this.categoryExList = categoryList;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page filters promotions by a single CATEGORY item built from the category id
            // and receives the outer categoryType.
            TFCategoryEx categoryExFilter = categoryExList.get(position);
            TFItem category = new TFItem(categoryExFilter.getCategoryId(), TFItem.TFType.CATEGORY);
            PromoListFragment querySearchFragment = PromoListFragment.
                    newInstance(Arrays.asList(category), categoryType);
            fragmentPool.put(position, querySearchFragment);
            return querySearchFragment;
        }

        @Override
        public int getCount() {
            return categoryExList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryExList.get(position).getName();
        }

        /**
         * Returns null for a position whose page was never created or has already been destroyed.
         */
        public PromoListFragment getItemAtIndex(int index) {
            return fragmentPool.get(index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Integer.valueOf is unboxed to the int key, so this removes the entry for the
            // destroyed position.
            fragmentPool.remove(Integer.valueOf(position));
        }
    }
}
