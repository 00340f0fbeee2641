/*
 * Builds, once at class load, an unmodifiable table that maps every AlertType to a display label,
 * a screen title and a set of enabled delivery channels, all read from ResourceResolver.instance.
 * A switch picks each type's resource ids, and deliveryTypesFor turns three boolean resource flags
 * into a channel set. The static helpers then query that table. forType looks up one entry,
 * allDeliveryTypes takes the union of channels across types, and typesWithDeliveryOptions keeps
 * the types with at least one channel. Resources are read only during class initialization, so
 * values changed later are not picked up.
 */
package alerts.config;

import app.alerts.settings.AlertType;
import app.alerts.settings.NotificationChannel2;
import app.resources.ResourceResolver;
import app.core.util.errors.UnknownCategoryException;
import com.dortevik.firstunited.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Descriptions and supported delivery options
 * for each alert type
 */
public class AlertTypeInfo
{
    /**
     * Holds an entry for every AlertType constant. Iteration follows enum declaration order
     * because the backing map is an EnumMap.
     */
    public static final Map<AlertType, AlertTypeInfo> INFOS;

    /**
     * When built by the static initializer this is the unmodifiable set from deliveryTypesFor; the
     * public constructor stores whatever set it is given.
     */
    public final Set<NotificationChannel2> deliveryTypes;
    public final CharSequence label;
    public final CharSequence screenTitle;

    static
    {

        final EnumMap<AlertType, AlertTypeInfo> infos = new EnumMap<AlertType, AlertTypeInfo>(AlertType.class);
        final ResourceResolver resources = ResourceResolver.instance;

        // Each constant must match a case. An unmatched one throws UnknownCategoryException inside
        // the static initializer, so the class fails to initialize and no table is available.
        for( AlertType type : AlertType.values() )
        {
            final int labelResId;
            final int screenTitleResId;
            final int emailKey;
            final int smsKey;
            final int pushKey;

            switch (type)
            {
                case ACCOUNT:
                    labelResId = R.string.alias_alerts_typelabel_accounts;
                    screenTitleResId = R.string.alias_alerts_account_screen_title_txt;
                    emailKey =  R.string.alias_alerts_account_is_email_enabled_bol;
                    smsKey = R.string.alias_alerts_account_is_sms_enabled_bol;
                    pushKey = R.string.alias_alerts_account_is_push_enabled_bol;
                    break;
                case BILLPAY:
                    labelResId = R.string.alias_alerts_typelabel_billpay;
                    screenTitleResId = R.string.alias_alerts_billpay_screen_title_txt;
                    emailKey =  R.string.alias_alerts_billpay_is_email_enabled_bol;
                    smsKey = R.string.alias_alerts_billpay_is_sms_enabled_bol;
                    pushKey = R.string.alias_alerts_billpay_is_push_enabled_bol;
                    break;
                case CARD:
                    labelResId = R.string.alias_alerts_typelabel_cards;
                    screenTitleResId = R.string.alias_alerts_cards_screen_title_txt;
                    emailKey =  R.string.alias_alerts_cards_is_email_enabled_bol;
                    smsKey = R.string.alias_alerts_cards_is_sms_enabled_bol;
                    pushKey = R.string.alias_alerts_cards_is_push_notification_alerts_enabled;
                    break;
                case SECURITY:
                    labelResId = R.string.alias_alerts_typelabel_security;
                    screenTitleResId = R.string.alias_alerts_security_screen_title_txt;
                    emailKey =  R.string.alias_alerts_security_is_email_enabled_bol;
                    smsKey = R.string.alias_alerts_security_is_sms_enabled_bol;
                    pushKey = R.string.alias_alerts_security_is_push_enabled_bol;
                    break;
                default:
                    throw new UnknownCategoryException(type);
            }

            // The set holds only the channels whose flag resolves to true for this type.
            final Set<NotificationChannel2> deliveryTypes = deliveryTypesFor(resources, emailKey, smsKey, pushKey);

            infos.put(type, new AlertTypeInfo(
               resources.getTextValue(labelResId),
               resources.getTextValue(screenTitleResId),
               deliveryTypes));
        }

        // The table is wrapped before publishing, so callers cannot add or replace entries.
        INFOS = Collections.unmodifiableMap(infos);
    }

    public AlertTypeInfo(final CharSequence label,
        final CharSequence screenTitle,
        final Set<NotificationChannel2> deliveryTypes)
    {
        this.deliveryTypes = deliveryTypes;
        this.label = label;
        this.screenTitle = screenTitle;
    }

    public static AlertTypeInfo forType(final AlertType type)
    {
        // Every AlertType has an entry, so this returns null only for a null type.
        return INFOS.get(type);
    }

    /**
     * Gets a set of all delivery types used in all alerts
     *
     * @return set of all delivery types
     */
    public static Set<NotificationChannel2> allDeliveryTypes()
    {
        // Returns a new, modifiable EnumSet on each call. It iterates in NotificationChannel2
        // declaration order, which fixes the order of the buttons AlertsFragment builds from it.
        final Set<NotificationChannel2> all = EnumSet.noneOf(NotificationChannel2.class);

        for (AlertTypeInfo info : INFOS.values())
        {
            // Takes the union across types. For example, ACCOUNT with {EMAIL} and CARD with {SMS,
            // PUSH} give {EMAIL, SMS, PUSH}.
            all.addAll(info.deliveryTypes);
        }

        return all;
    }

    public static Set<NotificationChannel2> deliveryTypesFor(
            ResourceResolver about, int emailKey, int smsKey, int pushKey)
    {
        final Set<NotificationChannel2> deliveryTypes = EnumSet.noneOf(NotificationChannel2.class);

        // A flag that is missing counts as false, so a channel is offered only when its resource
        // explicitly resolves to true. For example, email true, sms missing and push false gives
        // {EMAIL}.
        if ( about.getBooleanOr( emailKey, false ) )
        {
            deliveryTypes.add(NotificationChannel2.EMAIL);
        }

        if ( about.getBooleanOr( smsKey, false ) )
        {
            deliveryTypes.add(NotificationChannel2.SMS);
        }
        if ( about.getBooleanOr( pushKey, false ) )
        {
            deliveryTypes.add(NotificationChannel2.PUSH);
        }
        // Callers get a read-only view and cannot change a type's channels.
        return Collections.unmodifiableSet(deliveryTypes);
    }

    /**
     * Find the alerts settings which have delivery options enabled
     * 
     * @return set of all alert types with deliveries enabled
     */
    public static Set<AlertType> typesWithDeliveryOptions()
    {
        Set<AlertType> set = EnumSet.noneOf(AlertType.class);

        for (Map.Entry<AlertType, AlertTypeInfo> entry : INFOS.entrySet())
        {
            // Types whose three flags all resolve to false are left out. Returns a new set on each
            // call.
            if (!entry.getValue().deliveryTypes.isEmpty())
            {
                set.add(entry.getKey());
            } 
        }

        return set;
    }

    /**
     * Check if a feature supports a given delivery type
     *
     * @param deliveryType A delivery type
     * @return If the delivery type is supported
     */
    public boolean supportsDelivery( final NotificationChannel2 deliveryType ) {
        // Checks only whether this type supports the channel, not whether the user has set the
        // channel up.
        return deliveryTypes.contains(deliveryType);
    }
}
