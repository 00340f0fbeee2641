/*
 * Describes a shortcut by name. Its enabled flag and description are resolved from resources, and
 * its target string is copied into three more fields.
 */
package app.shortcut;

import app.resources.ResourceResolver;

/**
 * A container for the specification of a shortcut.
 *
 */
public class ShortcutSpec {

    public String name;
    /** The same as {@link #name}: the start screen key. */
    public String key;
    public boolean enabled;
    public String description;
    public String target;
    /** The target under the names callers read. */
    public String request, alias, fragmentName;
    public int usageCount;

    public ShortcutSpec(String name, int enabledRes, int descriptionRes, String target) {
        this.name          = name;
        // Resolved once here; the other constructor takes the flag directly.
        this.enabled    = ResourceResolver.instance.getBoolean(enabledRes);
        this.description   = ResourceResolver.instance.getString(descriptionRes);
        this.target = target;
        // These copy the reference once, so assigning target later does not change them.
        this.request = this.alias = this.fragmentName = target;
        this.key = name;
        this.usageCount       = 0;
    }

    public ShortcutSpec(String name, boolean enabled, int descriptionRes, String target) {
        this.name          = name;
        this.enabled    = enabled;
        this.description   = ResourceResolver.instance.getString(descriptionRes);
        this.target = target;
        this.request = this.alias = this.fragmentName = target;
        this.key = name;
        this.usageCount       = 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ShortcutSpec) {
            ShortcutSpec spec = (ShortcutSpec) obj;
            // Specs are equal when their names match, and hashCode also uses only the name, so
            // sets and maps treat specs with the same name as one.
            result = spec.name.equals(name);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
