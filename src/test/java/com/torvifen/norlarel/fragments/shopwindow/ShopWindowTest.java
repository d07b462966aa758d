/*
 * Checks the promotion screens under Robolectric: the home grid and its banner, cashback and
 * collection categories, brands, search, a promotion's detail, the wish list and the shopping
 * list. Most tests start from home(), which opens the signed-in home and waits until its grid has
 * seven entries. After that, taps move from screen to screen, and helpers wait through Await.until
 * for fragments, adapters and view holders that load asynchronously. page reads the child shown
 * inside ThreePageFragmentNew, categoryPage the matching page of the category browser. List
 * contents are checked again on the server side with FetchNewData calls, and the last tests feed
 * built promotions or a bare pager to check card and banner behaviour.
 */
package com.torvifen.norlarel.fragments.shopwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupAggiuntaFragment;
import com.torvifen.norlarel.helpers.AutoSlideViewPager;
import com.torvifen.norlarel.helpers.PromotionRecyclerAdapter;
import com.torvifen.norlarel.helpers.ViewHolder;
import com.torvifen.norlarel.helpers.ViewHolderBrands;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFShoppingListManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFItemListPromotion;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;
import it.norlarel.sdk.model.shopwindow.TFWishList;

/**
 * Jobs C1 to C8 and H1 to H4 from the app's start, on the stand-in's seed: promotions P1 (TFT, brand B1,
 * category C11 under C1, wish-listed), P2 (TFT, B2, in the shopping list), P3 (TFP, B3, C1), P4 (CJP, B4,
 * not cumulable), P5 (TFT, B2); slider news N1 (news) and N2 (tag "colazione").
 */
@RunWith(RobolectricTestRunner.class)
public class ShopWindowTest {

    @Rule
    public final AppRule app = new AppRule();

