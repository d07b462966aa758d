package it.norlarel.sdk.model.shopwindow;

/**
 * One search hint: the id of the found item (promotion, category or brand), the text to show and
 * the item type.
 */
public class TFHint {

    private String id;
    private String text;
    private TFItem.TFType type;

    public TFHint(String id, String text, TFItem.TFType type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public TFItem.TFType getType() {
        return type;
    }
}
