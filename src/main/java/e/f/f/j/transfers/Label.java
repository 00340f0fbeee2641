/*
 * A code and description pair whose string form is the description.
 */
package e.f.f.j.transfers;

import java.io.Serializable;

public class Label implements Serializable {
    public String code;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
