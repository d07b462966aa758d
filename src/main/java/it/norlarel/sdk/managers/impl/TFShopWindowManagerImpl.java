/*
 * Combines catalogue data from the category, brand and promotion services with the user's wish
 * list and shopping list, marks items as preferred or already in the shopping list, and reports
 * results through TFCallback. Each public request builds its own chain of jdeferred
 * DeferredObjects: side lookups (wish list, shopping list, the category list used for filters) run
 * first and always resolve, with null or placeholder values when the user is not logged in or the
 * lookup fails. Only then does the main request run. Catalogue results are optionally sorted by
 * the caller's comparator and passed to onSuccess, while a failed main catalogue or wish list
 * request reaches onFail as a TFError. Search hints chain promotion-tag, category and brand
 * searches into one shared list, and wish list updates are applied in memory before the whole list
 * is saved.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.commons.Tuple.Tuple2;
import it.norlarel.sdk.internal.deferred.AndroidDeferredManagerExt;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFCategoryEx;
import it.norlarel.sdk.model.shopwindow.TFCategoryRequestType;
import it.norlarel.sdk.model.shopwindow.TFHint;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFItemListBrand;
import it.norlarel.sdk.model.shopwindow.TFItemListCategory;
import it.norlarel.sdk.model.shopwindow.TFItemListPromotion;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.services.BrandService;
import it.norlarel.sdk.services.CategoryService;
import it.norlarel.sdk.services.PromotionService;
import it.norlarel.sdk.services.ShoppingListService;
import it.norlarel.sdk.services.WishListService;
import it.norlarel.sdk.services.impl.BrandServiceImpl;
import it.norlarel.sdk.services.impl.CategoryServiceImpl;
import it.norlarel.sdk.services.impl.PromotionServiceImpl;
import it.norlarel.sdk.services.impl.ShoppingListServiceImpl;
import it.norlarel.sdk.services.impl.WishListServiceImpl;
import it.norlarel.sdk.utils.TFLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Keeps no per-request state: fields are written only in the constructor, and every public call
 * holds its intermediate results in local deferreds and captured lists, so calls share nothing but
 * the service objects.
 */
public class TFShopWindowManagerImpl implements TFShopWindowManager {
    /**
     * Log tag used by every TFLogger call in this class.
     */
    static final String TAG = "TFShopWindowManagerImpl";

    /**
     * Category source for getCategories, for the category-filter enrichment in getPromotions, and
     * for category hints.
     */
    private CategoryService categoryService;
    /**
     * Brand source for getBrands, getBrand and brand hints; the same instance is also handed to
     * the promotion service at construction.
     */
    private BrandService brandService;
    /**
     * Wish list source; its entries drive the preferred flags, and it is the list that
     * updateWishList edits and saves.
     */
    private WishListService wishListService;
    /**
     * Promotion source; getPromotions reads its flat list and passes it through
     * FlattenPromotionsPipe. Unlike the other services this field is package-visible.
     */
    PromotionService promotionService;

    /**
     * Shopping list source, read only by getPromotions to set the in-shopping-list flag, and only
     * when the user is logged in.
     */
    private ShoppingListService shoppingListService;

    /**
     * Kept for isLogged(), which decides whether wish list and shopping list lookups are attempted
     * at all.
     */
    private TFNetworkManagerImpl networkManager;

    /**
     * Builds each service once from the network manager's endpoints and the shared persistence
     * cache. The promotion service is created after the brand service because it receives that
     * instance, which would still be null if the order were swapped.
     */
    public TFShopWindowManagerImpl(final TFNetworkManagerImpl networkManager,
                                   final AsyncPersistenceCache persistenceCache,
                                   final AndroidDeferredManagerExt deferredManager) {

        TFLogger.i(TAG, "Init TFShopWindowManager");

        // init categories
        categoryService = new CategoryServiceImpl(persistenceCache, networkManager.getCategoryService());
        // init brands
        brandService = new BrandServiceImpl(persistenceCache, networkManager.getBrandService());
        // init wishlist
        wishListService = new WishListServiceImpl(persistenceCache, networkManager.getWishListService());
        // init promotions
        promotionService = new PromotionServiceImpl(persistenceCache,
                networkManager.getPromotionService(), brandService);

        // init shoppingList
        shoppingListService = new ShoppingListServiceImpl(networkManager, persistenceCache);

        this.networkManager = networkManager;
    }


    /**
     * Two-stage chain: the wish list lookup resolves wishListDeferred, whose done handler then
     * loads the categories. The wish list stage never fails: it resolves null when logged out or
     * when the lookup fails, so categories are still delivered, only without preferred flags.
     */
    @Override
    public void getCategories(final ServiceRequestMode requestMode, final int maxLevel,
                              final Comparator<TFCategoryEx> comparator,
                              final List<TFRewardType> typeFilter,
                              final TFCategoryRequestType requestType,
                              final TFCallback<List<TFCategoryEx>> callback) {

        Deferred<TFWishList, Throwable, Void> wishListDeferred = new DeferredObject<>();

        // The handler is registered before any resolve call, so in the logged-out branch the
        // category load starts synchronously on the calling thread.
        wishListDeferred.promise()
                .done(wishList -> categoriesWishListLoaded(this, requestMode, typeFilter, maxLevel,
                        comparator, callback, wishList));
        if (!networkManager.isLogged()) {
            wishListDeferred.resolve(null);
        } else {
            // The wish list is always fetched in Normal mode here, whatever requestMode the caller
            // passed; requestMode only reaches the category request.
            wishListService.get(ServiceRequestMode.Normal)
                    .done(wishList -> resolveCategoriesWishList(wishListDeferred, wishList))
                    .fail(t -> resolveCategoriesWishListFailure(wishListDeferred, t));
        }
    }

