/*
 * Final alert category that stores its ID and name in public fields behind the AlertCategory
 * setters and getters.
 */
package app.alerts.settings;

public final class PlainAlertCategory extends BaseAlertCategory {
    public int id;
    public CharSequence name;

    @Override
    public void setName(CharSequence name) {
        this.name = name;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public CharSequence getName() {
        return name;
    }
}
