/*
 * Builds, once at class load, an unmodifiable map from every NotificationChannel2 to a label and a
 * pair of icons, all read from ResourceResolver.instance. The disabled icon is an independent copy
 * of the enabled one at half its alpha, so dimming it does not change the enabled icon. Callers
 * look up a channel's style in STYLES.
 */
package alerts.config;

import android.graphics.drawable.Drawable;

import app.alerts.settings.NotificationChannel2;
import app.resources.ResourceResolver;
import app.core.util.errors.UnknownCategoryException;
import com.dortevik.firstunited.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Delivery option images and text
 */
public class DeliveryOptionStyle
{
    /**
     * Styles for the various delivery methods
     */
    public static final Map<NotificationChannel2, DeliveryOptionStyle> STYLES;

    /**
     * The three fields are set once by the constructor, and the instances built here are shared by
     * every lookup in STYLES.
     */
    public final CharSequence label;
    public final Drawable     enabledIcon;
    public final Drawable     disabledIcon;

    static
    {
        final EnumMap<NotificationChannel2, DeliveryOptionStyle> styles = new EnumMap<NotificationChannel2, DeliveryOptionStyle>(NotificationChannel2.class);
        final ResourceResolver resources = ResourceResolver.instance;

        for( NotificationChannel2 channel : NotificationChannel2.values () ) {

            final int labelResId;
            final int enabledImgId;

            switch( channel ) {
                case PUSH:
                    labelResId = R.string.alias_alerts_configure_push_label_txt;
                    enabledImgId = R.string.alias_alerts_configure_push_button_enabled_img;
                    break;
                case SMS:
                    labelResId = R.string.alias_alerts_configure_sms_label_txt;
                    enabledImgId = R.string.alias_alerts_configure_sms_button_enabled_img;
                    break;
                case EMAIL:
                    labelResId = R.string.alias_alerts_configure_email_label_txt;
                    enabledImgId = R.string.alias_alerts_configure_email_button_enabled_img;
                    break;
                default:
                    // A channel without a case throws UnknownCategoryException inside the static
                    // initializer, so the class cannot initialize.
                    throw new UnknownCategoryException(channel);
            }

            final Drawable enabledIcon = resources.getDrawable2(enabledImgId);
            // newDrawable creates a second instance from the shared state, and mutate gives that
            // instance its own state. Without mutate, the alpha change below could also dim the
            // enabled icon and other drawables loaded from the same resource.
            final Drawable disabledIcon = enabledIcon.getConstantState().newDrawable().mutate();

            // Integer halving, so a full alpha of 255 becomes 127.
            disabledIcon.setAlpha(enabledIcon.getAlpha() / 2);

            styles.put(channel, new DeliveryOptionStyle(
               resources.getTextValue(labelResId),
               enabledIcon,
               disabledIcon));
        }

        STYLES = Collections.unmodifiableMap(styles);
    }

    public DeliveryOptionStyle(final CharSequence label,
        final Drawable enabledIcon,
        final Drawable disabledIcon)
    {
        this.label = label;
        this.enabledIcon = enabledIcon;
        this.disabledIcon = disabledIcon;
    }
}
