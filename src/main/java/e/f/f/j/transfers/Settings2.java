/*
 * A single serializable flag for whether a feature is enabled.
 */
package e.f.f.j.transfers;

import java.io.Serializable;

public class Settings2 implements Serializable {
    public boolean enabled;
}
