/*
 * Alert category that keeps its ID and name in public fields read and written by the accessors,
 * plus a description field that none of its methods touch.
 */
package app.alerts.settings;

public class DescribedAlertCategory extends BaseAlertCategory {
    public int id;
    public CharSequence name;
    @SuppressWarnings("unused")
    public CharSequence description;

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
