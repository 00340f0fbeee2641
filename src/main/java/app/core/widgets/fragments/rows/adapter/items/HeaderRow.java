package app.core.widgets.fragments.rows.adapter.items;

/**
 * One row of a {@link app.core.widgets.fragments.rows.RowFragment}: a header (title over a
 * message, e.g. a disclaimer) or a label/value row.
 */
public class HeaderRow {

    public enum RowType {
        HEADER_VIEW, ROW_VIEW
    }

    public RowType type = RowType.ROW_VIEW;
    public String title;
    public String message;

    public HeaderRow() {
    }

    public HeaderRow(RowType type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }
}
