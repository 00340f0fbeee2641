package e.f.b.x.g;

import java.io.Serializable;

/**
 * The security code the user entered on a code entry page.
 */
public class EntryValue implements Serializable {
    public final String text;

    public EntryValue(String text) {
        this.text = text;
    }
}
