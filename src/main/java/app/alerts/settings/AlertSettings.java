/*
 * Holds one alert's settings: per-channel enabled and read-only flags, an optional keyword, money
 * and integer thresholds, and a time of day with its zone. The copy constructor gives the copy its
 * own channel maps and its own Calendar, so editing those in the copy leaves the source unchanged;
 * fields such as note, selected and changed are left at their defaults in the copy. equals and
 * hashCode look only at the alert ID, enabled channels, keyword, money threshold and time of day.
 */
package app.alerts.settings;

import android.text.format.DateFormat;

import app.ui.util.UiHelper;
import app.idling.AppContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

public class AlertSettings implements Serializable {
    /**
     * Time format that follows the device's 12- or 24-hour setting, built once when the class
     * loads.
     */
    public static final java.text.DateFormat timeFormat;

    public final Map<NotificationChannel2, Boolean> channelEnabled;
    public final Map<NotificationChannel2, Boolean> channelReadOnly;

    public Calendar timeOfDay;

    public String timeZone;

    public BigDecimal thresholdAmount;
    public BigInteger integerThreshold;
    public String keyword;
    public String displayName;
    public String accountNumber;
    public String alertText;
    public String note;
    public int alertId;
    public boolean allowTimeOfDay;
    public boolean allowThreshold;
    public boolean allowIntegerThreshold;
    public boolean allowKeyword;
    public boolean readOnly;
    public boolean selected;
    public boolean changed;
    public boolean visible;
    /** Set while a channel change is being sent, so its row shows progress. */
    public boolean emailEnabled, smsEnabled, pushEnabled;

    static {
        // The application instance must exist before its context is used
        if (AppContext.getInstance() == null) {
            // Without an application instance the class fails to load, and the error surfaces as
            // ExceptionInInitializerError.
            throw new NullPointerException();
        }
        timeFormat = DateFormat.getTimeFormat(AppContext.context);
    }

    public AlertSettings() {
        this.channelEnabled = new EnumMap<>(NotificationChannel2.class);
        this.channelReadOnly = new EnumMap<>(NotificationChannel2.class);
        // Starts at the current date and time in the UI locale; the parser later overwrites only
        // its hour and minute.
        this.timeOfDay = Calendar.getInstance(UiHelper.getLocale());
    }

    public AlertSettings(AlertSettings other) {
        this.timeZone = other.timeZone;
        // Cloned so the two objects never share one mutable Calendar.
        this.timeOfDay = (Calendar) other.timeOfDay.clone();
        this.thresholdAmount = other.thresholdAmount;
        this.integerThreshold = other.integerThreshold;
        this.keyword = other.keyword;

        this.allowTimeOfDay = other.allowTimeOfDay;
        this.allowThreshold = other.allowThreshold;
        this.allowIntegerThreshold = other.allowIntegerThreshold;
        this.allowKeyword = other.allowKeyword;
        this.alertText = other.alertText;

        this.channelEnabled = new EnumMap<>(other.channelEnabled);
        this.channelReadOnly = new EnumMap<>(other.channelReadOnly);

        this.displayName = other.displayName;
        this.accountNumber = other.accountNumber;
        this.alertId = other.alertId;
    }

    public void setChannelEnabled(NotificationChannel2 channel, boolean enabled) {
        channelEnabled.put(channel, enabled);
    }

    public boolean isChannelEnabled(NotificationChannel2 channel) {
        // The channel must have been set first: the map value is unboxed, so an absent entry
        // throws NullPointerException.
        return channelEnabled.get(channel);
    }

    public boolean isChannelReadOnly(NotificationChannel2 channel) {
        return channelReadOnly.get(channel);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals an AlertSettings.
        if (o == null || AlertSettings.class != o.getClass()) return false;

        AlertSettings alertSettings = (AlertSettings) o;
        return alertId == alertSettings.alertId &&
                channelEnabled.equals(alertSettings.channelEnabled) &&
                (keyword != null ? keyword.equals(alertSettings.keyword) : alertSettings.keyword == null) &&
                (thresholdAmount != null ? thresholdAmount.equals(alertSettings.thresholdAmount) : alertSettings.thresholdAmount == null) &&
                (timeOfDay != null ? timeOfDay.equals(alertSettings.timeOfDay) : alertSettings.timeOfDay == null);
    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals compares, using 31 as the multiplier and 0 for
        // null, so equal objects get equal hashes.
        int result = alertId;
        result = 31 * result + channelEnabled.hashCode();
        result = 31 * result + (keyword != null ? keyword.hashCode() : 0);
        result = 31 * result + (thresholdAmount != null ? thresholdAmount.hashCode() : 0);
        result = 31 * result + (timeOfDay != null ? timeOfDay.hashCode() : 0);
        return result;
    }
}
