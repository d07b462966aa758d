/*
 * Describes one receipt field as Gson exchanges it, with each field under the JSON key in its
 * @SerializedName and the two nested enums mapping JSON strings to constants. The constructor sets
 * only reference and value. Gson or the setters fill the rest. @Expose matters only to a Gson
 * built with excludeFieldsWithoutExposeAnnotation; any other Gson maps every non-transient field
 * anyway.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings({"unused"})
public class TFReceiptField implements Serializable {

    /**
     * Type of field (float, date, list, ...), It is used for retrieve right hint
     */
    @Expose
    @SerializedName("type")
    private TFType type;

    /**
     * Field reference name. Useful for distinguish fields by name
     */
    @Expose
    @SerializedName("reference")
    private TFReceiptFieldReference reference;

    /**
     * If receipt is proposed automatically you can filter the problematic field by this state
     */
    @Expose
    @SerializedName("state")
    private TFStatus status;

    /**
     * If true you must inform user that this field is required
     */
    @Expose
    @SerializedName("required")
    private boolean required;

    /**
     * Name of field
     */
    @Expose
    @SerializedName("title")
    private String title;

    /**
     * It's used for get details for change a field
     */
    @Expose
    @SerializedName("link")
    private String link;

    /**
     * Value details
     */
    @Expose
    @SerializedName("value")
    private String value;

    /**
     * You can use this string for make a hint for user
     */
    @Expose
    @SerializedName("hint")
    private String hint;

    /**
     * If the field is editable
     */
    @Expose
    @SerializedName("editable")
    private boolean editable;

    // Leaves type, status, title, link and hint null and both booleans false until a setter or
    // Gson fills them.
    public TFReceiptField(TFReceiptFieldReference reference, String value) {
        this.reference = reference;
        this.value = value;
    }

    @Override
    public String toString() {
        // Puts each field on its own line ending in ", " before the newline, and ends the whole
        // string with "}\n". Enums print through their default toString, so a FLOAT type shows as
        // type='FLOAT', not 'float'.
        return "TFReceiptField{" + "reference='" + reference + '\'' + ", \n" +
                "type='" + type + '\'' + ", \n" +
                "status=" + status + ", \n" +
                "required=" + required + ", \n" +
                "title='" + title + '\'' + ", \n" +
                "link='" + link + '\'' + ", \n" +
                "value='" + value + '\'' + ", \n" +
                "hint='" + hint + '\'' + ", \n" +
                "editable=" + editable + "}\n";
    }

    public TFReceiptFieldReference getReference() {
        return reference;
    }

    public void setReference(TFReceiptFieldReference reference) {
        this.reference = reference;
    }

    public TFType getType() {
        return type;
    }

    public void setType(TFType type) {
        this.type = type;
    }

    // Backed by the field whose JSON key is "state", not "status", so a payload's "state" value
    // lands here.
    public TFStatus getStatus() {
        return status;
    }

    public void setStatus(TFStatus status) {
        this.status = status;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    // JSON strings "date", "float" and "list" map to these constants through @SerializedName, and
    // getValue returns the same string for use outside Gson.
    public enum TFType {
        @SerializedName("date")
        DATE("date"),
        @SerializedName("float")
        FLOAT("float"),
        @SerializedName("list")
        LIST("list");

        private final String value;

        TFType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    // Gson reads the strings "0", "1" and "2" into the first three constants through
    // @SerializedName, and getValue gives the matching int, e.g. DOUBT gives 2.
    public enum TFStatus {
        @SerializedName("0")
        APPROVED(0),
        @SerializedName("1")
        NOT_APPROVED(1),
        @SerializedName("2")
        DOUBT(2),
        UPDATED(3);

        private final int value;

        TFStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
