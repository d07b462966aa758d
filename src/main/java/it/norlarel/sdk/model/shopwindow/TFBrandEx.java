package it.norlarel.sdk.model.shopwindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An extended version of {@link TFBrand}, which is then composed of also the list of associated Promotions for the specific brand.<br/>
 * This object is used internally by the {@link TFManager} instance to load local items and to manage the Maps and List representations.
 * @see TFBrand
 */
public class TFBrandEx extends TFBrand implements Serializable{

    /**
     * Starts empty so that getPromotionCount returns 0 before any add. getPromotions returns this
     * same list, so changes made by callers show up here.
     */
    private List<TFPromotion> promotions = new ArrayList<>();

    /**
     * Default constructor to generate an instance from a {@link TFBrand}. This object holds no associated {@link TFPromotion} at loading time, which it will add
     * later using the {@link #addPromotion(TFPromotion)} method.
     *
     * @param b the brand used to copy over the underlying property values.
     */
    public TFBrandEx(TFBrand b){
        // Copies only the brand fields. Promotions are not taken from the source and stay empty
        // until addPromotion is called.
        id = b.id;
        name = b.name;
        parentId = b.parentId;
        isParent = b.isParent;
        logoName = b.logoName;
        logoUrl = b.logoUrl;
        logoDetailName = b.logoDetailName;
        logoDetailUrl = b.logoDetailUrl;
    }

    /**
     * Returns the list of Promotions associated to this Brand.
     * @return the list of Promotions associated to this Brand.
     */
    public List<TFPromotion> getPromotions() {
        return promotions;
    }

    /**
     * Returns the number of promotions associated to this Brand.
     * @return the number of Promotions associated to this Brand.
     */
    public int getPromotionCount() {
        return promotions.size();
    }

    /**
     * Adds a Promotion to the list.
     * @param p the promotion to add to the list.
     */
    public void addPromotion(TFPromotion p) {
        promotions.add(p);
    }

    /**
     * Removes a Promotion from the list.
     * @param p the promotion to remove from the list.
     */
    public void removePromotion(TFPromotion p) {
        // Matches by promotionId, not by identity, so a different instance with the same id
        // removes the entry. Only the first match is removed. The loop must stop after the
        // removal, because continuing to iterate a list changed outside its iterator can throw
        // ConcurrentModificationException.
        for(TFPromotion promotion:promotions){
            if(promotion.promotionId.equals(p.promotionId)){
                promotions.remove(promotion);
                break;
            }
        }
    }
}