    /** Home for the seeded account; its news are read first, or the start would open them over home. */
    private MainFragmentEx home() {
        // Seven entries are two leading items plus the five seeded promotions, which sit at
        // positions 2 to 6 starting with P1.
        app.launchSignedInHome();
        MainFragmentEx home = app.awaitContent(MainFragmentEx.class);
        awaitCards(home.getView(), R.id.promoRecyclerView, 7);
        return home;
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The holder at that adapter position once the list has laid it out. */
    @SuppressWarnings("unchecked")
    private static <T extends RecyclerView.ViewHolder> T cell(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView has a holder only for laid-out positions, so it is scrolled there and
        // awaited; the unchecked cast fails at the caller if the holder there is of another type.
        list.scrollToPosition(position);
        Await.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (T) list.findViewHolderForAdapterPosition(position);
    }

    private static void awaitCards(View root, int listId, int count) {
        // Counts the adapter's items, not the laid-out children, so cards still off screen count
        // as well.
        Await.until(() -> ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount() == count);
    }

    /** The title on the promotion card at that position. */
    private static String card(View root, int listId, int position) {
        return ((ViewHolder) cell(root, listId, position)).txtProductName.getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen that ThreePageFragmentNew shows under its buttons, once it is of that type. */
    private <T extends Fragment> T page(Class<T> type) {
        // All three checks are needed: the content must be the three-page screen, its subRootView
        // child the wanted type, and that child's view already created, or cast and getView would
        // fail.
        Await.until(() -> app.content() instanceof ThreePageFragmentNew
                && type.isInstance(app.content().getChildFragmentManager().findFragmentById(R.id.subRootView))
                && app.content().getChildFragmentManager().findFragmentById(R.id.subRootView).getView() != null);
        return type.cast(app.content().getChildFragmentManager().findFragmentById(R.id.subRootView));
    }

    /** The category browser's page of that category, once its promotions are shown. */
    private PromoListFragment categoryPage(String categoryId, int cards) {
        CategoryBrowserFragment browser = app.awaitContent(CategoryBrowserFragment.class);
        // The browser keeps one PromoListFragment per category; the page whose extra parameter
        // equals the category id is awaited until its grid has the given count.
        Await.until(() -> Stream.of(browser.getChildFragmentManager().getFragments())
                .anyMatch(f -> f instanceof PromoListFragment && categoryId.equals(((PromoListFragment) f).getAddictionalParam())
                        && f.getView() != null && ((RecyclerView) f.getView().findViewById(R.id.promoRecyclerView)).getAdapter().getItemCount() == cards));
        // The same search is repeated to return the page, since the wait has already shown that it
        // exists.
        return (PromoListFragment) Stream.of(browser.getChildFragmentManager().getFragments())
                .filter(f -> f instanceof PromoListFragment && categoryId.equals(((PromoListFragment) f).getAddictionalParam()))
                .findFirst().get();
    }

    private TFWishList wishList() {
        Outcome<TFWishList> wishList = new Outcome<>();
        app.application().getTfShopWindowManager().getWishList(ServiceRequestMode.FetchNewData, wishList);
        return wishList.value();
    }

    private static List<String> ids(List<TFItemListPromotion> items) {
        // Keeps list order and duplicates, which the shopping list test needs to count repeated
        // additions.
        return Stream.of(items).map(TFItemListPromotion::getPromotionId).toList();
    }

    @Test
    public void c1_homeGridWithItsBanner() {
        View home = home().getView();
        assertEquals("Biscotti integrali", card(home, R.id.promoRecyclerView, 2));
        // favorite is read from the holder bound to P1, the one promotion already wish-listed.
        assertTrue("P1 is wish-listed", ((ViewHolder) cell(home, R.id.promoRecyclerView, 2)).favorite);
        assertEquals("Detersivo piatti", card(home, R.id.promoRecyclerView, 5));
        AutoSlideViewPager banner = home.findViewById(R.id.bannerViewPager);
        Await.until(() -> banner.getAdapter() != null);
        // Two pages, one per slider news item.
        assertEquals("the two slider news", 2, banner.getAdapter().getCount());
    }

    @Test
    public void c2c6_bannerTagOpensTheTagsPromotions() {
        AutoSlideViewPager banner = home().getView().findViewById(R.id.bannerViewPager);
        Await.until(() -> banner.getAdapter() != null);
        ((View) banner.getAdapter().instantiateItem(banner, 1)).performClick();
        PromotionsTagsFragment tags = page(PromotionsTagsFragment.class);
        View list = tags.getView();
        // Four entries: the two leading items plus the two tagged promotions at positions 2 and 3.
        awaitCards(list, R.id.promoRecyclerView, 4);
        assertEquals("Settimana della colazione", text(app.content().getView(), R.id.toolbar_title));
        assertEquals("Biscotti integrali", card(list, R.id.promoRecyclerView, 2));
        assertEquals("Caffè macinato", card(list, R.id.promoRecyclerView, 3));
    }

    @Test
    public void c3_cashbackAndCollectionByCategory() {
        tap(home().getView(), R.id.btn_cashback);
        // Three entries in C1's page, meaning one promotion after the two leading items; cashback
        // shows the TFT one.
        PromoListFragment cashback = categoryPage("C1", 3);
        assertEquals("Cashback", text(app.content().getView(), R.id.toolbar_title));
        assertEquals("P1 of C11 under C1, TFT", "Biscotti integrali",
                card(cashback.getView(), R.id.promoRecyclerView, 2));

        // Back returns to home so the collection button can be tried, and C1 then shows the TFP
        // promotion.
        app.activity().onBackPressed();
        tap(app.awaitContent(MainFragmentEx.class).getView(), R.id.btn_collection);
        PromoListFragment collection = categoryPage("C1", 3);
        assertEquals("Raccolta", text(app.content().getView(), R.id.toolbar_title));
        assertEquals("P3 of C1, TFP", "Caffè macinato",
                card(collection.getView(), R.id.promoRecyclerView, 2));
    }

    @Test
    public void c4c5_yourBrandsThenABrandsPromotions() {
        tap(home().getView(), R.id.btn_tuoi_brand);
        View brands = page(YourBrandsFragment.class).getView();
        // Four entries in the brand list; the brand checked is the holder at position 1.
        awaitCards(brands, R.id.rv_brands, 4);
        ViewHolderBrands alpina = cell(brands, R.id.rv_brands, 1);
        assertEquals("Latteria Alpina", alpina.txtYourBrandName.getText().toString());
        // Two active promotions, matching the two seeded promotions of brand B2.
        assertEquals("2 promozioni attive", alpina.txtNumberActivePromotion.getText().toString());

        alpina.itemView.performClick();
        View list = page(BrandPromotionsFragment.class).getView();
        // The brand's page has four entries: two leading items plus its two promotions.
        awaitCards(list, R.id.promoRecyclerView, 4);
        assertEquals("Latteria Alpina", text(app.content().getView(), R.id.toolbar_title));
        assertEquals("Mozzarella", card(list, R.id.promoRecyclerView, 3));
    }

    @Test
    public void c7_searchFromOneCharacterOnThenABrandAndACategory() {
        home();
        shadowOf(app.activity()).clickMenuItem(R.id.action_search);
        CercaFragment search = app.awaitContent(CercaFragment.class);
        EditText field = search.getView().findViewById(R.id.editText);
        field.setText("latte");
        Await.until(() -> search.adapter.getCount() == 3);
        // No wait here: the count drops to zero as soon as the one-character text is set.
        field.setText("l");
        assertEquals("one character clears the results", 0, search.adapter.getCount());
        field.setText("latte");
        Await.until(() -> search.adapter.getCount() == 3);
        // Offers come before brands, and within each block the results are ordered by their text.
        assertEquals("offers first, each block by text", "Mozzarella", search.adapter.getItem(0).getText());
        assertEquals("Yogurt bianco", search.adapter.getItem(1).getText());
        assertEquals(TFItem.TFType.BRAND, search.adapter.getType(2));
        // Position 2 starts the brand block, and the sticky header built for it is the brands
        // heading.
        TextView header = (TextView) search.adapter.getHeaderView(2, null, null);
        assertEquals("Marche", header.getText().toString());

        // Choosing the brand result opens that brand's promotions.
        clickResult(search, 2);
        View list = page(BrandPromotionsFragment.class).getView();
        awaitCards(list, R.id.promoRecyclerView, 4);

        // Back returns to search, and a new query is typed into the search screen now shown.
        app.activity().onBackPressed();
        CercaFragment again = app.awaitContent(CercaFragment.class);
        ((EditText) again.getView().findViewById(R.id.editText)).setText("biscotti");
        Await.until(() -> again.adapter.getCount() == 2);
        // Position 1 is the category found under its displayed name.
        assertEquals("a category is found by the name shown", "Biscotti", again.adapter.getItem(1).getText());
        clickResult(again, 1);
        CategoryBrowserFragment browser = app.awaitContent(CategoryBrowserFragment.class);
        ViewPager pager = browser.getView().findViewById(R.id.categoryViewPager);
        Await.until(() -> pager.getAdapter().getCount() == 4);
        // The browser opens on the category picked, among its four pages.
        assertEquals("the category picked", "Biscotti", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    private static void clickResult(CercaFragment search, int position) {
        StickyListHeadersListView list = search.getView().findViewById(R.id.list);
        // StickyListHeadersListView wraps a ListView, so the click goes to the wrapped list with a
        // row view built from the adapter, and the position is also passed as the id.
        list.getWrappedList().performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void c8_promotionDetailAndItsShare() {
        // Position 2 is P1, the wish-listed promotion whose detail is checked.
        ViewHolder first = cell(home().getView(), R.id.promoRecyclerView, 2);
        first.itemView.performClick();
        DettaglioProdottoFragment detail = app.awaitContent(DettaglioProdottoFragment.class);
        View page = detail.getView();
        Await.until(() -> "Biscotti integrali".equals(text(page, R.id.detail_txtProductName)));
        assertEquals("0.50 €", text(page, R.id.txtGain));
        assertEquals("Cumulabile", text(page, R.id.detail_offerCumulation));
        assertEquals("3 pezzi", text(page, R.id.detail_offerMax));
        assertEquals("Dal 01/01/2024 al 31/12/2099", text(page, R.id.detail_offerTime));
        assertTrue(text(page, R.id.detail_txtRules).contains("Fino a 3 confezioni"));
        // The heart starts filled because P1 is in the wish list; tapping it removes P1 and leaves
        // the wish list empty.
        assertTrue("P1 is wish-listed", detail.favorite);
        tap(page, R.id.imgHeart);
        Await.until(() -> !detail.favorite);
        assertTrue(wishList().getPromotions().isEmpty());

        tap(page, R.id.detail_imgCondivision);
        // Waiting with peek leaves the intent in place, and getNextStartedActivity then takes it.
        Await.until(() -> shadowOf(app.activity()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        // Sharing starts a chooser, and the ACTION_SEND intent with the text and picture is held
        // in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Guadagna 0.50 € con Biscotti integrali", share.getStringExtra(Intent.EXTRA_TEXT));
        // The promotion's picture, downloaded from the stand-in, goes through the FileProvider.
        android.net.Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.torvifen.norlarel.provider", picture.getAuthority());
        // The picture is shared as a content URI of the app's provider authority that points to a
        // JPEG file.
        assertTrue(picture.getPath().endsWith(".jpg"));
    }

    @Test
    public void h1_heartAddsThenRemovesAWish() {
        View home = home().getView();
        ViewHolder yogurt = cell(home, R.id.promoRecyclerView, 3);
        // Position 3 is P2, not in the wish list at first.
        assertFalse(yogurt.favorite);
        yogurt.imgHeart.performClick();
        // The holder is fetched again on each check because rebinding after the change can attach
        // a different holder to that position.
        Await.until(() -> ((ViewHolder) cell(home, R.id.promoRecyclerView, 3)).favorite);
        // P2 is added after P1, which was already on the list.
        assertEquals(Arrays.asList("P1", "P2"), ids(wishList().getPromotions()));

        ((ViewHolder) cell(home, R.id.promoRecyclerView, 3)).imgHeart.performClick();
        Await.until(() -> !((ViewHolder) cell(home, R.id.promoRecyclerView, 3)).favorite);
        assertEquals(Collections.singletonList("P1"), ids(wishList().getPromotions()));
    }

    @Test
    public void h2_favouritesListTheWishesAndRemoveOne() {
        tap(home().getView(), R.id.btn_favourites);
        View favourites = page(FavouritesFragment.class).getView();
        // Three entries: two leading items plus the single wish, P1, at position 2.
        awaitCards(favourites, R.id.btn_favouritesRV, 3);
        assertEquals("Preferiti", text(app.content().getView(), R.id.toolbar_title));
        ViewHolder wish = cell(favourites, R.id.btn_favouritesRV, 2);
        assertEquals("Biscotti integrali", wish.txtProductName.getText().toString());

        wish.imgRemove.performClick();
        // Removing the only wish shows the empty-list text.
        Await.until(() -> favourites.findViewById(R.id.txt_empty_list).getVisibility() == View.VISIBLE);
        assertTrue(wishList().getPromotions().isEmpty());
    }

    @Test
    public void h3_emptyWishlistShowsThePopupThatClosesBack() {
        MainFragmentEx home = home();
        Outcome<TFWishList> removed = new Outcome<>();
        // P1, the only wish, is removed through the manager before the button is tapped, so the
        // favourites button finds an empty wish list.
        app.application().getTfShopWindowManager().updateWishList(
                Collections.singletonList(new TFListUpdate("P1", TFUpdateAction.REMOVE, TFItem.TFType.PROMO)), removed);
        removed.value();
        tap(home.getView(), R.id.btn_favourites);
        // With no wishes the favourites button shows a popup instead of the favourites page.
        PopupAggiuntaFragment popup = app.awaitContent(PopupAggiuntaFragment.class);
        assertEquals(app.activity().getString(R.string.view_wishlist_promotion_empty_title), text(popup.getView(), R.id.lbl_title));

        // Closing the popup returns to home.
        tap(popup.getView(), R.id.imgClose);
        app.awaitContent(MainFragmentEx.class);
    }

    @Test
    public void h4_shoppingListThroughTheSdkFlagsThePromotions() {
        // Signs in without opening the home, since this test works through the SDK managers alone.
        app.signIn();
        TFShoppingListManager lists = TFCore.getInstance().getShoppingListManager();
        Outcome<TFShoppingList> seeded = new Outcome<>();
        // the seeded list also holds P9, a promotion no longer served: the list loads without it
        lists.getShoppingList(ServiceRequestMode.FetchNewData, seeded);
        assertEquals(Collections.singletonList("P2"), ids(seeded.value().getPromotions()));
        // Besides P2 the seeded list holds one other item.
        assertEquals(1, seeded.value().getOthers().size());

        Outcome<TFShoppingList> added = new Outcome<>();
        TFListUpdate p1 = new TFListUpdate("P1", TFUpdateAction.ADD, TFItem.TFType.PROMO);
        // P1 is added four times and P3 once in a single update.
        lists.updateShoppingList(Arrays.asList(p1, p1, p1, p1, new TFListUpdate("P3", TFUpdateAction.ADD, TFItem.TFType.PROMO)), added);
        assertEquals("P1 up to its reward limit (3), P3 has none", Arrays.asList("P2", "P1", "P1", "P1", "P3"), ids(added.value().getPromotions()));
        // Two others: the one already on the list plus the fourth P1.
        assertEquals("the fourth P1 is an other item", 2, added.value().getOthers().size());

        Outcome<List<TFPromotion>> promotions = new Outcome<>();
        // A fresh promotion fetch reports P1, P2 and P3 as in the shopping list, in that order,
        // while P4 and P5 are not.
        app.application().getTfShopWindowManager().getPromotions(ServiceRequestMode.FetchNewData, null, null, promotions);
        assertEquals(Arrays.asList("P1", "P2", "P3"), Stream.of(promotions.value())
                .filter(TFPromotion::isInShoppingList).map(TFPromotion::getPromotionId).toList());
    }

    // Rules the jobs rest on.

    private static TFPromotion promotion(TFRewardType type, double reward, long endsInMillis, boolean notCumulable, int limit) {
        TFPromotion p = new TFPromotion();
        // The id is built from the limit, so the three built promotions (limits 100, 101 and 500)
        // get different ids.
        p.setPromotionId("X" + limit);
        p.setTitle("Prova");
        p.setSubtitle("");
        p.setRewardType(type);
        p.setEurosReward(reward);
        // The same value is set as euros and as points, so the card finds it whichever reward type
        // it reads.
        p.setPointsReward(reward);
        p.setRewardMessage("Un regalo");
        // The end is now plus the local time zone's current offset plus endsInMillis; with one day
        // it ends about a day from now, with three days about three days from now.
        p.setEndDate(new Date(System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis()) + endsInMillis));
        p.setNotCumulable(notCumulable);
        p.setRewardLimitNumeric(limit);
        return p;
    }

    @Test
    public void cardBadgesAndRewardBoxFollowThePromotion() {
        MainFragmentEx home = home();
        // 24 × 3600 × 1000 = 86,400,000 ms in a day.
        long day = 24 * 3600 * 1000L;
        ((PromotionRecyclerAdapter) ((RecyclerView) home.getView().findViewById(R.id.promoRecyclerView)).getAdapter())
                .reloadData(home, Arrays.asList(promotion(TFRewardType.TFT, 12.5, day, true, 100),
                        promotion(TFRewardType.TFP, 30, 3 * day, false, 101), promotion(TFRewardType.CJP, 0, 3 * day, false, 500)));
        // Waits until the first built card shows 12.5 written with two decimals, a sign that the
        // grid has been rebound.
        Await.until(() -> "12.50 €".equals(((ViewHolder) cell(home.getView(), R.id.promoRecyclerView, 2)).txtGain.getText().toString()));
        ViewHolder soon = cell(home.getView(), R.id.promoRecyclerView, 2);
        // The TFT card ending in one day, not cumulable, with a limit of 100, shows all three
        // badges.
        assertEquals(View.VISIBLE, soon.imgScad.getVisibility());
        assertEquals(View.VISIBLE, soon.imgCumulable.getVisibility());
        assertEquals(View.VISIBLE, soon.imgNPezzi.getVisibility());
        ViewHolder points = cell(home.getView(), R.id.promoRecyclerView, 3);
        // The TFP card ending in three days, cumulable, with a limit of 101, is labelled as
        // points, shows 30 without decimals and hides all three badges.
        assertEquals("Punti", points.labelGain.getText().toString());
        assertEquals("30", points.txtGain.getText().toString());
        assertEquals(View.GONE, points.imgScad.getVisibility());
        assertEquals(View.GONE, points.imgCumulable.getVisibility());
        assertEquals(View.GONE, points.imgNPezzi.getVisibility());
        // The CJP card shows the reward message where an amount would be.
        assertEquals("Un regalo", ((ViewHolder) cell(home.getView(), R.id.promoRecyclerView, 4)).txtGain.getText().toString());
    }

    @Test
    public void guestHeartAsksForLogin() {
        // Launches without signing in, then opens home through the activity, so the grid is shown
        // to a guest.
        app.launch();
        app.activity().showMainFragment();
        MainFragmentEx home = app.awaitContent(MainFragmentEx.class);
        awaitCards(home.getView(), R.id.promoRecyclerView, 7);
        ((ViewHolder) cell(home.getView(), R.id.promoRecyclerView, 2)).imgHeart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPromotionToastsAndGoesBack() {
        home();
        // P9 is not served, so its detail shows a toast and the screen goes back to home.
        app.activity().showDettaglioProdottoFragment(DettaglioProdottoFragment.newInstance("P9"));
        Await.until(() -> "Promozione non trovata".equals(ShadowToast.getTextOfLatestToast()));
        app.awaitContent(MainFragmentEx.class);
    }

    @Test
    public void bannerKeepsSlidingWhenTheNewsComeLate() {
        MainActivity activity = home().getMainActivity();
        // A fresh pager with no adapter is built, and the main looper is idled for 6 seconds
        // before any items exist.
        AutoSlideViewPager pager = new AutoSlideViewPager(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
        });
        // Once an adapter of three pages arrives, 5 more seconds of idling is enough for the pager
        // to move to page 1, so a late adapter does not stop the sliding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
    }
}
