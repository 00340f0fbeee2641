/*
 * Holds the views of one alert row and handles taps on its delivery buttons. The constructor
 * stores the alert and activity and runs initRowView, which finds every view and hides icons,
 * spinners and error views; AlertListAdapter then sets toggleListener and calls bindDeliveryButton
 * for each channel. A normal tap on an editable channel goes to onEmailClicked, onSmsClicked or
 * onPushClicked, which show that channel's spinner, flip the channel on the alert they are given
 * and pass it to the activity. toggleListener has to be set before a zero-threshold tap, because
 * the bound lambda reads it only when the tap happens.
 */
package app.list.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.firstunited.R;

import app.alerts.settings.AlertSettings;
import app.alerts.settings.NotificationChannel2;
import app.image.ImageLoader;
import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * View Holder pattern for alert row ListView
 * Adds view elements and click handlers
 */

@SuppressLint("Registered")
public class AlertRowHolder extends BaseActivity implements Serializable {
    public TextView description;
    public TextView errorText;
    public ImageView errorIcon;
    public ImageView emailIcon;
    public ImageView smsIcon;
    public ImageView pushIcon;
    public ProgressBar loadingProgress;
    public ProgressBar emailProgress;
    public ProgressBar smsProgress;
    public ProgressBar pushProgress;

    /**
     * One loader shared by the email, push and error images of this row.
     */
    public final ImageLoader lockedIconHelper = new ImageLoader();
    
    public AlertSettings alert;
    public AlertsDisplayActivity activity;
    public AlertToggleListener toggleListener;

    public AlertRowHolder(AlertSettings alert, View view, AlertsDisplayActivity activity) {
        this.alert = alert;
        this.activity = activity;

        initRowView(view);
    }

    /**
     * The enabled check reads the holder's alert while the change goes to clickedAlert, so the new
     * state is the opposite of what the row shows. Setting smsEnabled marks the email change as
     * pending, and getView shows the email spinner while that flag is set. trackEvent gets one of
     * two ids depending on the direction of the change.
     */
    public void onEmailClicked(AlertSettings clickedAlert, View view) {

        emailProgress.setVisibility(View.VISIBLE);
        emailIcon.setVisibility(View.GONE);
        clickedAlert.smsEnabled = true;

        if (alert.isChannelEnabled(NotificationChannel2.EMAIL)) {
            UiHelper.getInstanceOrDefault().trackEvent(2226);
            clickedAlert.setChannelEnabled(NotificationChannel2.EMAIL, false);
        } else {
            UiHelper.getInstanceOrDefault().trackEvent(2225);
            clickedAlert.setChannelEnabled(NotificationChannel2.EMAIL, true);
        }

        activity.showMarketingMessage(clickedAlert);
    }

    /**
     * Same steps as onEmailClicked for push; here emailEnabled is the pending marker that getView
     * reads for the push spinner.
     */
    public void onPushClicked(AlertSettings clickedAlert, View view) {

        pushProgress.setVisibility(View.VISIBLE);
        pushIcon.setVisibility(View.GONE);
        clickedAlert.emailEnabled = true;

        if (alert.isChannelEnabled(NotificationChannel2.PUSH)) {
            UiHelper.getInstanceOrDefault().trackEvent(2230);
            clickedAlert.setChannelEnabled(NotificationChannel2.PUSH, false);
        } else {
            UiHelper.getInstanceOrDefault().trackEvent(2229);
            clickedAlert.setChannelEnabled(NotificationChannel2.PUSH, true);
        }

        activity.showMarketingMessage(clickedAlert);
    }

    /**
     * Same steps for SMS, with pushEnabled as the pending marker for the SMS spinner.
     */
    public void onSmsClicked(AlertSettings clickedAlert, View view) {

        smsProgress.setVisibility(View.VISIBLE);
        smsIcon.setVisibility(View.GONE);
        clickedAlert.pushEnabled = true;

        if (alert.isChannelEnabled(NotificationChannel2.SMS)) {
            UiHelper.getInstanceOrDefault().trackEvent(2228);
            clickedAlert.setChannelEnabled(NotificationChannel2.SMS, false);
        } else {
            UiHelper.getInstanceOrDefault().trackEvent(2227);
            clickedAlert.setChannelEnabled(NotificationChannel2.SMS, true);
        }

        activity.showMarketingMessage(clickedAlert);
    }


    /**
     * Handle initial view state
     *
     * @param view Alert list item view
     */

    public void initRowView(View view) {

        loadingProgress = view.findViewById(R.id.progressBar0);
        errorIcon = view.findViewById(R.id.alerts_error_img);
        description = view.findViewById(R.id.alert_description_txt);
        errorText = view.findViewById(R.id.alert_error_txt);
        emailProgress = view.findViewById(R.id.progressBar1);
        emailIcon = view.findViewById(R.id.alert_method1);
        emailIcon.requestFocus();
        smsProgress = view.findViewById(R.id.progressBar2);
        smsIcon = view.findViewById(R.id.alert_method2);
        smsIcon.requestFocus();
        pushProgress = view.findViewById(R.id.progressBar3);
        pushIcon = view.findViewById(R.id.alert_method3);
        pushIcon.requestFocus();

        ResourceResolver resource = ResourceResolver.instance;
        description.setTextColor(resource.getColor2(R.string.alias_io_form_label_text_color_txt));

        // Everything starts hidden, and getView then shows only what the alert and the adapter's
        // channel switches allow, so a reused row view carries nothing over.
        errorIcon.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        emailIcon.setVisibility(View.GONE);
        smsIcon.setVisibility(View.GONE);
        pushIcon.setVisibility(View.GONE);

        loadingProgress.setVisibility(View.GONE);
        emailProgress.setVisibility(View.GONE);
        smsProgress.setVisibility(View.GONE);
        pushProgress.setVisibility(View.GONE);
    }

    public final void bindDeliveryButton(
        final AlertSettings alert,
        View button,
        final NotificationChannel2 channel,
        boolean enabled,
        View.OnClickListener onClick)
    {
        // Checked in order: a channel switched off at adapter level gets a null listener, which
        // also clears any listener left on a recycled button; a read-only channel shows a short
        // Snackbar with the locked message; a threshold alert whose amount compares equal to zero
        // (so 0.00 counts) with the channel off calls toggleListener.onToggle; anything else uses
        // onClick. Example: allowThreshold true, amount 0.00, email off and editable gives
        // onToggle(alert, EMAIL).
        button.setOnClickListener(
            !enabled ? null :
            // A read-only channel only shows the locked message.
            alert.channelReadOnly.get(channel) ?
                v -> Snackbar
                    .make(
                        v,
                        ResourceResolver
                            .instance
                            .getTextValue(R.string.alias_alerts_delivery_type_locked_message_txt),
                        Snackbar.LENGTH_SHORT)
                    .show() :
            // Zero threshold with the channel off goes to the toggle listener.
            alert.allowThreshold &&
            alert.thresholdAmount.compareTo(BigDecimal.ZERO) == 0 &&
            !alert.channelEnabled.get(channel) ?
                v -> toggleListener.onToggle(alert, channel) :
            onClick);
    }

    public interface AlertToggleListener {
        /**
         * Called when an enabled, editable delivery channel is tapped on a threshold alert
         * whose amount is zero while that channel is switched off.
         *
         * @param alert The alert whose row was tapped
         * @param channel The tapped delivery channel
         */
        void onToggle(AlertSettings alert, NotificationChannel2 channel);
    }
}
