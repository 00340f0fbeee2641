/*
 * Alert category that stores its ID and name for the AlertCategory accessors, plus a sortOrder
 * field that none of its methods read or set.
 */
package app.alerts.settings;

public class ValueAlertCategory extends BaseAlertCategory {
    public int id;
    public CharSequence name;
    public int sortOrder;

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
