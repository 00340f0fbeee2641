package app.core.ui.alerts.view;

import android.content.Context;

import alerts.config.DeliveryOptionStyle;
import app.alerts.settings.NotificationChannel2;
import app.core.widget.LabeledIconView;

/**
 * Button for one alert delivery channel: the channel's icon and label, full strength when the
 * channel is on and dimmed when it is off. A button that is not enabled takes no clicks.
 */
public class DeliveryOptionView extends LabeledIconView {

    public final NotificationChannel2 deliveryType;

    public DeliveryOptionView(Context context, NotificationChannel2 deliveryType, boolean enabled, boolean toggled) {
        super(context);
        this.deliveryType = deliveryType;
        DeliveryOptionStyle style = DeliveryOptionStyle.STYLES.get(deliveryType);
        setLabelText(style.label);
        setIconImage(toggled ? style.enabledIcon : style.disabledIcon);
        setSelected(toggled);
        setEnabled(enabled);
        setClickable(enabled);
        setContentDescription(style.label);
    }

    public NotificationChannel2 getDeliveryType() {
        return deliveryType;
    }
}
