/*
 * Shows a screen with four navigation buttons (brand, cashback, collection, favourites) above a
 * child area whose content is picked by the THREE_PAGE_ENUM given to newInstance. newInstance
 * stores the enum, title and entity id in the arguments Bundle, and onCreate reads them back into
 * fields. onCreateView inflates the layout once, wires the buttons, puts the matching child
 * fragment into subRootView, sets the toolbar title and takes the user manager from App. The
 * collection and favourites handlers fetch the user asynchronously and, depending on user flags,
 * either navigate through MainActivity or show a popup that leads to the profile-edit screen.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.CategoriesEnum;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUser;

public class ThreePageFragmentNew extends TFFragment {
    /**
     * Chooses the child fragment and title: FAVOURITES and BRAND get fixed lists, BRAND_PROMOTIONS
     * and PROMOTIONS_TAG get promotions for entityId, and CATEGORY_BROWSER gets the category
     * browser with ALL_PROMOS.
     */
    public enum THREE_PAGE_ENUM {
        FAVOURITES,
        BRAND,
        BRAND_PROMOTIONS,
        PROMOTIONS_TAG,
        CATEGORY_BROWSER
    }

    /**
     * newInstance writes these Bundle keys and onCreate reads them, so a key must match in both
     * places.
     */
    private static final String ARG_PARAM_ENUM = "enum";
    private static final String ARG_PARAM_TITLE = "title";
    private static final String ARG_PARAM_ENTITY_ID = "entity_id";
    private THREE_PAGE_ENUM threePageEnum;
    private String fragmentTitle;
    private TFUserManager userManager;
    /**
     * Only the two promotions children use this id, and it may be null.
     */
    private String entityId;
    //View kept once inflated and reused on later onCreateView calls
    private View rootView;

    @Override
    public boolean isTracking() {
        return false;
    }

    @Override
    public void toolbarBackButtonPressed() {
        // Pops this fragment's manager back stack instead of finishing the activity.
        getFragmentManager().popBackStack();
    }

    private void showCashbackView() {
        this.getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_CASHBACK);
    }

    private void showCollectionView() {
        // Logged-out users go straight to the collection browser without any user check.
        if (TFCore.getInstance().isLogged()) {
            userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser user) {
                    // The response comes back later, so this returns early when no MainActivity
                    // can be reached at that point.
                    if (getMainActivity() == null) {
                        return;
                    }
                    // Boolean.TRUE.equals treats a null flag as false, so a user with no
                    // collection flag set also gets the popup.
                    if (Boolean.TRUE.equals(user.getCheckCollection())) {
                        getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
                    } else {
                        showMissingCollectionFlagPopup(user);
                    }
                }

                @Override
                public void onFail(TFError error) {
                    // A failed fetch still opens the collection browser, so a network error does
                    // not block navigation.
                    if (getMainActivity() != null)
                        getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
                }
            });
        } else {
            getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
        }
    }

    private void showFavouritesView() {
        if (TFCore.getInstance().isLogged()) {
            userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser tfUser) {
                    // Any exception in this block is swallowed, so the click then does nothing.
                    try {
                        // Only an explicit false blocks the user; a null user or a null flag opens
                        // the favourites screen.
                        if (tfUser!=null && tfUser.getCheckPrivacy3()!=null && !tfUser.getCheckPrivacy3()) {
                            showMissingProfilingPopup(tfUser);
                        } else {
                            getMainActivity().showPreferitiFragment();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail(TFError tfError) {
                    if (getMainActivity() != null)
                        getMainActivity().showPreferitiFragment();
                }
            });
        } else {
            // Opening favourites needs a login, so logged-out users are sent to the login
            // activity.
            getMainActivity().showLoginActivity();
        }
    }

    private void showBrandView() {
        this.getMainActivity().showYourBrandsFragment();
    }

    /**
     * The enum is stored as a Serializable; title and entityId may be null and are stored as they
     * are.
     */
    public static ThreePageFragmentNew newInstance(THREE_PAGE_ENUM threePageEnum, @Nullable String title, @Nullable String entityId) {
        ThreePageFragmentNew fragment = new ThreePageFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_ENUM, threePageEnum);
        args.putString(ARG_PARAM_TITLE, title);
        args.putString(ARG_PARAM_ENTITY_ID, entityId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this no-argument constructor, so all state must travel
     * through the arguments Bundle.
     */
    public ThreePageFragmentNew() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // Without arguments the fields stay null: no child fragment is added and the title stays
        // empty.
        if (getArguments() != null) {
            this.threePageEnum = (THREE_PAGE_ENUM) getArguments().getSerializable(ARG_PARAM_ENUM);
            this.fragmentTitle = getArguments().getString(ARG_PARAM_TITLE);
            this.entityId = getArguments().getString(ARG_PARAM_ENTITY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the view that was already built, so the listeners and child
        // transactions below run only on the first inflation.
        if (rootView != null) {
            return rootView;
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_three_page_ex, container, false);
        Button btnBrand = (Button) rootView.findViewById(R.id.btn_tuoi_brand);
        Button btnCashback = (Button) rootView.findViewById(R.id.btn_cashback);
        Button btnCollection = (Button) rootView.findViewById(R.id.btn_collection);

        btnCashback.setOnClickListener(v -> showCashbackView());
        btnCollection.setOnClickListener(v -> showCollectionView());
        btnBrand.setOnClickListener(v -> showBrandView());
        rootView.findViewById(R.id.btn_favourites).setOnClickListener(v -> showFavouritesView());

        // Stays empty for CATEGORY_BROWSER, and for the promotions pages when no title was passed.
        String title = "";
        if (threePageEnum == THREE_PAGE_ENUM.FAVOURITES) {

            title = getString(R.string.view_wishlist_list_title);
            //Replace subRootview with the specific fragment
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.subRootView, FavouritesFragment.newInstance())
                    .commit();
        } else if (threePageEnum == THREE_PAGE_ENUM.BRAND) {
            title = getString(R.string.view_brand_list_title);
            //Replace subRootview with the specific fragment
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.subRootView, YourBrandsFragment.newInstance())
                    .commit();
            // Marks Brand as the current page by removing its click listener and underlining it.
            btnBrand.setOnClickListener(null);
            btnBrand.setPaintFlags(btnBrand.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        } else if (threePageEnum == THREE_PAGE_ENUM.BRAND_PROMOTIONS || threePageEnum == THREE_PAGE_ENUM.PROMOTIONS_TAG) {
            //Stampo a schermo le promozioni di un tag
            if (fragmentTitle != null)
                title = fragmentTitle;
            // The promotions pages also underline Brand but keep its listener, so it still opens
            // the brands list.
            btnBrand.setPaintFlags(btnBrand.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            //Replace subRootview with the specific fragment
            TFFragment fragment = null;
            // PROMOTIONS_TAG loads the tag fragment and BRAND_PROMOTIONS the brand one, and both
            // get the same entityId.
            if (threePageEnum == THREE_PAGE_ENUM.PROMOTIONS_TAG)
                fragment = PromotionsTagsFragment.newInstance(entityId);
            else
                fragment = BrandPromotionsFragment.newInstance(entityId);

            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.subRootView, fragment)
                    .commit();

        } else if (threePageEnum == THREE_PAGE_ENUM.CATEGORY_BROWSER) {
            //Stampo a schermo il fragment con i tag e i prodotti di default
            CategoryBrowserFragment fragment = CategoryBrowserFragment.newInstance(null, CategoriesEnum.ALL_PROMOS);
            // Unlike the other branches, this replace sets no fade animations.
            getChildFragmentManager().beginTransaction().replace(R.id.subRootView, fragment).commit();
        }
        //Set up the toolbar
        setToolbar(rootView, title, true);

        // The click handlers read userManager, which is set only here; it is still assigned before
        // they can run, because the buttons are clicked only after the view has been returned.
        userManager = (((App) getActivity().getApplication()).getTFUserManager());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the search menu before calling the superclass.
        inflater.inflate(R.menu.main_with_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shown when the profiling flag is false; the positive button opens the profile-edit screen
     * for that user, and cancel or dismiss does nothing.
     */
    public void showMissingProfilingPopup(TFUser tfUser) {
        PopupFragment popupFragment = new PopupFragment.Builder()
                .setTitle(getString(R.string.dialog_general_warning))
                .setSubtitle(getString(R.string.dialog_no_profiling_title))
                .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(getString(R.string.dialog_no_profiling_update_profiling))
                .build();

        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                getMainActivity().showModificaDatiFragment(tfUser);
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

    /**
     * Same pattern for the collection flag, but it reaches the host through getActivity with an
     * instanceof check instead of getMainActivity.
     */
    public void showMissingCollectionFlagPopup(TFUser user) {

        PopupCollectionPermissionFragment popupFragment = new PopupCollectionPermissionFragment.Builder()
                .build();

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
        // The popup is shown only when the host is a MainActivity; otherwise nothing appears.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPopupCollectionPermissionFragment(popupFragment);
        }
    }
}
