package it.norlarel.sdk.model.shopwindow;

import it.norlarel.sdk.model.common.TFUpdateAction;

import java.io.Serializable;

/**
 * Represents an update to the listPromotions or listBrands content.
 * The update carries an action telling whether the Promotion or Brand
 * has to be added to or removed from the current list.
 */
public class TFListUpdate extends TFItem implements Serializable {

    /**
     * The action is not used by the inherited equals and hashCode. Two updates with the same id
     * and type but opposite actions are therefore equal and collapse into one in a Set.
     */
    private TFUpdateAction action;

	/**
	 * Public constructor for this class.
	 * @param id the generic id (brandID or promoID) that has been changed in the listBrand or listPromotions of
	 *           either a category or the home page shop-window.
	 * @param action the action to be executed for this id (must be in/from the listXXXX).
	 * @param type the type of update in course (PROMO, CATEGORY or BRAND).
	 */
    public TFListUpdate(String id, TFUpdateAction action, TFItem.TFType type){
        // Id and type go to TFItem, so the type also decides equality with plain TFItem instances.
        super(id,type);
        this.action = action;
    }

    /**
     * Public getter to obtain the action parameter associated to this update.
     * @return the TFUpdateAction value to be applied to the list item.
     */
    public TFUpdateAction getAction() {
        return action;
    }

	/**
	 * Public setter of the action parameter.
	 * @param action the TFUpdateAction value to set.
	 */
    public void setAction(TFUpdateAction action) {
        this.action = action;
    }

}