    /**
     * Static and given the manager explicitly, like the other handlers below. Forwards the
     * caller's type filter to the category service and routes success to categoriesListLoaded and
     * failure to categoriesLoadFailed.
     */
    private static void categoriesWishListLoaded(final TFShopWindowManagerImpl manager,
                                                 final ServiceRequestMode requestMode,
                                                 final List<TFRewardType> typeFilter,
                                                 final int maxLevel,
                                                 final Comparator<TFCategoryEx> comparator,
                                                 final TFCallback<List<TFCategoryEx>> callback,
                                                 final TFWishList wishList) {
        manager.categoryService.list(requestMode, typeFilter)
                .done(list -> categoriesListLoaded(maxLevel, wishList, comparator, callback, list))
                .fail(t -> categoriesLoadFailed(callback, t));
    }

    /**
     * Shapes the raw category list in a fixed order: level filter, preferred marking, wrapping as
     * TFCategoryEx, sub-category attachment, optional sort, then a single onSuccess.
     */
    private static void categoriesListLoaded(final int maxLevel, final TFWishList wishList,
                                             final Comparator<TFCategoryEx> comparator,
                                             final TFCallback<List<TFCategoryEx>> callback, final List<TFCategory> list) {
        TFLogger.d(TAG, "categories list size from server: " + list.size());

        // Keeps categories at or below maxLevel. Example: maxLevel 1 with categories at levels 0,
        // 1 and 2 keeps the first two.
        final List<TFCategory> filteredList = Stream.of(list)
                .filter(c -> categoryLevelMatches(maxLevel, c))
                .collect(Collectors.toList());

        TFLogger.d(TAG, "categories list size for level " + maxLevel
                + " : " + filteredList.size());

        // Mark preferred categories
        if (wishList != null) {
            // Marking only runs for a wish list with at least one category; a null wish list
            // (logged out or failed lookup) leaves every flag as it came from the service.
            if (wishList.getCategories() != null) {
                if (wishList.getCategories().size() > 0) {
                    // Flags are set on the TFCategory objects before they are wrapped, so each
                    // TFCategoryEx is built from an already-marked category. Categories removed by
                    // the level filter are never marked.
                    Stream.of(filteredList).forEach(c -> markPreferredCategories(wishList, c));
                }
            }
        }

        // One wrapper per filtered category, in server order until the optional sort.
        final LinkedList<TFCategoryEx> exList = new LinkedList<>();

        // Wrap filtered categories.
        Stream.of(filteredList).forEach(c -> addCategoryEx(exList, c));

        // Children are looked up in the full server list, not the filtered one, so sub-categories
        // above maxLevel are still attached. Example: maxLevel 0, root A at level 0 and leaf B at
        // level 1 with parent A: only A is returned, carrying B as its sub-category.
        Stream.of(exList).forEach(ex -> attachSubCategories(list, ex));

        // Sort categories.
        if (comparator != null) {
            // Sorting happens after sub-categories are attached and only reorders the top-level
            // wrappers.
            Collections.sort(exList, comparator);
        }

        // Pass back to callback.
        if (callback != null) {
            callback.onSuccess(exList);
        }
    }

    /**
     * Inclusive bound: a category exactly at maxLevel passes.
     */
    private static boolean categoryLevelMatches(final int maxLevel, final TFCategory c) {
        return c.getLevel() <= maxLevel;
    }

    /**
     * Sets the flag once per matching wish list entry; a duplicate entry just sets it again.
     * Nothing here clears a flag that is already true.
     */
    private static void markPreferredCategories(final TFWishList wishList, final TFCategory c) {
        Stream.of(wishList.getCategories())
                .filter(t -> categoryIdMatches(c, t))
                .forEach(t -> markCategoryPreferred(c, t));
    }

    /**
     * Compares by equals with the wish list entry's category id as receiver.
     */
    private static boolean categoryIdMatches(final TFCategory c, final TFItemListCategory t) {
        return t.getCategoryId().equals(c.getCategoryId());
    }

    private static void markCategoryPreferred(final TFCategory c, final TFItemListCategory t) {
        c.setPreferred(true);
    }

    private static void addCategoryEx(final List<TFCategoryEx> exList, final TFCategory c) {
        exList.add(new TFCategoryEx(c));
    }

    /**
     * Scans the whole category list for every wrapper, so the work grows with wrappers times
     * categories.
     */
    private static void attachSubCategories(final List<TFCategory> list, final TFCategoryEx ex) {
        Stream.of(list).forEach(c -> addSubCategoryIfChild(ex, c));
    }

    /**
     * A category is attached when its parent id equals the wrapper's id and it is not itself a
     * parent. Example: B (leaf) and C (parent) both pointing at A: only B is added to A's
     * sub-categories.
     */
    private static void addSubCategoryIfChild(final TFCategoryEx ex, final TFCategory c) {
        if (c.getParentId().equals(ex.getCategoryId())) {
            // If c is a sub-category.
            if (c.isParent() == false) {
                ex.addSubCategory(c);
            }
        }
    }

    /**
     * Reached only when the category request fails, since the wish list stage cannot fail. The log
     * line carries only the message; the throwable goes to the callback as a TFError.
     */
    private static void categoriesLoadFailed(final TFCallback callback, final Throwable t) {
        TFLogger.e(TAG, "getCategories failed", null);

        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }

    /**
     * Passes the loaded wish list on, whatever it is, including null.
     */
    private static void resolveCategoriesWishList(final Deferred deferred, final TFWishList wishList) {
        deferred.resolve(wishList);
    }

    /**
     * Turns a wish list failure into success with null, so the category request still runs, just
     * without preferred marks.
     */
    private static void resolveCategoriesWishListFailure(final Deferred deferred, final Throwable t) {
        deferred.resolve(null);
    }

