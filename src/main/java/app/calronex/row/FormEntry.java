package app.calronex.row;

import androidx.annotation.NonNull;

/**
 * A collection class used for containing a single entry's information.
 */
public class FormEntry
{
    /**
     * The label is non-null by annotation only; the constructor does not check it. value may be
     * null.
     */
    public final String label;
    public final int id;
    public final Object value; // The payload data object.

    /**
     * @param label The label for the row.
     * @param id    The row id.
     * @param value The payload data stored from that row. null is allowed.
     */
    public FormEntry (@NonNull String label, int id, Object value)
    {
        this.label = label;
        this.id = id;
        this.value = value;
    }
}
