/*
 * Contract for a named, numbered alert group that holds its own alerts and can take child groups.
 */
package app.alerts.settings;

import java.io.Serializable;
import java.util.List;

public interface AlertCategory extends Serializable {
    void setName(CharSequence name);

    void setId(int id);

    int getId();

    void addChild(AlertCategory category);

    CharSequence getName();

    List<AlertSettings> getAlerts();
}
