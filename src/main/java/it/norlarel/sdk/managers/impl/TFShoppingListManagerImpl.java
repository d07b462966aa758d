/*
 * Loads the stored shopping list and applies batches of add and remove updates to it. Promotion
 * entries are checked against the current promotion list before the caller's callback sees the
 * result. Both public methods chain promises in the same way: they read from the promotion and
 * shopping-list services, change the list object in memory, then persist it through
 * shoppingListService.update and report the outcome through a callback that may be null.
 * getShoppingList turns promotion entries missing from the flat promotion list into plain other
 * entries, or drops them when their lookup fails. updateShoppingList checks each promotion update
 * against that list through applyUpdate and applies other-product updates before the rest.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Stream;

import it.norlarel.sdk.aspect.TraceAOP;
import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.managers.TFShoppingListManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFItemListPromotion;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.services.PromotionService;
import it.norlarel.sdk.services.ShoppingListService;
import it.norlarel.sdk.services.impl.BrandServiceImpl;
import it.norlarel.sdk.services.impl.PromotionServiceImpl;
import it.norlarel.sdk.services.impl.ShoppingListServiceImpl;
import it.norlarel.sdk.utils.TFLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class TFShoppingListManagerImpl implements TFShoppingListManager {

    /**
     * Tag passed to every TFLogger call in this class.
     */
    static final String TAG = TFShoppingListManagerImpl.class.getSimpleName();

    /**
     * Set by getShoppingList to the list object it loaded, before promotions are fetched.
     */
    private TFShoppingList tfShoppingList;

    ShoppingListService shoppingListService;
    private PromotionService promotionService;


    /**
     * Both services are built on the cache passed in, and the promotion service gets its own
     * BrandServiceImpl built on that same cache.
     */
    public TFShoppingListManagerImpl(TFNetworkManagerImpl sdkInterface, AsyncPersistenceCache cache) {
        this.shoppingListService = new ShoppingListServiceImpl(sdkInterface, cache);

        BrandServiceImpl brandService = new BrandServiceImpl(cache, sdkInterface.getBrandService());
        this.promotionService = new PromotionServiceImpl(cache, sdkInterface.getPromotionService(), brandService);
    }

    @Override
    @TraceAOP
    public void getShoppingList(ServiceRequestMode requestMode, TFCallback<TFShoppingList> callback) {
        shoppingListService.list(requestMode)
                .done(shoppingList -> {
                    // The per-promotion callbacks below change this call's own list, so the
                    // object passed to the callback is the same one they changed.
                    this.tfShoppingList = shoppingList;
                    // Promotions are read with Normal mode whatever the caller asked for;
                    // requestMode only affects the list read above.
                    promotionService.flat(ServiceRequestMode.Normal)
                            .done(tfPromotions -> {
                                // One promise per entry that needs a lookup, so hasNewPromo is
                                // true exactly when this list ends up non-empty.
                                List<Promise> promises = new ArrayList<>();
                                boolean hasNewPromo = false;

                                DeferredManager dm = new DefaultDeferredManager();

                                // An entry counts as known when any flat promotion has the same
                                // id; for example, entries A and B against a flat list holding
                                // only A start a lookup for B alone.
                                for (final TFItemListPromotion itemListPromotion : shoppingList.getPromotions()) {
                                    boolean found = false;
                                    for (TFPromotion p : tfPromotions) {
                                        if (p.getPromotionId().equals(itemListPromotion.getPromotionId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        hasNewPromo = true;
                                        // This placeholder is resolved in always, after either
                                        // done or fail, so dm.when below is never rejected and
                                        // needs only a then branch.
                                        final DeferredObject<Void, Void, Void> lookup = new DeferredObject<>();
                                        promises.add(lookup.promise());
                                        promotionService.get(itemListPromotion.getPromotionId(), ServiceRequestMode.Normal)
                                                .done(tfPromotionDoublePair -> {
                                                            // The entry is replaced by an other entry that keeps
                                                            // the promotion's title and the entry's original
                                                            // insert date rather than the current time.
                                                            shoppingList.removePromotion(itemListPromotion, TFUpdateAction.REMOVE_SINGLE);
                                                            shoppingList.addOther(((Tuple.Tuple2) tfPromotionDoublePair).first instanceof TFPromotion
                                                                    ? ((TFPromotion) ((Tuple.Tuple2) tfPromotionDoublePair).first).getTitle()
                                                                    : ((TFPromotion) ((Tuple.Tuple2) tfPromotionDoublePair).first).getTitle(),
                                                                    itemListPromotion.getInsertDate());
                                                        }
                                                ).fail(tfError -> {
                                                    // A failed lookup drops the entry with no
                                                    // replacement, and the wait below still goes ahead.
                                                    shoppingList.removePromotion(itemListPromotion, TFUpdateAction.REMOVE_SINGLE);
                                                    TFLogger.d(TAG, "get promotion " + itemListPromotion.getPromotionId() + "failed");
                                                }).always((state, resolved, rejected) -> lookup.resolve(null));
                                    }
                                }
                                // The list is written back only when at least one lookup ran;
                                // otherwise it is returned as loaded, with no write.
                                if (hasNewPromo) {
                                    // Runs once every placeholder has resolved, so all removals
                                    // and replacements are done before the list is persisted; a
                                    // failed write reaches onFail instead of onSuccess.
                                    dm.when(promises.toArray(new Promise[promises.size()])).then(rss -> {
                                        shoppingListService.update(shoppingList)
                                                .done(aVoid -> {
                                                    if (callback != null) {
                                                        callback.onSuccess(shoppingList);
                                                    }

                                                })
                                                .fail(e -> {
                                                    if (callback != null) {
                                                        callback.onFail(TFError.fromThrowable(e));
                                                    }
                                                });
                                    });
                                } else if (callback != null) {
                                    callback.onSuccess(shoppingList);
                                }
                            })
                            .fail(e -> {
                                // A promotion read failure is reported, although tfShoppingList
                                // already holds the list loaded above.
                                if (callback != null) {
                                    callback.onFail(TFError.fromThrowable(e));
                                }
                            });
                })
                .fail(e -> {
                    // A list read failure stops everything, so tfShoppingList keeps its earlier
                    // value.
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(e));
                    }
                });
    }

    // region Shopping list update

    final void applyUpdate(TFListUpdate update, TFShoppingList shoppingList, final List<TFPromotion> promotionList) {
        // Changes shoppingList in place for one update and persists nothing; the caller writes the
        // list afterwards.
        switch (update.getType()) {
            case PROMO: {
                TFPromotion promotion = null;
                for (TFPromotion p : promotionList) {
                    if (p.getPromotionId().equals(update.getId())) {
                        promotion = p;
                        break;
                    }
                }
                // An unknown promotion id is logged and skipped, and the caller still persists and
                // reports success for the other updates.
                if (promotion == null) {
                    TFLogger.e(TAG, "Could not find a matching promotion", null);
                    return;
                }

                // Counts the entries already holding this promotion id, starting from 0, to
                // enforce the promotion's reward limit. Removal passes the promotion title along
                // with the id.
                if (update.getAction() == TFUpdateAction.ADD) {
                    // Add promotion
                    Integer count = Stream.of(shoppingList.getPromotions())
                            .filter(tfItemListPromotion -> tfItemListPromotion.getPromotionId().equals(update.getId()))
                            .reduce(0, (integer, tfItemListPromotion) -> integer + 1);
                    // Example: with a reward limit of 2 and two entries already holding this id,
                    // count is 2, which is not below 2, so the title is added as an other entry
                    // dated now instead of a third promotion entry.
                    if (count < promotion.getRewardLimitNumeric()) {
                        shoppingList.addPromotion(new TFItemListPromotion(promotion));
                    } else {
                        shoppingList.addOther(promotion.getTitle(), new Date());
                    }

                } else if (update.getAction() == TFUpdateAction.REMOVE ||
                        update.getAction() == TFUpdateAction.REMOVE_SINGLE) {
                    // Remove promotion
                    shoppingList.removePromotion(update.getId(), promotion.getTitle(), update.getAction());
                }
                // Any action other than ADD, REMOVE or REMOVE_SINGLE leaves the list unchanged,
                // here and in the cases below.
                break;
            }
            // Category ids are used as given, with no check against a fetched list, unlike
            // promotion ids.
            case CATEGORY:
                if (update.getAction() == TFUpdateAction.ADD) {
                    // Add category
                    shoppingList.addCategory(update.getId(), new Date());

                } else if (update.getAction() == TFUpdateAction.REMOVE ||
                        update.getAction() == TFUpdateAction.REMOVE_SINGLE) {
                    // Remove category
                    shoppingList.removeCategory(update.getId(), update.getAction());
                }
                break;
            // Brand ids are also applied without any validation.
            case BRAND:
                if (update.getAction() == TFUpdateAction.ADD) {
                    // Add brand
                    shoppingList.addBrand(update.getId(), new Date());

                } else if (update.getAction() == TFUpdateAction.REMOVE ||
                        update.getAction() == TFUpdateAction.REMOVE_SINGLE) {
                    // Remove brand
                    shoppingList.removeBrand(update.getId(), update.getAction());
                }
                break;
            // The update id is passed where the promotion paths pass a title, so it becomes the
            // other entry's text.
            case OTHER_PRODUCT:
                if (update.getAction() == TFUpdateAction.ADD) {
                    // Add other
                    shoppingList.addOther(update.getId(), new Date());

                } else if (update.getAction() == TFUpdateAction.REMOVE ||
                        update.getAction() == TFUpdateAction.REMOVE_SINGLE) {
                    // Remove other
                    shoppingList.removeOther(update.getId(), update.getAction());
                }

                // Update types outside these four cases match no branch and change nothing.
                break;
        }
    }

    /**
     * Promotions, then the list, are read one after the other; updates are applied and the list
     * persisted only when both reads succeed. Unlike getShoppingList, this does not replace stale
     * promotion entries or set tfShoppingList.
     */
    @Override
    @TraceAOP
    public void updateShoppingList(final List<TFListUpdate> updates, final TFCallback<TFShoppingList> callback) {
        // First get all the promotions, in order to validate the update
        promotionService.flat(ServiceRequestMode.Normal)
                .done(new DoneCallback<List<TFPromotion>>() {
                    @Override
                    public void onDone(final List<TFPromotion> promotionList) {
                        // Then, get the shopping list in order to apply the updates...
                        shoppingListService.list(ServiceRequestMode.Normal)
                                .done(shoppingList -> {
                                    // Sort updates: other products get applied first
                                    Stream.of(updates).sorted(new Comparator<TFListUpdate>() {
                                        // Puts OTHER_PRODUCT updates before all other types and
                                        // ranks all other pairs as equal.
                                        @Override
                                        public int compare(TFListUpdate o1, TFListUpdate o2) {
                                            // Example: compare(PROMO update, OTHER_PRODUCT update)
                                            // reaches the else branch and returns 1, so the
                                            // other-product update is applied first.
                                            if (TFItem.TFType.OTHER_PRODUCT.equals(o1.getType())) {
                                                return TFItem.TFType.OTHER_PRODUCT.equals(o2.getType()) ? 0 : -1;

                                            } else if (TFItem.TFType.OTHER_PRODUCT.equals(o2.getType())) {
                                                return 1;
                                            }
                                            return 0;
                                        }
                                    }).forEach(update -> {
                                        // Every update is applied to the same list object that is
                                        // persisted below.
                                        applyUpdate(update, shoppingList, promotionList);
                                    });

                                    // ... and persist its state
                                    shoppingListService.update(shoppingList)
                                            .done(aVoid -> {
                                                // The callback receives the changed list only after
                                                // the write has succeeded.
                                                if (callback != null) {
                                                    callback.onSuccess(shoppingList);
                                                }
                                            })
                                            .fail(e -> {
                                                // Any write failure reaches the callback as a
                                                // TFError built from the thrown cause.
                                                TFLogger.e(TAG, "updateShoppingList failed", null);
                                                if (callback != null) {
                                                    callback.onFail(TFError.fromThrowable(e));
                                                }
                                            });
                                })
                                .fail(e -> {
                                    TFLogger.e(TAG, "updateShoppingList failed when retrieving shopping list", null);
                                    if (callback != null) {
                                        callback.onFail(TFError.fromThrowable(e));
                                    }
                                });
                    }
                })
                .fail(e -> {
                    // A promotion read failure ends the call before the shopping list is read.
                    TFLogger.e(TAG, "updateShoppingList failed when retrieving promotion list", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(e));
                    }
                });
    }

    // endregion

}
