package app.main.ui.template.model;

/**
 * One row of a details screen. {@link #type} picks the row layout; the text fields that layout has
 * no view for are ignored, and a null field hides its view.
 */
public class DetailRow {

    public enum ItemType {
        TITLE, AMOUNT, TEXT, ICONTEXT, IMAGE, HISTORY, MULTILINE, CONTENT_SEPARATOR, CONTENT_HEADLINE, CONTENT_HISTORY, SPACE
    }

    /** The row types under the names some screens use (e.g. MULTILINE_VIEW = ItemType.MULTILINE). */
    public static final class Type {
        public static final ItemType TITLE_VIEW = ItemType.TITLE;
        public static final ItemType AMOUNT_VIEW = ItemType.AMOUNT;
        public static final ItemType TEXT_VIEW = ItemType.TEXT;
        public static final ItemType ICONTEXT_VIEW = ItemType.ICONTEXT;
        public static final ItemType IMAGE_VIEW = ItemType.IMAGE;
        public static final ItemType HISTORY_VIEW = ItemType.HISTORY;
        public static final ItemType MULTILINE_VIEW = ItemType.MULTILINE;
        public static final ItemType SEPARATOR_VIEW = ItemType.CONTENT_SEPARATOR;
        public static final ItemType HEADLINE_VIEW = ItemType.CONTENT_HEADLINE;
        public static final ItemType SPACE_VIEW = ItemType.SPACE;

        private Type() {
        }
    }

    public ItemType type = ItemType.TEXT;
    public String title;
    public String value;
    public String detail;
    public String note;
    public String extra;
    public String remark;
    public String footnote;

    // The same texts under the names some screens give them; normalize() moves them into the
    // fields above (title, value, detail, note, extra, remark, footnote) where those are unset.
    public String label;
    public String secondaryValue;
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String line6;

    public DetailRow() {
    }

    /** Fills the shown fields from the alias names (label, secondaryValue, line1 to line6). */
    public DetailRow normalize() {
        if (title == null) {
            title = label;
        }
        String[] lines = {line1, line2, line3, line4, line5, line6};
        boolean hasLines = false;
        for (String line : lines) {
            hasLines |= line != null;
        }
        if (hasLines) {
            if (value == null) value = line1;
            if (detail == null) detail = line2;
            if (note == null) note = line3;
            if (extra == null) extra = line4;
            if (remark == null) remark = line5;
            if (footnote == null) footnote = line6;
        }
        if (detail == null) {
            detail = secondaryValue;
        }
        return this;
    }

    public DetailRow(ItemType type, String title, String value) {
        this.type = type;
        this.title = title;
        this.value = value;
    }
}
