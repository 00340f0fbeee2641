/*
 * Builds the rows of the alert settings list, each with the alert's description and up to three
 * delivery buttons for email, SMS and push. getView wraps the row in a new AlertRowHolder, which
 * hides every icon and spinner, then bindDeliveryButton wires each click while the adapter picks
 * icon images, accessibility text and spinner state from the alert's channel flags. The activity
 * serves both as the holder's toggle listener and as the receiver of the alerts the click handlers
 * change. The description is built as HTML, with the user's value coloured in place of the %@
 * marker. setAlerts replaces the contents of the held list and refreshes the view.
 */
package app.list.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.firstunited.R;

import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.crash.CrashReporter;
import app.core.util.format.MoneyParser;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlertListAdapter extends BaseAdapter implements Serializable {

    public Context context;
    public List<AlertSettings> alerts;
    /**
     * Adapter-wide switches per channel: when one is false, that button gets no click listener,
     * stays hidden as the holder left it, and gets an empty content description.
     */
    public boolean emailEnabled;
    public boolean smsEnabled;
    public boolean pushEnabled;
    /**
     * Passed to every holder; assigning it to toggleListener in getView compiles only because this
     * activity type implements AlertRowHolder.AlertToggleListener.
     */
    public AlertsDisplayActivity activity;

    public AlertListAdapter(Context context, List<AlertSettings> alerts, boolean emailEnabled,
                            boolean smsEnabled, boolean pushEnabled,
                            AlertsDisplayActivity activity) {
        this.context = context;
        this.alerts = alerts;
        this.emailEnabled = emailEnabled;
        this.smsEnabled = smsEnabled;
        this.pushEnabled = pushEnabled;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        final AlertSettings alert = alerts.get(position);
        // Ids come from AlertSettings.hashCode, so alerts with the same hash share an id.
        return alert.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View alertRow = convertView;

        // A row is inflated only when none is passed in; with a null root the XML layout params of
        // the row's root are not applied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            alertRow = inflater.inflate(R.layout.alert_item, null);
        }

        final AlertSettings alert = alerts.get(position);
        // A new holder is made on every call instead of being kept as a view tag; its constructor
        // runs initRowView, which hides every icon, spinner and error view, so each bind starts
        // from the same state.
        AlertRowHolder holder = new AlertRowHolder(alert, alertRow, activity);
        holder.toggleListener = activity;

        boolean isEmailEnabled = emailEnabled;
        boolean isSmsEnabled = smsEnabled;
        boolean isPushEnabled = pushEnabled;

        if (holder.alert != null) {

            // Any of the three per-alert flags marks a pending channel change: errors are hidden
            // and the row spinner is shown. These are the flags the holder's click handlers set.
            if (holder.alert.emailEnabled || holder.alert.smsEnabled || holder.alert.pushEnabled) {
                holder.errorIcon.setVisibility(View.GONE);
                holder.errorText.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.VISIBLE);
            } else {
                holder.loadingProgress.setVisibility(View.GONE);
            }

            // Click handlers receive this object built from the listed alert rather than the
            // listed alert itself; they mark it and hand it to the activity.
            final AlertSettings alertForClicks = new AlertSettings(holder.alert);

            // bindDeliveryButton decides the click behaviour; the icon steps below only change
            // what the button looks like.
            holder.bindDeliveryButton(
                holder.alert,
                holder.emailIcon,
                NotificationChannel2.EMAIL,
                isEmailEnabled,
                v -> holder.onEmailClicked(alertForClicks, v));

            String descriptionEmail = "";
            // Example: a read-only email channel gets the locked image whatever its enabled state;
            // otherwise an enabled channel gets the enabled image and a disabled one the disabled
            // image, each with matching accessibility text.
            if (isEmailEnabled) {
                if (holder.alert.isChannelReadOnly(NotificationChannel2.EMAIL)) {
                    holder.lockedIconHelper.loadImage(holder.emailIcon, R.string.alias_alerts_email_deliverybutton_locked_img);
                    descriptionEmail = ResourceResolver.instance.getTextValue(R.string.alias_alerts_email_locked_accessibility_txt);
                } else {
                    if (holder.alert.isChannelEnabled(NotificationChannel2.EMAIL)) {
                        holder.lockedIconHelper.loadImage(holder.emailIcon, R.string.alias_alerts_email_deliverybutton_enabled_img);
                        descriptionEmail = ResourceResolver.instance.getTextValue(R.string.alias_alerts_email_enabled_accessibility_txt);
                    } else {
                        holder.lockedIconHelper.loadImage(holder.emailIcon, R.string.alias_alerts_email_deliverybutton_disabled_img);
                        descriptionEmail = ResourceResolver.instance.getTextValue(R.string.alias_alerts_email_disabled_accessibility_txt);
                    }
                }

                holder.emailIcon.setVisibility(View.VISIBLE);

                // The email spinner follows the alert's smsEnabled flag, the flag onEmailClicked
                // sets; while it is set the spinner takes the icon's place.
                if (holder.alert.smsEnabled) {
                    holder.emailProgress.setVisibility(View.VISIBLE);
                    holder.emailIcon.setVisibility(View.GONE);
                } else {
                    holder.emailProgress.setVisibility(View.GONE);
                    holder.emailIcon.setVisibility(View.VISIBLE);
                }
            }

            // Set even when email is off, so a recycled button takes the empty string in place of
            // an old description.
            holder.emailIcon.setContentDescription(descriptionEmail);

            holder.bindDeliveryButton(
                holder.alert,
                holder.smsIcon,
                NotificationChannel2.SMS,
                isSmsEnabled,
                v -> holder.onSmsClicked(alertForClicks, v));
            String descriptionSms = "";
            if (isSmsEnabled) {
                if (holder.alert.isChannelReadOnly(NotificationChannel2.SMS)) {
                    ImageLoader imageLoader = new ImageLoader();
                    imageLoader.loadImage(holder.smsIcon,R.string.alias_alerts_sms_deliverybutton_locked_img);
                    descriptionSms = ResourceResolver.instance.getTextValue(R.string.alias_alerts_sms_locked_accessibility_txt);
                } else {
                    if (holder.alert.isChannelEnabled(NotificationChannel2.SMS)) {
                        ImageLoader imageLoader = new ImageLoader();
                        imageLoader.loadImage(holder.smsIcon,R.string.alias_alerts_sms_deliverybutton_enabled_img);
                        descriptionSms = ResourceResolver.instance.getTextValue(R.string.alias_alerts_sms_enabled_accessibility_txt);
                    } else {
                        ImageLoader imageLoader = new ImageLoader();
                        imageLoader.loadImage(holder.smsIcon,R.string.alias_alerts_sms_deliverybutton_disabled_img);
                        descriptionSms = ResourceResolver.instance.getTextValue(R.string.alias_alerts_sms_disabled_accessibility_txt);
                    }
                }

                holder.smsIcon.setVisibility(View.VISIBLE);

                // The SMS spinner follows pushEnabled, the flag onSmsClicked sets.
                if (holder.alert.pushEnabled) {
                    holder.smsProgress.setVisibility(View.VISIBLE);
                    holder.smsIcon.setVisibility(View.GONE);
                } else {
                    holder.smsProgress.setVisibility(View.GONE);
                    holder.smsIcon.setVisibility(View.VISIBLE);
                }

            }

            holder.smsIcon.setContentDescription(descriptionSms);

            holder.bindDeliveryButton(
                holder.alert,
                holder.pushIcon,
                NotificationChannel2.PUSH,
                isPushEnabled,
                v -> holder.onPushClicked(alertForClicks, v));

            String descriptionPush = "";
            if (isPushEnabled) {
                if (holder.alert.isChannelReadOnly(NotificationChannel2.PUSH)) {
                    holder.lockedIconHelper.loadImage(holder.pushIcon, R.string.alias_alerts_push_deliverybutton_locked_img);
                    descriptionPush = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_locked_accessibility_txt);
                } else {
                    if (holder.alert.isChannelEnabled(NotificationChannel2.PUSH)) {
                        holder.lockedIconHelper.loadImage(holder.pushIcon, R.string.alias_alerts_push_deliverybutton_enabled_img);
                        descriptionPush = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_enabled_accessibility_txt);
                    } else {
                        holder.lockedIconHelper.loadImage(holder.pushIcon, R.string.alias_alerts_push_deliverybutton_disabled_img);
                        descriptionPush = ResourceResolver.instance.getTextValue(R.string.alias_alerts_push_disabled_accessibility_txt);
                    }
                }

                holder.pushIcon.setVisibility(View.VISIBLE);

                // The push spinner follows emailEnabled, the flag onPushClicked sets.
                if (holder.alert.emailEnabled) {
                    holder.pushProgress.setVisibility(View.VISIBLE);
                    holder.pushIcon.setVisibility(View.GONE);
                } else {
                    holder.pushProgress.setVisibility(View.GONE);
                    holder.pushIcon.setVisibility(View.VISIBLE);
                }
            }

            holder.pushIcon.setContentDescription(descriptionPush);

            // A non-null note is shown as an error with the saveerror image and the note text,
            // which overrides the hiding done for a pending change above.
            if (holder.alert.note != null) {
                holder.errorIcon.setVisibility(View.VISIBLE);
                holder.lockedIconHelper.loadImage(holder.errorIcon, R.string.alias_alerts_saveerror_img);

                holder.errorText.setVisibility(View.VISIBLE);
                holder.errorText.setText(holder.alert.note);
            }
        }

        String paramText = null;
        // Only the first allowed kind of user value is used, in this order: threshold, keyword,
        // time of day, integer threshold. If none is allowed, paramText stays null and the plain
        // alert text is shown.
        if (alert.allowThreshold) {
            // Format the threshold amount
            paramText = MoneyParser.formatMoney(alert.thresholdAmount);
        } else if (alert.allowKeyword) {
            // Just get the keyword
            paramText = alert.keyword;
        } else if (alert.allowTimeOfDay) {
            // The time of day is formatted with the shared AlertSettings.timeFormat and followed
            // by a space and the stored time zone.
            paramText = AlertSettings.timeFormat.format(alert.timeOfDay.getTime()) + " " + alert.timeZone;
        } else if (alert.allowIntegerThreshold) {
            // Just get the string version of the integer threshold
            paramText = String.valueOf(alert.integerThreshold);
        }

        if (paramText != null) {
            // First we need to substitute the user value between FONT color tags
            String formattedParam = wrapWithColor(paramText, String.valueOf(ResourceResolver.instance.getColor2(R.string.alias_alerts_uservalue_text_color_txt)));

            // Substitute the user value into an HTML string
            // Split the string into two to wrap the user params
            String[] alertSplit = alert.alertText.split("%@");

            // Example: "Balance below %@ today" splits into "Balance below " and " today", giving
            // part one, a space, the coloured value, then part two. For "Balance below %@"
            // String.split drops the trailing empty piece, so index 1 is missing and the catch
            // below takes over.
            String alertText1 = wrapWithColor(alertSplit[0], String.valueOf(ResourceResolver.instance.getColor2(R.string.alias_alerts_description1_text_color_txt)));
            String alertText2 = "";
            try {
                alertText2 = wrapWithColor(alertSplit[1], String.valueOf(ResourceResolver.instance.getColor2(R.string.alias_alerts_description1_text_color_txt)));
            } catch (Exception e) {
                //Show alert text before %@ followed by the paramText
                //crash reporter Exception populateDescriptionForAlert
                Map<String, String> customData = Collections.singletonMap("Exception populateDescriptionForAlert ", AlertListAdapter.class.getCanonicalName());
                // The failure is reported with the adapter's class name as custom data, and a
                // single space stands in for the missing second part so the description still
                // renders.
                CrashReporter.report(e, customData);
                alertText2 = " ";
            }

            // Html.fromHtml turns the font tags into coloured spans for the TextView.
            holder.description.setText(Html.fromHtml(alertText1 + " " + formattedParam + alertText2));
        } else {

            // Without a user value the alert text is shown unchanged, without HTML processing.
            holder.description.setText(alert.alertText);
        }

        return alertRow;
    }

    /**
     * Puts input inside a font tag carrying the given colour value, e.g. ("Hi", "255") gives <font
     * color=255>Hi</font>.
     */
    public final String wrapWithColor(String input, String color){
        return "<font color=" + color + ">" + input + "</font>";
    }

    public void setAlerts(List<AlertSettings> alerts){

        // Contents are replaced only when a non-null, different list arrives; this also keeps a
        // caller passing the adapter's own list from wiping it, since clear would empty the source
        // before addAll. The held list is changed in place, so it must support clear and addAll.
        if(alerts != null && this.alerts.equals(alerts) == false){
            this.alerts.clear();
            this.alerts.addAll(alerts);
        }

        // Runs in every case, null and equal lists included, so the ListView always redraws.
        notifyDataSetChanged();
    }

}
