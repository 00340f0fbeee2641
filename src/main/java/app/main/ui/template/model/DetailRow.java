package app.main.ui.template.model;

/**
 * One row of a details screen. {@link #type} picks the row layout; the text fields that layout has
 * no view for are ignored, and a null field hides its view.
 */
public class DetailRow {

    public enum ItemType {
        TITLE, AMOUNT, TEXT, ICONTEXT, IMAGE, HISTORY, MULTILINE, CONTENT_SEPARATOR, CONTENT_HEADLINE, CONTENT_HISTORY, SPACE
    }

    public ItemType type = ItemType.TEXT;
    public String title;
    public String value;
    public String detail;
    public String note;
    public String extra;
    public String remark;
    public String footnote;

    public DetailRow() {
    }

    public DetailRow(ItemType type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }
}
