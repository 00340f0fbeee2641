/*
 * Maps code strings to entries that keep only the message text. addError replaces any entry
 * already stored under the same key, and the title and msgId are not stored.
 */
package app.deposit.cache;

import java.util.HashMap;

public class ErrorRegistry {
    public HashMap<String, ErrorEntry> entries;

    public ErrorRegistry() {
        entries = new HashMap<>(20);
    }

    public class ErrorEntry {
        public String message;

        public ErrorEntry(String title,  String message, int msgId) {
            this.message = message;
        }
    }

    public void addError(String key, String title, String message, int msgId) {
        entries.put(key, new ErrorEntry( title, message, msgId));
    }

}