    /**
     * Same two-stage shape as getCategories: the wish list first (null when logged out or on
     * failure), then the brand list, with the wish list only used to mark preferred brands.
     */
    @Override
    public void getBrands(final ServiceRequestMode requestMode,
                          final Comparator<TFBrand> comparator,
                          final TFCallback<List<TFBrand>> callback) {

        Deferred<TFWishList, Throwable, Void> wishListDeferred = new DeferredObject<>();

        wishListDeferred.promise()
                .done(wishList -> brandsWishListLoaded(this, requestMode, comparator, callback, wishList));
        if (!networkManager.isLogged()) {
            wishListDeferred.resolve(null);
        } else {
            // Normal mode for the wish list regardless of requestMode, which reaches only the
            // brand request.
            wishListService.get(ServiceRequestMode.Normal)
                    .done(wishList -> resolveBrandsWishList(wishListDeferred, wishList))
                    .fail(t -> resolveBrandsWishListFailure(wishListDeferred, t));
        }
    }

    private static void brandsWishListLoaded(final TFShopWindowManagerImpl manager,
                                             final ServiceRequestMode requestMode,
                                             final Comparator<TFBrand> comparator,
                                             final TFCallback<List<TFBrand>> callback,
                                             final TFWishList wishList) {
        // Brand list load; unlike categories there is no type filter and no level cut.
        manager.brandService.list(requestMode)
                .done(list -> brandsListLoaded(wishList, comparator, callback, list))
                .fail(t -> brandsLoadFailed(callback, t));
    }

