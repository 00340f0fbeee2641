/*
 * Shared storage for alert categories: mutable lists of alerts and of child categories, handed out
 * directly and never copied. toString returns the name, so getName must not return null.
 */
package app.alerts.settings;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlertCategory implements AlertCategory {
    public final List<AlertSettings> alerts = new ArrayList<>();
    public final List<AlertCategory> children = new ArrayList<>();

    @Override
    public void addChild(AlertCategory child) {
        children.add(child);
    }

    @Override
    public final List<AlertSettings> getAlerts() {
        return alerts;
    }

    @Override
    public String toString() {
        return getName().toString();
    }
}
