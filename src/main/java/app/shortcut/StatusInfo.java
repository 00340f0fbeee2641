/*
 * Serializable holder for a title, a subtitle, and selected and visible flags.
 */
package app.shortcut;

import java.io.Serializable;

public class StatusInfo implements Serializable {
    public String title;
    public String subtitle;
    public boolean selected;
    public boolean visible;


}
