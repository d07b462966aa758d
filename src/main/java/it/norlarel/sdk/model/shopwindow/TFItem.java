package it.norlarel.sdk.model.shopwindow;

import java.io.Serializable;

/**
 * Represents an item in the shopping carts.
 *
 */
public class TFItem implements Serializable {

    private String id;
    private TFType type;

    /**
     * Possible types of items in a Shopping Cart.
     */
    public enum TFType {
        CATEGORY,
        BRAND,
        PROMO,
        ALL,
        OTHER_PRODUCT
    }

    /**
     * Public constructor.
     * @param id the ID of the item.
     * @param type the type of the item (PROMO/CATEGORY/BRAND or otherProduct).
     */
    public TFItem(String id, TFType type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Gets the id of the product in the shopping cart.
     * @return the id of the product in the shopping cart.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the Id of the product we are acting on for this Item.
     * @param id the Id of this product.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the type of the product in the shopping cart.
     * @return the type of the product in the shopping cart.
     */
    public TFType getType() {
        return type;
    }

    /**
     * Sets the type of this product.
     * @param type the product type.
     */
    public void setType(TFType type) {
        this.type = type;
    }

    /**
     * Compares this TFItem with another object to see if they are equals.
     * @param o the Object to be compared with.
     * @return true is the other object is a TFItem which has the same item Id and type.
     */
    @Override
    public boolean equals(Object o){

        // Equality needs both id and type to match. Subclasses such as TFListUpdate inherit this,
        // so any extra fields they hold are not compared.
        if(o == null) return false;

        if(!(o instanceof TFItem)) return false;
        TFItem pc = (TFItem) o;
        if(pc.getId()==null ? this.getId()!=null : pc.getId().equals(this.getId())==false) return false;
        if(pc.getType().equals(this.getType())==false) return false;
        return true;
    }

    /**
     * Calculates the hash code for this TFItem, using its unique identifier and type object values.
     * @return the hash code for the TFItem object.
     */
    @Override
    public int hashCode(){
        // The hash is (159 + idHash) * 53 + type.hashCode(), using int arithmetic that wraps on
        // overflow. A null id gives 8427 + type.hashCode(). Enum hashCode is identity-based, so
        // the value differs between JVM runs and must not be persisted.
        int hash=159;
        int multiplier=53;
        hash=(hash+(id!=null?id.hashCode():0))*multiplier;
        hash=hash+type.hashCode();
        return hash;
    }

	/**
	 * Overrides the default toString function to avoid embedding to much information into the output string.
	 * @return the description of this TFItem instance.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TFItem{");
		sb.append("id=");
		sb.append("'");
		sb.append(id);
		sb.append("'");
		sb.append(", type=");
		sb.append(type);
		sb.append("}");
		return sb.toString();
	}
}
