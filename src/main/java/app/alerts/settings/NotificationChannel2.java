/*
 * Delivery channels for alerts, used as EnumMap keys for each alert's channel flags.
 */
package app.alerts.settings;

public enum NotificationChannel2 {
    EMAIL, SMS, PUSH
}
