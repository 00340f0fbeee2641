/*
 * Lets a JSONObject's keys be walked in a for-each loop; each iteration takes a fresh json.keys()
 * iterator.
 */
package app.resources;

import java.util.Iterator;

import org.json.JSONObject;

public final class JsonKeyIterable implements Iterable<String> {

    private final JSONObject json;

    public JsonKeyIterable(final JSONObject json) {
        this.json = json;
    }

    @Override
    public final Iterator<String> iterator() {
        return json.keys();
    }
}
