/*
 * Serializable receipt section with id, title, description, expanded state and its list of
 * receipts.
 */
package app.model.receipt;

import java.io.Serializable;
import java.util.ArrayList;

public class Section implements Serializable {

    public boolean expanded;
    public String id;
    public String title;
    public String description;

    public ArrayList<Receipt> items;

}
