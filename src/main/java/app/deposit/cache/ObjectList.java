/*
 * Wraps a list of untyped objects that callers read and clear directly through items.
 */
package app.deposit.cache;

import java.util.ArrayList;

public class ObjectList {
    public ArrayList<Object> items;

    public ObjectList() {
        items = new ArrayList<>();
    }
}
