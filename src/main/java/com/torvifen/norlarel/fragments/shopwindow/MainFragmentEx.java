/*
 * Shows a home screen with a two-column staggered grid of promotions under an auto-sliding banner
 * built from slider notifications, plus shortcut buttons and a camera button. onCreateView wires
 * the views and fetches the three managers from App, and onActivityCreated sizes the banner from
 * the screen width; later steps depend on both. bannerHeight then sets the pull-to-refresh spinner
 * offset, the adapter's top padding and the distance the banner slides up. On every resume it
 * reloads promotions and banner news and, for logged-in users, checks the user's terms and
 * password flags. Scrolling hides or shows the banner, and the shortcut buttons open other
 * screens, some only after checking user flags.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.fragments.user.UpdateTermsConditionFragment;
import com.torvifen.norlarel.helpers.AutoSlideViewPager;
import com.torvifen.norlarel.helpers.PromotionRecyclerAdapter;
import com.torvifen.norlarel.interfaces.ConditionsUpdatedListener;
import com.torvifen.norlarel.utility.CategoriesEnum;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFNotificationCategory;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.utils.TFLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import me.relex.circleindicator.CircleIndicator;

public class MainFragmentEx extends TFFragment implements ConditionsUpdatedListener {
    private static final String TAG = MainFragmentEx.class.getSimpleName();

    private RecyclerView promoRecyclerView;
    private PromotionRecyclerAdapter mAdapter;
    private RelativeLayout bannerContainer;
    private ImageView imageCameraButton;
    /**
     * Set only by adjustBannerViewPagerAspectRatio; zero until onActivityCreated has run.
     */
    private int bannerHeight;
    /**
     * Screen width in pixels; also the width Glide resizes banner images to.
     */
    private int bannerWidth;

    /**
     * Starts true because the banner container begins untranslated; showBanner reads it so each
     * animation runs only on a real change.
     */
    boolean bannerVisible = true;
    SwipeRefreshLayout swipeContainer;
    private TFShopWindowManager shopWindowManager;
    private TFUserManager userManager;
    private TFUtilityManager utilityManager;

    AutoSlideViewPager bannerViewPager;
    CircleIndicator bannerViewPagerIndicator;

    private StaggeredGridLayoutManager gridLayoutManager;

    /**
     * Builds one page per slider notification in list order; the list passed in is kept as is and
     * backs getCount.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private final List<TFNotification> bannerNewsList;

        public BannerPagerAdapter(List<TFNotification> bannerNewsList) {
            this.bannerNewsList = bannerNewsList;
        }

        @Override
        public int getCount() {
            return bannerNewsList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager asks only for positions from 0 to getCount() minus one, so get() stays in
            // range.
            final TFNotification currentNews = bannerNewsList.get(position);

            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = layoutInflater.inflate(R.layout.view_pager_cell_fragment, container, false);

            ImageView viewPagerImg = (ImageView) viewLayout.findViewById(R.id.viewPagerImg);
            try {
                // Loads the slider image at the banner's size, showing a half-resolution thumbnail
                // first; if building the request throws, the page is still added, just without an
                // image.
                Glide.with(container.getContext())
                        .load(currentNews.getImageForSliderUrl())
                        .thumbnail(0.5f)
                        .override(bannerWidth, bannerHeight)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .animate(imageView -> {
                            // The image starts at scale zero on both axes and grows to full size
                            // over 500 ms, with the two animators started together.
                            imageView.setScaleX(0);
                            imageView.setScaleY(0);

                            ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.0f, 1.0f);
                            ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.0f, 1.0f);
                            scaleX.setDuration(500);
                            scaleY.setDuration(500);

                            scaleX.start();
                            scaleY.start();
                        })
                        .into(viewPagerImg);
            } catch (Exception e) {}

            container.addView(viewLayout);
            // The click goes by category: null does nothing, NEWS opens the news detail,
            // PROMOTION_TAG searches by tags, PROMOTION opens the detail for entityId, and any
            // other category does nothing.
            viewPagerImg.setOnClickListener(v -> {
                Logger.d("Current news selected: "+currentNews.toString());
                if (currentNews.getCategory() == null) {
                    return;
                } else if (currentNews.getCategory().equals(TFNotificationCategory.NEWS)) {
                    // Click on IMAGE to show the details
                    getMainActivity().showDettaglioNewsFragment(currentNews);
                } else if (currentNews.getCategory().equals(TFNotificationCategory.PROMOTION_TAG)) {
                    // Click on TAG to show promotions
                    if (!TextUtils.isEmpty(currentNews.getEntityId())) {
                        // entityId holds comma-separated tags, e.g. "summer,sale" gives
                        // ["summer","sale"]; StringTokenizer drops empty tokens, so "a,,b" still
                        // yields two tags.
                        List<String> tagList = new LinkedList<>();
                        StringTokenizer st = new StringTokenizer(currentNews.getEntityId(), ",");
                        while( st.hasMoreTokens()) {
                            tagList.add(st.nextToken());
                        }
                        // The search result is only logged; navigation passes the raw comma string
                        // and the title, not the returned list.
                        shopWindowManager.searchForTags(tagList, new TFCallback<List<TFPromotion>>() {
                            @Override
                            public void onSuccess(List<TFPromotion> relatedPromotions) {
                                Logger.d("related promotions "+relatedPromotions.size());
                                Logger.d("related promotions "+currentNews.getEntityId());
                                Logger.d("related promotions "+relatedPromotions);
                                MainActivity activity = getMainActivity();
                                // The callback can arrive after the fragment is detached, when
                                // there is no activity to navigate with.
                                if (activity != null) {
                                    activity.showPromotionsTagsFragment(currentNews.getEntityId(), currentNews.getTitle());
                                }

                            }

                            @Override
                            public void onFail(TFError error) {
                                // On failure nothing is shown to the user and no screen opens.
                                Logger.d("Can't find related promotions");
                            }
                        });
                    }
                } else if (currentNews.getCategory().equals(TFNotificationCategory.PROMOTION)) {
                    // Click on PROMOTION to show the related promotion
                    getMainActivity().showDettaglioProdottoFragment(DettaglioProdottoFragment.newInstance(currentNews.getEntityId()));
                }
            });

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }

    private void showCasbackView(){
        getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_CASHBACK);
    }

    /**
     * Logged-out users go straight to the collection category. For logged-in users only an
     * explicit TRUE collection flag opens it; false or null shows the permission popup, and a
     * failed user fetch opens the category anyway.
     */
    private void showCollectionView(){
        if (TFCore.getInstance().isLogged()) {

            userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser result) {
                    if (Boolean.TRUE.equals(result.getCheckCollection())) {
                        getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
                    } else {
                        showMissingCollectionFlagPopup(result);
                    }
                }
                @Override
                public void onFail(TFError error) {
                    getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);

                }
            });
        } else {
            getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
        }
    }

    /**
     * Needs a login and otherwise opens the login activity. The profiling popup appears only when
     * privacy flag 3 is explicitly false; a null user or a null flag opens favourites.
     */
    private void showFavouritesView(){
        if (TFCore.getInstance().isLogged()) {
            userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser result) {
                    try {
                        if (result != null && result.getCheckPrivacy3() != null && !result.getCheckPrivacy3()) {
                            // Show popup
                            showMissingProfilingPopup(result);
                        } else {
                            getMainActivity().showPreferitiFragment();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFail(TFError error) {
                    // A toast is shown only while the fragment is attached and the error message
                    // is not empty.
                    if (MainFragmentEx.this.isAdded() && MainFragmentEx.this.getActivity() != null && !error.errorMessage.isEmpty()) {
                        Toast.makeText(MainFragmentEx.this.getActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            // The user is not logged
            getMainActivity().showLoginActivity();
        }
    }

    private void showBrandView(){
        getMainActivity().showYourBrandsFragment();
    }
    
    public static MainFragmentEx newInstance() {
        
        // No arguments are read by this fragment; the empty bundle only satisfies setArguments.
        Bundle args = new Bundle();
        
        MainFragmentEx fragment = new MainFragmentEx();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called, and the search menu
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_ex, container, false);

        setToolbar(rootView, R.string.view_promo_list_title, false);

        promoRecyclerView = (RecyclerView) rootView.findViewById(R.id.promoRecyclerView);
        bannerViewPager = (AutoSlideViewPager) rootView.findViewById(R.id.bannerViewPager);
        bannerViewPagerIndicator = (CircleIndicator) rootView.findViewById(R.id.indicatorBannerViewPager);
        bannerContainer = (RelativeLayout) rootView.findViewById(R.id.bannerContainer);
        imageCameraButton = (ImageView) rootView.findViewById(R.id.imageCameraButton);

        // Two columns, scrolling vertically.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        promoRecyclerView.setLayoutManager(gridLayoutManager);

        // Each scroll event runs the banner check again, so the banner follows the current scroll
        // offset.
        promoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkBannerVisibility();
            }
        });

        imageCameraButton.setOnClickListener(v -> {
            getMainActivity().showFotocameraActivity();
        });

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // While the swipe spinner is showing, loadPromotions sees isRefreshing() and skips the
        // progress dialog.
        swipeContainer.setOnRefreshListener(() -> loadPromotions(true));
        ((Button) rootView.findViewById(R.id.btn_cashback)).setOnClickListener(v -> showCasbackView());
        ((Button) rootView.findViewById(R.id.btn_collection)).setOnClickListener(v -> showCollectionView());
        ((Button) rootView.findViewById(R.id.btn_tuoi_brand)).setOnClickListener(v -> showBrandView());
        ((Button) rootView.findViewById(R.id.btn_favourites)).setOnClickListener(v -> showFavouritesView());
        // The managers are fetched here, so every later load (onResume, refresh, clicks) depends
        // on onCreateView having run first.
        userManager =((App) getActivity().getApplication()).getTFUserManager();
        shopWindowManager = ((App) getActivity().getApplication()).getTfShopWindowManager();
        utilityManager = ((App) getActivity().getApplication()).getTfUtilityManager();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_with_search, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void checkBannerVisibility() {
        // The threshold is 50 px: an offset of 0 to 50 keeps the banner, 51 or more hides it.
        if (promoRecyclerView.computeVerticalScrollOffset() > 50) {
            showBanner(false);
        } else {
            showBanner(true);
        }
    }

    private void adjustBannerViewPagerAspectRatio() {
        ViewGroup.LayoutParams bannerParams = bannerViewPager.getLayoutParams();

        WindowManager wm = (WindowManager) getMainActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, so the banner fills the screen width.
        bannerWidth = wm.getDefaultDisplay().getWidth();

        bannerHeight = bannerParams.height;

        double ratio = 1.78;

        // The width is divided as a double and floored, e.g. 1080 / 1.78 = 606.74, giving 606; the
        // result goes into both the field and the layout params.
        bannerHeight = bannerParams.height = (int) Math.floor(bannerWidth / ratio);
        bannerViewPager.setLayoutParams(bannerParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adjustBannerViewPagerAspectRatio();
        // At this point the list offset is 0, so this calls showBanner(true); bannerVisible is
        // already true, so nothing animates.
        checkBannerVisibility();

        // We have to add the initial offset to the design one
        int swipeRefreshLayoutOffset = swipeContainer.getProgressViewEndOffset() - swipeContainer.getProgressViewStartOffset();
        // Moves the spinner below the banner while keeping its designed travel, e.g. start -40 and
        // end 64 give 104, so with a 606 banner it runs from 606 to 710.
        swipeContainer.setProgressViewOffset(false, bannerHeight, bannerHeight + swipeRefreshLayoutOffset);

        // The adapter survives view recreation but is attached to each new RecyclerView; its top
        // space equals the banner plus the status bar, so the first cards start below the banner.
        if (mAdapter == null) {
            mAdapter = new PromotionRecyclerAdapter(this, bannerHeight + Utils.statusBarHeight(getResources()));
        }
        promoRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("MainFragmentEx.onAttach: fragment attached to Activity");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("MainFragmentEx.onDetach: fragment detached from Activity");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the matching menu entry in the activity whenever this screen comes back.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PRODOTTI);

        // The terms and password check needs a logged-in user, since it fetches the user.
        if (TFCore.getInstance().isLogged()) {
            checkTermsModified();
        }

        // Each resume fetches promotions in FetchNewDataOrCache mode and rebuilds the banner.
        loadPromotions(true);
        loadNewsForBanner();
    }

    @Override
    public void reloadContents() {
        // Uses Normal mode, unlike the resume and pull-to-refresh paths.
        loadPromotions(false);
    }

    public void reloadList(boolean reloadData) {

        // Returns when not attached, because getResources() and the managers need a host activity.
        if (!isAdded()) {
            return;
        }

        // A new adapter replaces the old one, so the list is empty until loadPromotions delivers
        // data.
        mAdapter = new PromotionRecyclerAdapter(this, bannerHeight + Utils.statusBarHeight(getResources()));
        if (promoRecyclerView != null) {
            promoRecyclerView.swapAdapter(mAdapter, false);
            loadPromotions(reloadData);
        }
    }

    /**
     * Slides the banner container up by bannerHeight to hide it, or back to 0 to show it, and the
     * camera button shrinks and fades with it.
     */
    private void showBanner(boolean show) {
        if (show) {
            if (!bannerVisible) {
// Show the banner & camera button with animation
                bannerContainer.animate().translationY(0).setDuration(250).start();

                // The button is made visible before its grow animation, because hiding leaves it
                // GONE.
                imageCameraButton.setVisibility(View.VISIBLE);
                imageCameraButton.animate().setStartDelay(0).setDuration(250).alpha(1f).scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator()).start();

                bannerVisible = true;
            }
        } else {
            if (bannerVisible) {
// Hide the banner & camera button with animation
                bannerContainer.animate().translationY(-bannerHeight).setDuration(250).start();

                // GONE is set only in the end action, so the shrink animation can be seen before
                // the button disappears.
                imageCameraButton.animate().setStartDelay(0).setDuration(250).alpha(0f).scaleX(0f).scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).withEndAction(() -> imageCameraButton.setVisibility(View.GONE)).start();

                bannerVisible = false;
            }
        }
    }

    private void showTermsAndConditionForUpdate(final TFUser tfUser) {
        UpdateTermsConditionFragment updateTermsConditionFragment = UpdateTermsConditionFragment.newInstance(tfUser);
        // Registering this fragment sends the terms fragment's result to
        // onUpdatedCheckCollectionConditions.
        updateTermsConditionFragment.setListener(this);

        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.showPopupTermsAndConditionForUpdateFragment(updateTermsConditionFragment);
        }
    }

    private void forceChangePassword() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.showModificaPasswordFragment(true);
        }

    }

    private void checkTermsModified() {
        // The dialog opens before the fetch and is dismissed in both callbacks.
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());

        userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
            @Override
            public void onSuccess(TFUser result) {
                ProgressDialogManager.getInstance().dismissProgressDialog();

                // Terms come first: when privacy flag 1 is explicitly false the terms popup opens,
                // and only otherwise can a required password change be forced.
                if (result != null && result.getCheckPrivacy1() != null && !result.getCheckPrivacy1()) {
                    showTermsAndConditionForUpdate(result);
                } else if (result != null && result.isNeedUpdatePassword()) {
                    forceChangePassword();
                }


            }

            @Override
            public void onFail(TFError error) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
            }
        });
    }

    /**
     * If the adapter is still null, for example before onActivityCreated, the exception is caught
     * and logged, and the list stays as it was.
     */
    final void refreshPromo(List<TFPromotion> promotions) {
        try {
            mAdapter.reloadData(this, promotions);
        } catch (Exception e) {
            TFLogger.e(TAG, "Could not refresh the promo list", e);
        }
    }

    /**
     * reloadData true asks for FetchNewDataOrCache and false asks for Normal; both callbacks stop
     * the swipe spinner and close the dialog only if this call opened it.
     */
    private void loadPromotions(final boolean reloadData) {
        final boolean showProgressDialog = !swipeContainer.isRefreshing();
        if (showProgressDialog) {
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        }
        shopWindowManager.getPromotions(reloadData ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, null, null, new TFCallback<List<TFPromotion>>() {
            @Override
            public void onSuccess(List<TFPromotion> result) {
                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                try {
                    Logger.d(result);
                    // Sorts the returned list in place by ord, ascending after truncation to int,
                    // e.g. ords 3, 1, 2 become 1, 2, 3.
                    Collections.sort(result, (p1, p2) -> (int) p1.getOrd() - (int) p2.getOrd());
                    refreshPromo(result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(final TFError error) {
                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                // The error toast is shown only while the fragment still has an activity.
                if (getActivity() != null) {
                    Utils.showToastError(getActivity(), error);
                }
            }
        });
    }

    /**
     * Same flow as loadPromotions, but it always uses FetchNewData, so the newly accepted
     * conditions show up in the promotions.
     */
    private void loadPromotionsFromNewData() {
        final boolean showProgressDialog = !swipeContainer.isRefreshing();
        if (showProgressDialog) {
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        }
        shopWindowManager.getPromotions(ServiceRequestMode.FetchNewData, null, null, new TFCallback<List<TFPromotion>>() {
            @Override
            public void onSuccess(List<TFPromotion> result) {
                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                try {
                    Logger.d(result);
                    Collections.sort(result, (p1, p2) -> (int) p1.getOrd() - (int) p2.getOrd());
                    refreshPromo(result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(final TFError error) {
                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                if (getActivity() != null) {
                    Utils.showToastError(getActivity(), error);
                }
            }
        });
    }

    @Override
    public void toolbarBackButtonPressed() {
// Do nothing
    }

    private void loadNewsForBanner() {
        utilityManager.getNotifications(ServiceRequestMode.FetchNewDataOrCache, null, false, new TFCallback<List<TFNotification>>() {
            @Override
            public void onSuccess(List<TFNotification> results) {
                // Keeps only slider notifications, sorted by ord ascending; on equal ord the later
                // startDate comes first, e.g. two ord-1 items show the newer one first.
                List<TFNotification> sliderNews = Stream.of(results).filter(n -> n.isForSlider()).sorted((n1, n2) -> {
                    if (Integer.compare(n1.getOrd(), n2.getOrd()) != 0) {
                        return Integer.compare(n1.getOrd(), n2.getOrd());
                    } else {
                        return n2.getStartDate().compareTo(n1.getStartDate());
                    }
                }).collect(Collectors.toList());

                // With no slider items the pager keeps its earlier adapter, if any.
                if (sliderNews.size() != 0) {

                    BannerPagerAdapter adapter = new BannerPagerAdapter(sliderNews);
                    bannerViewPager.setAdapter(adapter);
                    // The indicator is bound after the adapter is set, so its dot count matches
                    // the pages.
                    bannerViewPagerIndicator.setViewPager(bannerViewPager);
                }
            }

            // Failures are ignored; the banner keeps whatever it showed before.
            @Override
            public void onFail(TFError error) {

            }
        });

    }

    public void showMissingProfilingPopup(TFUser user) {
        // Only the positive button does anything: it opens the user data screen for this user.
        PopupFragment popupFragment = new PopupFragment.Builder().setTitle(getString(R.string.dialog_general_warning)).setSubtitle(getString(R.string.dialog_no_profiling_title)).setNegativeButtonString(getString(R.string.dialog_general_cancel)).setPositiveButtonString(getString(R.string.dialog_no_profiling_update_profiling)).build();
        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                getMainActivity().showModificaDatiFragment(user);
            }

            @Override
            public void dismissButtonPressed() {

            }

            @Override
            public void negativeButtonPressed() {


            }
        });
        getMainActivity().showPopupFragment(popupFragment);
    }

    @Override
    public void onUpdatedCheckCollectionConditions(boolean acceptConditions) {
        if (acceptConditions) {
// Must refresh the promo list
            loadPromotionsFromNewData();
        }
    }

    public void showMissingCollectionFlagPopup(TFUser user) {
        // Only the positive button acts: it opens the user data screen. Both navigation steps
        // check that the host is a MainActivity.
        PopupCollectionPermissionFragment popupFragment = new PopupCollectionPermissionFragment.Builder().build();
        popupFragment.setDialogPopupClickListener(new PopupCollectionPermissionFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showModificaDatiFragment(user);
                }
            }

            @Override
            public void dismissButtonPressed() {
            }

            @Override
            public void negativeButtonPressed() {
            }
        });

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPopupCollectionPermissionFragment(popupFragment);
        }
    }
}
