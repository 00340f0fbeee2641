/*
 * A named, selectable option whose string form is just its name.
 */
package e.f.f.j.transfers;

import java.io.Serializable;

public class Category implements Serializable {
    public String name;
    public boolean selected;

    @Override
    public String toString() {
        return name;
    }
}
