package it.norlarel.sdk.model.shopwindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An extended version of {@link TFCategory}, which is composed of the list of associated Promotions and a list of associated
 * subcategories (if any exists).<br/>
 * Both Promotions and SubCategories lists for a specific Category are computed internally when querying the loaded shop-window data
 * for the list of Categories.<br/>
 * This class is mainly used to directly access the underlying Categories instances loaded by the {@link TFManager} instance using a Map.
 * @see TFCategory
 */
public class TFCategoryEx extends TFCategory implements Serializable {

    /**
     * Both lists start empty and are returned directly by the getters, so callers share them and
     * can change them.
     */
    private List<TFPromotion> promotions = new ArrayList<>();
    private List<TFCategory> subCategories = new ArrayList<>();

    /**
     * Default constructor: copies over the fields contained into the {@link TFCategory} base class without setting explicitly the list of
     * subrcategories and promotions (still empty after creation).
     * @param c the base category to use for copying underlying values into the generated instance.
     */
    public TFCategoryEx(TFCategory c){
        // Copies every TFCategory field, including ord, level and preferred. The promotion and
        // subcategory lists are not carried over and start empty.
        categoryId = c.categoryId;
        name = c.name;
        parentId = c.parentId;
        isParent = c.isParent;
        logoName = c.logoName;
        logoUrl = c.logoUrl;
        ord = c.ord;
        level = c.level;
        preferred = c.preferred;
    }

    /**
     * Returns the list of associated Promotions for this category.
     * @return the list of associated Promotions for this category.
     */
    public List<TFPromotion> getPromotions() {
        return promotions;
    }

    /**
     * Returns the list of associated subCategories for this category.
     * @return the list of associated subCategories for this category.
     */
    public List<TFCategory> getSubCategories() {
        return subCategories;
    }

	/**
	 * Returns the number of promotions currently associated to this Category.
	 * @return the number of promotions currently associated to this Category.
	 */
    public int getPromotionCount() {
        return promotions.size();
    }

    /**
     * Adds a Promotion to this list of associated promotions.
     * @param p the Promotion to add.
     */
    public void addPromotion(TFPromotion p){
        promotions.add(p);
    }

    /**
     * Removes the specified Promotion from the list of associated Promotions for this Category.
     * @param p the Promotion to be removed from the list of associated promotions.
     */
    public void removePromotion(TFPromotion p){
        // Matches by promotionId and removes only the first match. The break is required, because
        // continuing the for-each loop after remove can throw ConcurrentModificationException.
        for(TFPromotion promotion:promotions){
            if(promotion.promotionId.equals(p.promotionId)){
                promotions.remove(promotion);
                break;
            }
        }
    }

    /**
     * Adds a subCategory to this list of associated subCategories.
     * @param subCategory the Category to is a subCategory of this one, and thus must be added to the List.
     */
    public void addSubCategory(TFCategory subCategory){
        // There is no duplicate check, so adding the same subcategory twice lists it twice.
        subCategories.add(subCategory);
    }
}