    /**
     * Marks, sorts and returns the very list instance the brand service delivered; no copy is made
     * here.
     */
    private static void brandsListLoaded(final TFWishList wishList,
                                         final Comparator<TFBrand> comparator,
                                         final TFCallback<List<TFBrand>> callback,
                                         final List<TFBrand> list) {
        TFLogger.d(TAG, "brands list size from server: " + list.size());

        // Mark preferred brands
        if (wishList != null) {
            // Marking is skipped for a null wish list or one with no brands; brands not named in
            // the wish list keep whatever preferred value they already carry.
            if (wishList.getBrands() != null) {
                if (wishList.getBrands().size() > 0) {
                    Stream.of(list).forEach(brand -> markPreferredBrands(wishList, brand));
                }
            }
        }

        // Sort brands.
        if (comparator != null) {
            Collections.sort(list, comparator);
        }

        // Pass back to callback.
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /**
     * Sets preferred on the brand for each wish list entry with its id; a brand matched more than
     * once is just set again.
     */
    private static void markPreferredBrands(final TFWishList wishList, final TFBrand brand) {
        Stream.of(wishList.getBrands())
                .filter(t -> brandIdMatches(brand, t))
                .forEach(t -> markBrandPreferred(brand, t));
    }

    /**
     * Matches the wish list entry's brand id against TFBrand.getId() by equals.
     */
    private static boolean brandIdMatches(final TFBrand brand, final TFItemListBrand t) {
        return t.getBrandId().equals(brand.getId());
    }

    private static void markBrandPreferred(final TFBrand brand, final TFItemListBrand t) {
        brand.setPreferred(true);
    }

    /**
     * Called only when the brand list request fails; logs the message and converts the throwable
     * for the callback.
     */
    private static void brandsLoadFailed(final TFCallback callback, final Throwable t) {
        TFLogger.e(TAG, "getBrands failed", null);

        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }

    private static void resolveBrandsWishList(final Deferred deferred, final TFWishList wishList) {
        deferred.resolve(wishList);
    }

    /**
     * Failure resolves null so the brand list still loads, without preferred marks.
     */
    private static void resolveBrandsWishListFailure(final Deferred deferred, final Throwable t) {
        deferred.resolve(null);
    }

    /**
     * Single-brand variant: the wish list (null when logged out or on failure) is gathered first,
     * then the brand with the given id is fetched and flagged preferred if the wish list names it.
     */
    @Override
    public void getBrand(final ServiceRequestMode requestMode, final String id,
                         final TFCallback<TFBrand> callback) {

        Deferred<TFWishList, Throwable, Void> wishListDeferred = new DeferredObject<>();

        wishListDeferred.promise()
                .done(wishList -> brandWishListLoaded(this, id, requestMode, callback, wishList))
                .fail(t -> brandLoadFailed(callback, t));
        if (!networkManager.isLogged()) {
            wishListDeferred.resolve(null);
        } else {
            // Normal mode again for the wish list; requestMode applies only to the brand lookup.
            wishListService.get(ServiceRequestMode.Normal)
                    .done(wishList -> resolveBrandWishList(wishListDeferred, wishList))
                    .fail(t -> resolveBrandWishListFailure(wishListDeferred, t));
        }
    }

    private static void brandWishListLoaded(final TFShopWindowManagerImpl manager,
                                            final String brandId,
                                            final ServiceRequestMode requestMode,
                                            final TFCallback<TFBrand> callback,
                                            final TFWishList wishList) {
        manager.brandService.get(brandId, requestMode)
                .done(brand -> brandResolved(wishList, callback, brand))
                .fail(t -> brandLoadFailed(callback, t));
    }

    /**
     * Same marking rule as brandsListLoaded applied to one brand: set true on a match, left alone
     * otherwise.
     */
    private static void brandResolved(final TFWishList wishList, final TFCallback<TFBrand> callback,
                                      final TFBrand brand) {
        // Mark preferred brand
        if (wishList != null) {
            if (wishList.getBrands() != null) {
                if (wishList.getBrands().size() > 0) {
                    Stream.of(wishList.getBrands())
                            .filter(t -> brandWishListMatches(brand, t))
                            .forEach(t -> markSingleBrandPreferred(brand, t));
                }
            }
        }
        // Pass back to callback.
        if (callback != null) {
            callback.onSuccess(brand);
        }
    }

    /**
     * Same comparison as brandIdMatches: wish list entry id equals the brand's id.
     */
    private static boolean brandWishListMatches(final TFBrand brand,
                                                final TFItemListBrand t) {
        return t.getBrandId().equals(brand.getId());
    }

    private static void markSingleBrandPreferred(final TFBrand brand, final TFItemListBrand t) {
        brand.setPreferred(true);
    }

    /**
     * Failure route for the single-brand request; logs the message and converts the throwable.
     */
    private static void brandLoadFailed(final TFCallback callback, final Throwable t) {
        TFLogger.e(TAG, "getBrand failed", null);
        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }


    private static void resolveBrandWishList(final Deferred deferred,
                                             final TFWishList tfWishList) {
        deferred.resolve(tfWishList);
    }

    /**
     * A wish list failure resolves null so the brand is still fetched and returned without the
     * preferred mark.
     */
    private static void resolveBrandWishListFailure(final Deferred deferred, final Throwable t) {
        deferred.resolve(null);
    }

    /**
     * Unlike the brand and category marking, this assigns the flag on every promotion, so a true
     * left by an earlier call is reset when the promotion is no longer in the wish list. A null
     * wish list marks all false. Example: wish list ids [p1], promotions p1 and p2 end as true and
     * false.
     */
    private void setPreferred(final List<TFPromotion> promos, final TFWishList wishList) {
        for (TFPromotion promo : promos) {
            boolean isPreferred = false;
            if (wishList != null) {
                // Linear scan of the wish list promotions, stopping at the first matching id.
                for (TFItemListPromotion item : wishList.getPromotions()) {
                    if (item.getPromotionId().equals(promo.getPromotionId())) {
                        isPreferred = true;
                        break;
                    }
                }
            }
            promo.setPreferred(isPreferred);
        }

        // Both debug lines rebuild title lists from the flags just set; they walk the promotions
        // twice more but change nothing.
        TFLogger.d(TAG, "setpreferred equal to TRUE"
                + Stream.of(promos)
                .filter(p -> isPreferredPromotion(p))
                .map(p -> promotionTitle(p))
                .collect(Collectors.toList()).toString());

        TFLogger.d(TAG, "setpreferred equal to FALSE"
                + Stream.of(promos)
                .filter(p -> isNotPreferredPromotion(p))
                .map(p -> notPreferredPromotionTitle(p))
                .collect(Collectors.toList()).toString());
    }

    private static boolean isPreferredPromotion(final TFPromotion promo) {
        return promo.isPreferred();
    }

    private static String promotionTitle(final TFPromotion promo) {
        return promo.getTitle();
    }

    private static boolean isNotPreferredPromotion(final TFPromotion promo) {
        return !promo.isPreferred();
    }

    private static String notPreferredPromotionTitle(final TFPromotion promo) {
        return promo.getTitle();
    }

    /**
     * Same rule as setPreferred, against the shopping list's promotions: every flag is reassigned,
     * false when the list is null or lacks the promotion's id.
     */
    private void setInShoppingList(final List<TFPromotion> promos, final TFShoppingList shoppingList) {
        for (TFPromotion promo : promos) {
            boolean inShoppingList = false;
            if (shoppingList != null) {
                for (TFItemListPromotion item : shoppingList.getPromotions()) {
                    if (item.getPromotionId().equals(promo.getPromotionId())) {
                        inShoppingList = true;
                        break;
                    }
                }
            }
            promo.setInShoppingList(inShoppingList);
        }

        TFLogger.d(TAG, "setInShoppingList equal to TRUE"
                + Stream.of(promos)
                .filter(p -> isInShoppingListPromotion(p))
                .map(p -> shoppingPromotionTitle(p))
                .collect(Collectors.toList()).toString());

        TFLogger.d(TAG, "setInShoppingList equal to FALSE"
                + Stream.of(promos)
                .filter(p -> isNotInShoppingListPromotion(p))
                .map(p -> notInShoppingPromotionTitle(p))
                .collect(Collectors.toList()).toString());
    }

    private static boolean isInShoppingListPromotion(final TFPromotion promo) {
        return promo.isInShoppingList();
    }

    private static String shoppingPromotionTitle(final TFPromotion promo) {
        return promo.getTitle();
    }

    private static boolean isNotInShoppingListPromotion(final TFPromotion promo) {
        return !promo.isInShoppingList();
    }

    private static String notInShoppingPromotionTitle(final TFPromotion promo) {
        return promo.getTitle();
    }

    /**
     * Filter items start with the caller's BRAND and PROMO entries; CATEGORY entries are added
     * later by enrichFilters once the category list is known. The filterItems list is shared by
     * all stages and must be complete before enrichedFilterDeferred resolves, because
     * promotionsFlatLoaded reads it then.
     */
    @Override
    public void getPromotions(final ServiceRequestMode requestMode,
                              final List<TFItem> filters,
                              final Comparator<TFPromotion> comparator,
                              final TFCallback<List<TFPromotion>> callback) {
        final LinkedList<TFItem> filterItems = new LinkedList<>();

        // A null filter list leaves filterItems empty, and enrichFilters later returns at once, so
        // no filter items reach the pipe.
        if (filters != null) {
            // Copy all BRAND and PROMO items.
            Stream.of(filters).filter(item -> isBrandOrPromoItem(item))
                    .forEach(item -> addListItem(filterItems, item));
        }

        // Three deferreds form the pipeline. When logged in, the shopping list resolves
        // shoppingListDeferred, which loads the wish list into wishListAndShoppingDeferred, which
        // loads categories into enrichedFilterDeferred, which then fetches promotions. Each stage
        // resolves even when its own request fails, so only the promotions fetch itself can end in
        // onFail.
        final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> shoppingListDeferred =
                new DeferredObject<>();
        final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> wishListAndShoppingDeferred =
                new DeferredObject<>();
        final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> enrichedFilterDeferred =
                new DeferredObject<>();

        // Chain: shopping list, then wish list, then category filters, then promotions.
        enrichedFilterDeferred.promise()
                .done(tuple -> promotionsFlatLoaded(this, requestMode, filterItems,
                        comparator, callback, tuple));

        // Category enrichment runs after the wish list stage on both the logged-in and logged-out
        // paths.
        wishListAndShoppingDeferred.promise()
                .done(tuple -> loadCategoriesForPromotions(this, requestMode, filters, filterItems,
                        enrichedFilterDeferred, tuple));

        // Logged out: the shopping list and wish list stages are skipped and the chain goes
        // straight to the category stage with a freshly constructed wish list and shopping list.
        if (!networkManager.isLogged()) {
            wishListAndShoppingDeferred.resolve(new Tuple2<>(new TFWishList(), new TFShoppingList()));
        } else {
            // Handler registered before the shopping list request is issued, so its result always
            // finds it.
            shoppingListDeferred.promise().done(tuple -> loadWishListForPromotions(this, requestMode,
                    wishListAndShoppingDeferred, tuple));
            // Logged in: the shopping list uses the caller's requestMode, and on failure a fresh
            // shopping list takes its place so the chain continues.
            shoppingListService.list(requestMode)
                    .done(shoppingList -> resolveShoppingList(shoppingListDeferred, shoppingList))
                    .fail(t -> resolveEmptyShoppingList(shoppingListDeferred, t));
        }

    }

    /**
     * Only these two types are copied at the start; CATEGORY items are handled in enrichFilters
     * and any other type is dropped.
     */
    private static boolean isBrandOrPromoItem(final TFItem c) {
        return c.getType() == TFItem.TFType.BRAND || c.getType() == TFItem.TFType.PROMO;
    }

    private static void addListItem(final List<TFItem> filterItems, final TFItem item) {
        filterItems.add(item);
    }

    /**
     * Final stage: fetches the flat promotion list, passes it through FlattenPromotionsPipe with
     * the assembled filter items, then marks, sorts and delivers it.
     */
    private static void promotionsFlatLoaded(final TFShopWindowManagerImpl manager,
                                             final ServiceRequestMode requestMode,
                                             final List<TFItem> filterItems,
                                             final Comparator<TFPromotion> comparator,
                                             final TFCallback<List<TFPromotion>> callback,
                                             final Tuple2<TFWishList, TFShoppingList> tuple) {
        manager.promotionService.flat(requestMode)
                .then(new FlattenPromotionsPipe(manager, filterItems))
                .done(list -> finishPromotions(manager, tuple, comparator, callback, list))
                .fail(e -> promotionsLoadFailed(callback, e));
    }

    /**
     * The tuple's first element is the wish list and the second the shopping list, as built by the
     * resolve helpers below.
     */
    private static void finishPromotions(final TFShopWindowManagerImpl manager,
                                         final Tuple2<TFWishList, TFShoppingList> tuple,
                                         final Comparator<TFPromotion> comparator,
                                         final TFCallback<List<TFPromotion>> callback,
                                         final List<TFPromotion> list) {
        // Mark preferred promotions.
        manager.setPreferred(list, tuple.first);

        // Mark promotions in shopping list
        manager.setInShoppingList(list, tuple.second);

        // The sort runs after both flags are set, so a comparator may order by them.
        if (comparator != null) {
            Collections.sort(list, comparator);
        }

        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /**
     * Reached when the flat fetch or the pipe fails; the error is typed Object and is always
     * reported as TFError.DEFAULT_ERROR rather than converted.
     */
    private static void promotionsLoadFailed(final TFCallback callback, final Object error) {
        TFLogger.e(TAG, "getPromotions failed", null);
        if (callback != null) {
            callback.onFail(TFError.DEFAULT_ERROR);
        }
    }

    /**
     * Lists every category (null type filter) so enrichFilters can find the children of the
     * caller's category filters.
     */
    private static void loadCategoriesForPromotions(final TFShopWindowManagerImpl manager,
                                                    final ServiceRequestMode requestMode,
                                                    final List<TFItem> filters,
                                                    final List<TFItem> filterItems,
                                                    final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> enrichedFilterDeferred,
                                                    final Tuple2<TFWishList, TFShoppingList> tuple) {
        // On failure the tuple passes on without enrichment, so filterItems holds only the BRAND
        // and PROMO entries and the caller's CATEGORY filters are left out.
        manager.categoryService
                .list(requestMode, null)
                .done(categories -> enrichFiltersThenResolve(manager, filters,
                        filterItems, enrichedFilterDeferred, tuple, categories))
                .fail(t -> resolveTupleOnFailure(enrichedFilterDeferred, tuple, t));
    }

    /**
     * enrichFilters must finish before the resolve, because resolving runs promotionsFlatLoaded at
     * once with the same filterItems list.
     */
    private static void enrichFiltersThenResolve(final TFShopWindowManagerImpl manager,
                                                 final List<TFItem> filters,
                                                 final List<TFItem> filterItems,
                                                 final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> enrichedFilterDeferred,
                                                 final Tuple2<TFWishList, TFShoppingList> tuple,
                                                 final List<TFCategory> categories) {

        manager.enrichFilters(categories, filters, filterItems);
        enrichedFilterDeferred.resolve(tuple);
    }

    private static void resolveTupleOnFailure(final Deferred deferred,
                                              final Tuple2<TFWishList, TFShoppingList> tuple,
                                              final Throwable t) {
        deferred.resolve(tuple);
    }

    /**
     * Wish list stage for the logged-in path, using the caller's requestMode; it replaces the
     * placeholder wish list in the tuple while keeping the loaded shopping list.
     */
    private static void loadWishListForPromotions(final TFShopWindowManagerImpl manager,
                                                  final ServiceRequestMode requestMode,
                                                  final Deferred<Tuple2<TFWishList, TFShoppingList>, Throwable, Void> wishListAndShoppingDeferred,
                                                  final Tuple2<TFWishList, TFShoppingList> tuple) {
        manager.wishListService
                .get(requestMode)
                .done(w -> resolveWishListTuple(wishListAndShoppingDeferred, tuple, w))
                .fail(t -> resolveTupleOnWishListFailure(wishListAndShoppingDeferred, tuple, t));
    }

    private static void resolveWishListTuple(final Deferred wishListAndShoppingDeferred,
                                             final Tuple2<TFWishList, TFShoppingList> tuple,
                                             final TFWishList w) {
        // Expects a non-null wish list, since toString is called on it for the debug log.
        TFLogger.d(TAG, w.toString());
        wishListAndShoppingDeferred.resolve(new Tuple2<>(w, tuple.second));
    }

    /**
     * On failure the incoming tuple, with its placeholder wish list, passes on unchanged.
     */
    private static void resolveTupleOnWishListFailure(final Deferred wishListAndShoppingDeferred,
                                                      final Tuple2<TFWishList, TFShoppingList> tuple,
                                                      final Object t) {
        wishListAndShoppingDeferred.resolve(tuple);
    }

    /**
     * The new TFWishList is a placeholder that loadWishListForPromotions replaces once the wish
     * list loads.
     */
    private static void resolveShoppingList(final Deferred deferred,
                                            final TFShoppingList shoppingList) {
        deferred.resolve(new Tuple2<>(new TFWishList(), shoppingList));
    }

    /**
     * Failure yields fresh objects for both lists so the wish list stage still runs.
     */
    private static void resolveEmptyShoppingList(final Deferred deferred, final Object t) {
        deferred.resolve(new Tuple2<>(new TFWishList(), new TFShoppingList()));
    }



    /**
     * Appends to filterItems in two passes: first the caller's CATEGORY items, then one CATEGORY
     * item per category whose parent id equals a filter's id. Only direct children are added.
     * Example: filter CATEGORY 10, categories 11 and 12 under 10 and 13 under 11: filterItems
     * gains 10, 11 and 12 but not 13. An id reachable twice is added twice.
     */
    private void enrichFilters(final List<TFCategory> categories, final List<TFItem> filters,
                               final List<TFItem> filterItems) {
        // With no caller filters there is nothing to enrich and filterItems is left as it is.
        if (filters == null) {
            return;
        }

        TFLogger.d(TAG, "filter size before categories enrichment: "
                + filterItems.size());

        // Add all category items.
        Stream.of(filters).filter(i -> isCategoryItem(i))
                .forEach(i -> addFilterItem(filterItems, i));

        // Add all categories that are child of the items.
        Stream.of(filters).filter(i -> isCategoryFilterItem(i))
                .forEach(i -> addCategoryItemsForFilter(categories, filterItems, i));

        TFLogger.d(TAG, "filter size after categories enrichment: " + filterItems.size());
    }

    private static boolean isCategoryItem(final TFItem i) {
        return i.getType() == TFItem.TFType.CATEGORY;
    }

    private static void addFilterItem(final List<TFItem> filterItems, final TFItem i) {
        filterItems.add(i);
    }

    /**
     * Same test as isCategoryItem, used for the second pass.
     */
    private static boolean isCategoryFilterItem(final TFItem i) {
        return i.getType() == TFItem.TFType.CATEGORY;
    }

    private static void addCategoryItemsForFilter(final List<TFCategory> categories,
                                                  final List<TFItem> filterItems,
                                                  final TFItem i) {
        Stream.of(categories)
                .filter(c -> categoryChildOfItem(i, c))
                .forEach(c -> addCategoryAsItem(filterItems, c));
    }

    /**
     * The category's parent id is compared by equals against the filter item's id.
     */
    private static boolean categoryChildOfItem(final TFItem i, final TFCategory c) {
        return c.getParentId().equals(i.getId());
    }

    private static void addCategoryAsItem(final List<TFItem> filterItems, final TFCategory c) {
        // New items carry only the child's id and the CATEGORY type.
        filterItems.add(new TFItem(c.getCategoryId(), TFItem.TFType.CATEGORY));
    }

    /**
     * Returns true when the promotion matches any filter item, false otherwise; an empty list
     * accepts every promotion. Brand and promotion filters compare one id; category filters match
     * either the promotion's own category id or any id in its categories list. Example: filters
     * [BRAND b1, CATEGORY c2] accept a promotion of brand b9 whose categories contain c2.
     */
    final boolean filter(final TFPromotion promotion, final List<TFItem> filters) {
        if (filters.isEmpty()) {
            return true;
        }

        for (TFItem filter : filters) {
            if (filter.getType() == TFItem.TFType.BRAND
                    && filter.getId().equals(promotion.getBrandId())) {
                return true;
            }
            // A null categories list only disables the second half of the category test; the
            // promotion's own category id is still checked.
            if (filter.getType() == TFItem.TFType.CATEGORY &&
                    (filter.getId().equals(promotion.getCategoryId())
                            || (promotion.getCategories() != null &&
                            promotion.getCategories().contains(filter.getId())))) {
                return true;
            }
            if (filter.getType() == TFItem.TFType.PROMO
                    && filter.getId().equals(promotion.getPromotionId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null or empty selection counts as all types, and an ALL entry anywhere accepts any type.
     * Example: [BRAND] accepts BRAND but rejects PROMO; [BRAND, ALL] accepts PROMO.
     */
    private boolean isInSelectedTypes(final TFItem.TFType itemType, final List<TFItem.TFType> selectedTypes) {

        if (selectedTypes != null && !selectedTypes.isEmpty()) {
            for (final TFItem.TFType selectedType : selectedTypes) {
                if (selectedType == TFItem.TFType.ALL) {
                    return true;
                }
                if (itemType == selectedType) {
                    return true;
                }
            }
            return false;
        }
        // if no filter is specified consider it as all
        return true;
    }

    /**
     * Runs up to three searches in a fixed order, promotions by tag, then categories, then brands,
     * each appending to one shared hint list. categoryDeferred and brandDeferred link the stages;
     * a skipped stage resolves the next one, a failed category or brand request still lets the
     * chain finish, and the callback fires from the brand stage.
     */
    @Override
    public void getHints(final String searchString,
                         final List<TFItem.TFType> selectedTypes,
                         final TFCallback<List<TFHint>> callback) {
        final List<TFHint> list = new LinkedList<>();
        // Search terms are the lower-cased input split on runs of whitespace, each later matched
        // as a substring. Example: "Red  Apple" gives ["red", "apple"].
        final String[] terms = searchString.toLowerCase().split("\\s+");
        Deferred<Void, Throwable, Void> categoryDeferred = new DeferredObject<>();
        Deferred<Void, Throwable, Void> brandDeferred = new DeferredObject<>();
        Promise<Void, Throwable, Void> categoryPromise = categoryDeferred.promise();
        final Promise<Void, Throwable, Void> brandPromise =
                brandDeferred.promise();

        // If categories selected, then search categories
        categoryPromise.done(aVoid -> searchCategoriesIfSelected(this, selectedTypes, terms, list,
                brandDeferred, aVoid));

        // If brand selected, then search brands
        brandPromise.done(aVoid -> searchBrandsIfSelected(this, selectedTypes, terms, list, callback, aVoid));

        // if promotions selected, then search tags
        if (isInSelectedTypes(TFItem.TFType.PROMO, selectedTypes)) {
            // HintsTagSearchCallback receives the shared list and categoryDeferred; the category
            // stage starts only when that deferred resolves.
            TFCallback<List<TFPromotion>> tagSearchCallback =
                    new HintsTagSearchCallback(this, terms, list, categoryDeferred);

            // The tag search goes through searchForTags and so through the full getPromotions
            // chain, with no filters.
            searchForTags(Arrays.asList(terms), tagSearchCallback);
        } else {
            // Promotions not selected: the category stage starts immediately.
            categoryDeferred.resolve(null);
        }
    }

    private static void searchCategoriesIfSelected(final TFShopWindowManagerImpl manager,
                                                   final List<TFItem.TFType> selectedTypes,
                                               final String[] terms,
                                               final List<TFHint> list,
                                               final Deferred<Void, Throwable, Void> brandDeferred,
                                               final Void aVoid) {
        // Category hints use Normal mode and no type filter.
        if (manager.isInSelectedTypes(TFItem.TFType.CATEGORY, selectedTypes)) {
            // A failed category request resolves brandDeferred, so brand hints still run.
            manager.categoryService.list(ServiceRequestMode.Normal, null)
                    .done(categories -> filterCategoryHints(terms, list, brandDeferred, categories))
                    .fail(t -> resolveNullOnFailure(brandDeferred, t));
        } else {
            brandDeferred.resolve(null);
        }
    }

    /**
     * Appends matching categories after any promotion hints already in the list, then hands over
     * to the brand stage.
     */
    private static void filterCategoryHints(final String[] terms,
                                            final List<TFHint> list,
                                            final Deferred<Void, Throwable, Void> brandDeferred,
                                            final List<TFCategory> categories) {
        Stream.of(categories)
                .filter(c -> categoryMatchesAllTerms(terms, c))
                .forEach(c -> addCategoryHint(list, c));
        brandDeferred.resolve(null);
    }

    /**
     * Only the name is lower-cased here; the terms already are, from getHints.
     */
    private static boolean categoryNameContainsTerm(final TFCategory c, final String t) {
        return c.getName().toLowerCase().contains(t);
    }

    /**
     * Matches on the category name, like brand hints, and only at level 1 or lower. Every term must
     * appear as a substring. Example: terms ["fru", "it"] match name "fruit" but not "fresh".
     */
    private static boolean categoryMatchesAllTerms(final String[] terms, final TFCategory c) {
        return c.getLevel() <= 1 && Stream.of(terms)
                .allMatch(t -> categoryNameContainsTerm(c, t));
    }

    /**
     * The hint's id is the category id and its label the category name.
     */
    private static void addCategoryHint(final List<TFHint> list, final TFCategory c) {
        list.add(new TFHint(c.getCategoryId(), c.getName(), TFItem.TFType.CATEGORY));
    }

    private static void resolveNullOnFailure(final Deferred deferred, final Throwable t) {
        deferred.resolve(null);
    }

    /**
     * Last stage: either the brand search or, when brands are not selected, an immediate onSuccess
     * with the hints gathered so far.
     */
    private static void searchBrandsIfSelected(final TFShopWindowManagerImpl manager,
                                               final List<TFItem.TFType> selectedTypes,
                                               final String[] terms,
                                               final List<TFHint> list,
                                               final TFCallback<List<TFHint>> callback,
                                               final Void aVoid) {
        if (manager.isInSelectedTypes(TFItem.TFType.BRAND, selectedTypes)) {
            // Brand hints also use Normal mode.
            manager.brandService.list(ServiceRequestMode.Normal)
                    .done(brands -> filterBrandHints(terms, list, callback, brands))
                    .fail(t -> brandsHintFailure(callback, list, t));
        } else if (callback != null) {
            callback.onSuccess(list);
        }

    }

    /**
     * Brands match by name with every term required and, unlike categories, no level limit.
     */
    private static void filterBrandHints(final String[] terms,
                                         final List<TFHint> list,
                                         final TFCallback<List<TFHint>> callback,
                                         final List<TFBrand> brands) {
        Stream.of(brands)
                .filter(b -> brandMatchesAllTerms(terms, b))
                .forEach(b -> addBrandHint(list, b));
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    private static boolean brandNameContainsTerm(final TFBrand b, final String t) {
        return b.getName().toLowerCase().contains(t);
    }

    /**
     * Example: terms ["co", "la"] match "Cola" but not "Coke", which lacks "la".
     */
    private static boolean brandMatchesAllTerms(final String[] terms, final TFBrand b) {
        return Stream.of(terms)
                .allMatch(t -> brandNameContainsTerm(b, t));
    }

    private static void addBrandHint(final List<TFHint> list, final TFBrand b) {
        // Like the category and promotion hints, the id is the brand's id and the label its name.
        list.add(new TFHint(b.getId(), b.getName(), TFItem.TFType.BRAND));
    }

    /**
     * A failed brand request is not reported as a failure: the callback still gets onSuccess with
     * the promotion and category hints already collected.
     */
    private static void brandsHintFailure(final TFCallback callback,
                                          final List<TFHint> list, final Throwable t) {
        if (callback != null) {
            callback.onSuccess(list);
        }
    }

    /**
     * Direct pass-through to the wish list service with the caller's requestMode; no preferred
     * marking and no logged-in check.
     */
    @Override
    public void getWishList(final ServiceRequestMode requestMode,
                            final TFCallback<TFWishList> callback) {
        wishListService.get(requestMode)
                .done(w -> wishListLoaded(callback, w))
                .fail(t -> wishListLoadFailed(callback, t));
    }

    private static void wishListLoaded(final TFCallback<TFWishList> callback, final TFWishList w) {
        if (callback != null) {
            callback.onSuccess(w);
        }
    }

    /**
     * Logs the message and converts the throwable for the callback.
     */
    private static void wishListLoadFailed(final TFCallback<TFWishList> callback, final Throwable t) {
        TFLogger.e(TAG, "getWishlist failed", null);

        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }

    /**
     * Edits the wish list in memory only; saving is left to applyUpdatesAndSave. ADD stamps the
     * entry with the current time, REMOVE deletes by id, and any other action or type leaves the
     * list unchanged.
     */
    private void applyUpdate(final TFListUpdate u, final TFWishList wishList) {
        switch (u.getType()) {
            case PROMO:
                if (u.getAction() == TFUpdateAction.ADD) {
                    wishList.addPromotion(u.getId(), new Date());
                } else if (u.getAction() == TFUpdateAction.REMOVE) {
                    wishList.removePromotion(u.getId());
                }
                break;
            case CATEGORY:
                if (u.getAction() == TFUpdateAction.ADD) {
                    wishList.addCategory(u.getId(), new Date());
                } else if (u.getAction() == TFUpdateAction.REMOVE) {
                    wishList.removeCategory(u.getId());
                }
                break;
            case BRAND:
                if (u.getAction() == TFUpdateAction.ADD) {
                    wishList.addBrand(u.getId(), new Date());
                } else if (u.getAction() == TFUpdateAction.REMOVE) {
                    wishList.removeBrand(u.getId());
                }
                break;
        }
    }

    /**
     * Read-modify-write: loads the wish list in Normal mode, applies every update locally, then
     * saves the whole list through wishListService.update.
     */
    @Override
    public void updateWishList(final List<TFListUpdate> updates,
                               final TFCallback<TFWishList> callback) {
        // A failed load reports through updateFailed, which, unlike the save failure path, does
        // not log.
        wishListService.get(ServiceRequestMode.Normal)
                .done(wishList -> applyUpdatesAndSave(this, updates, callback, wishList))
                .fail(t -> updateFailed(callback, t));
    }

    private static void applyUpdateToList(final TFShopWindowManagerImpl manager,
                                          final TFWishList wishList,
                                          final TFListUpdate update) {
        manager.applyUpdate(update, wishList);
    }

    private static void applyUpdatesAndSave(final TFShopWindowManagerImpl manager,
                                            final List<TFListUpdate> updates,
                                                final TFCallback<TFWishList> callback,
                                                final TFWishList wishList) {
        // Updates apply in list order, so later entries act on the result of earlier ones; ADD
        // then REMOVE of the same promotion id runs addPromotion before removePromotion.
        Stream.of(updates).forEach(update -> applyUpdateToList(manager, wishList, update));
        // The save is issued only after every update has been applied.
        manager.wishListService.update(wishList)
                .done(aBoolean -> wishListUpdated(callback, wishList, aBoolean))
                .fail(t -> wishListUpdateFailed(callback, t));
    }

    /**
     * The Boolean from the save is not inspected; success returns the locally edited wish list
     * object.
     */
    private static void wishListUpdated(final TFCallback<TFWishList> callback,
                                        final TFWishList wishList,
                                        final Boolean aBoolean) {
        if (callback != null) {
            callback.onSuccess(wishList);
        }
    }

    private static void wishListUpdateFailed(final TFCallback<TFWishList> callback,
                                             final Throwable t) {
        TFLogger.e(TAG, "updateWishlist failed", null);

        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }

    private static void updateFailed(final TFCallback<TFWishList> callback,
                                        final Throwable t) {
        if (callback != null) {
            callback.onFail(TFError.fromThrowable(t));
        }
    }

    /**
     * Fetches all promotions through getPromotions in Normal mode with no filters and no
     * comparator; PromotionsSearchCallback receives the result along with the tags and the
     * caller's callback.
     */
    @Override
    public void searchForTags(final List<String> tags,
                              final TFCallback<List<TFPromotion>> callback) {
        getPromotions(ServiceRequestMode.Normal, null, null,
                new PromotionsSearchCallback(this, callback, tags));
    }


}
