/*
 * Serializable wrapper around a list of product groups.
 */
package app.model.product;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupList implements Serializable {

    public ArrayList<Group> groups;

}
