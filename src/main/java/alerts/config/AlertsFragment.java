/*
 * Shows the main alerts screen, which has a row of delivery-channel buttons and a list of alert
 * types. onCreate creates an empty ContactInfo and the adapter and retains the instance.
 * onCreateView builds the views and requests contact info when neither email nor label is known,
 * and onCallStartedExtras replaces config when call 1 succeeds, then rebuilds the buttons. Tapping
 * an alert type opens its display activity with the type, config and per-channel enabled flags.
 * Tapping a channel button opens that channel's configuration activity for a result under request
 * code 104, after which onActivityResult may request contact info again and rebuilds the buttons.
 * config is shared by all these paths and must be non-null before onCreateView runs.
 */
package alerts.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.app.alerts.activity.ConfigureEmailActivity;
import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.app.alerts.activity.ConfigureSmsActivity;
import app.alerts.settings.AlertType;
import app.alerts.settings.ContactInfo;
import app.alerts.settings.NotificationChannel2;
import app.core.util.errors.UnknownCategoryException;
import app.list.adapters.AlertTypeAdapter;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.requests.AlertsContactInfoRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.core.ui.alerts.view.DeliveryOptionView;
import com.dortevik.firstunited.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * The Alerts Configuration fragment subclass.
 * Displays the main list of alerts.
 */

public class AlertsFragment
    extends BaseFragment {
    public static final String TAG = AlertsFragment.class.getCanonicalName();

    // Adapter used to display alerts list
    public AlertTypeAdapter   adapter;
    // Current user's alert and delivery configuration settings
    public ContactInfo config;
    // Values to be passed to nested intents
    public String primaryValue;
    /**
     * primaryValue and secondaryValue are rewritten on each delivery button tap, just before they
     * are copied into the extras. They therefore hold only the most recently tapped channel's
     * values.
     */
    public String secondaryValue;
    // Outer layout for the delivery option icons
    public LinearLayout deliveryOptionsLayout;

    /**
     * Builds the delivery options and the list of alert types.
     */
    @Override
    public View onCreateView( final LayoutInflater inflater,
                    final ViewGroup container,
                    final Bundle savedInstanceState ) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.alerts_fragment,container,false);
        final ResourceResolver resources = ResourceResolver.instance;

        // Top level screen title
        UiHelper.setupSimpleActionBar((BaseActivity) getActivity(),
                (CharSequence) resources.getTextValue(R.string.alias_alerts_main_screen_title_txt));

        // Delivery option popup box
        final ViewGroup deliveryOptions = rootView.findViewById(R.id.alerts_delivery_options_group);
        // The same background color resource is used again for the button container below, so the
        // group and its buttons area match.
        deliveryOptions.setBackgroundColor(resources.getColor2(R.string.alias_alerts_mainscreen_delivery_options_group_background_color_txt));

        // Delivery option title and description
        final TextView deliveryOptionsLabel = deliveryOptions.findViewById(R.id.alerts_delivery_options_label);
        deliveryOptionsLabel.setText(resources.getTextValue(R.string.alias_alerts_delivery_options_configuration_label_txt));
        deliveryOptionsLabel.setTextColor(resources.getColor2(R.string.alias_alerts_mainscreen_delivery_options_label_text_color_txt).intValue());

        final TextView deliveryOptionsInstructions = deliveryOptions.findViewById(R.id.alerts_delivery_options_instructions);
        deliveryOptionsInstructions.setText(resources.getTextValue(R.string.alias_alerts_delivery_options_instructions_label_txt));
        deliveryOptionsInstructions.setTextColor(resources.getColor2(R.string.alias_alerts_mainscreen_delivery_options_label_text_color_txt).intValue());

        // Delivery options button container
        deliveryOptionsLayout = deliveryOptions.findViewById(R.id.alerts_delivery_options);
        deliveryOptionsLayout.setBackgroundColor(resources.getColor2(R.string.alias_alerts_mainscreen_delivery_options_group_background_color_txt));
        // The layout is kept in a field because onActivityResult and onCallStartedExtras rebuild
        // the buttons into it later. The first build uses the config from onCreate, which may not
        // hold fetched data yet.
        populateDeliveryOptions(deliveryOptionsLayout);

        // Configurable Alerts Label
        final TextView configurableAlertsLabel = rootView.findViewById(R.id.configure_alerts_list_label);
        configurableAlertsLabel.setText(resources.getTextValue(R.string.alias_alerts_types_list_label_txt));
        configurableAlertsLabel.setTextColor(resources.getColor2(R.string.alias_alerts_mainscreen_configure_alerts_label_text_color_txt).intValue());

        // Configurable alert list
        final ListView alertTypes = rootView.findViewById(R.id.alerts_configure_alerts_list);
        alertTypes.setDivider(new ColorDrawable(resources.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        alertTypes.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        // The adapter comes from onCreate. With a retained instance it survives view recreation,
        // so no new adapter is made per view.
        alertTypes.setAdapter(adapter);
        alertTypes.requestFocus();
        alertTypes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id)
            {

                // The adapter's items must be AlertType values for this cast to succeed.
                final AlertType type = (AlertType) parent.getItemAtPosition(position);

                // Log click event
                final int clickEvent;
                final Class<?> destination;

                // Only SECURITY goes to AlertsDisplayActivity; the other three types go to
                // AlertGroupsDisplayActivity. Each type also selects its own event id to log.
                switch (type) {
                    case ACCOUNT:
                        destination = AlertGroupsDisplayActivity.class;
                        clickEvent = 2232;
                        break;
                    case BILLPAY:
                        destination = AlertGroupsDisplayActivity.class;
                        clickEvent = 2233;
                        break;
                    case SECURITY:
                        destination = AlertsDisplayActivity.class;
                        clickEvent = 2231;
                        break;
                    case CARD:
                        destination = AlertGroupsDisplayActivity.class;
                        clickEvent = 2266;
                        break;
                    default:
                        throw new UnknownCategoryException(type);
                }

                UiHelper.getLogSink().logEvent(clickEvent);

                // details is never null because AlertTypeInfo has an entry for every type. Each
                // channel flag sent below needs both the user's state in config (hasContact for
                // email, isRestricted for SMS, locked for push) and support by this type. For
                // example, a type without EMAIL gets false for email even when hasContact is true.
                final AlertTypeInfo details = AlertTypeInfo.forType( type );

                // App nav
                startActivity(new Intent(getActivity(), destination)
                        .putExtra("com.dortevik.extra.ALERT_TYPE", type)
                        .putExtra("com.dortevik.extra.ALERT_CONFIG", config)
                        .putExtra("com.dortevik.extra.IS_EMAIL_ENABLED",
                                config.hasContact() && details.supportsDelivery(NotificationChannel2.EMAIL))
                        .putExtra("com.dortevik.extra.IS_SMS_ENABLED",
                                config.isRestricted() && details.supportsDelivery(NotificationChannel2.SMS))
                        .putExtra("com.dortevik.extra.IS_PUSH_ENABLED",
                                config.locked && details.supportsDelivery(NotificationChannel2.PUSH)));
            }
        });

        // The fetch is skipped when config already holds an email or a label, as happens when the
        // retained fragment rebuilds its view after data arrived.
        if (config.email == null && config.label == null)
        {
            // webservice call to retrieve SAMI delivery method settings
            getCallManager().executeCall(false, new AlertsContactInfoRequest(), false);
        }

        return rootView;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Only request code 104, the code used by the delivery option buttons, is handled here.
        // Any other code goes to super, and a non-OK result for 104 does nothing.
        if ( requestCode != 104 ) {
            super.onActivityResult( requestCode, resultCode, data );
        } else if ( resultCode == Activity.RESULT_OK ) {
            // reload the contact information if requested, then refresh the options
            if ( data.getBooleanExtra( "com.dortevik.extra.LOAD_FROM_SAMI", true ) ) {
                // Reached when the result either lacks the LOAD_FROM_SAMI extra or sets it true,
                // because the default is true. Only an explicit false skips the reload.
                getCallManager().executeCall(false, new AlertsContactInfoRequest(), false);
            }
            // The buttons are rebuilt right away from the current config. If a reload was started,
            // its success callback rebuilds them again with the new data.
            populateDeliveryOptions(deliveryOptionsLayout);
        }
    }

    /**
     * Create new delivery option button
     * 
     * @param deliveryType Delivery option (sms, email, push)
     * @param enabled If the delivery option is clickable
     * @param toggled If the delivery option is selected
     * @return DeliveryOptionView
     */
    public final DeliveryOptionView createDeliveryOption( NotificationChannel2 deliveryType,
                                                     boolean enabled,
                                                     boolean toggled ) {
        // enabled and toggled only go to the view's constructor; the click handler below reads
        // only config and the view's channel.
        final DeliveryOptionView option = new DeliveryOptionView(getActivity(), deliveryType, enabled, toggled);
        option.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The channel is read back from the clicked view, which was created with
                // deliveryType.
                final NotificationChannel2 deliveryType = ((DeliveryOptionView) view).getDeliveryType();
                final Bundle params = new Bundle();
                final Class<?> intentClass;

                switch( deliveryType ) {
                    case EMAIL:
                        intentClass = ConfigureEmailActivity.class;
                        primaryValue = config.email;
                        secondaryValue = config.phone;
                        break;
                    case SMS:
                        intentClass = ConfigureSmsActivity.class;
                        primaryValue = config.label;
                        secondaryValue = config.code;
                        // Only SMS adds the two activation flags. Email passes email and phone as
                        // its values, and SMS passes label and code.
                        params.putBoolean( ConfigureSmsActivity.PRIMARY_ACTIVATED_KEY, config.verified );
                        params.putBoolean( ConfigureSmsActivity.SECONDARY_ACTIVATED_KEY, config.optedOut );
                        break;
                    case PUSH:
                        intentClass = ConfigurePushActivity.class;
                        // Push has no contact values, so the two string extras below are stored as
                        // null.
                        primaryValue = null;
                        secondaryValue = null;
                        break;
                    default:
                        throw new IllegalArgumentException( "cannot handle alert delivery type: " + deliveryType );
                }

                params.putString("com.dortevik.extra.DELIVERY_OPTION_PRIMARY_VALUE", primaryValue);
                params.putString("com.dortevik.extra.DELIVERY_OPTION_SECONDARY_VALUE", secondaryValue);
                params.putSerializable("com.dortevik.extra.DELIVERY_OPTION", option.getDeliveryType());
                // This is the inverse of config.locked, which onCallStartedExtras sets from the
                // cached push preference and the notification permission.
                params.putBoolean("com.dortevik.extra.SET_PUSH_ALERT_OFF", !config.locked);

                // Request code 104 routes the returned result to onActivityResult.
                startActivityForResult(new Intent(getActivity(), intentClass).putExtras(params),
                        104);
            }
        } );

        return option;
    }

    /**
     * These delivery option buttons are generated multiple times to
     * include all configured possibilities or to refresh the
     * information if the contact config information has changed
     * 
     * @param group_delivery_option_layout Layout to store delivery option buttons
     */
    public final void populateDeliveryOptions( final LinearLayout group_delivery_option_layout ) {
        // Old buttons are cleared first, so repeated calls replace the row instead of adding to
        // it.
        group_delivery_option_layout.removeAllViews();
        final Space firstSpace = new Space(getActivity());
        // A zero-size spacer with weight .25 is placed before the first button, and another
        // follows each button. With all three channels the children are spacer, button, spacer,
        // button, spacer, button, spacer.
        firstSpace.setLayoutParams(new LinearLayout.LayoutParams(0, 0, .25f));
        group_delivery_option_layout.addView(firstSpace);
        // Only channels that at least one alert type enables are shown, in enum declaration order.
        final Set< NotificationChannel2 > allDeliveryTypes = AlertTypeInfo.allDeliveryTypes();
        for ( final NotificationChannel2 deliveryType : allDeliveryTypes ) {
            final DeliveryOptionView deliveryOptionView;
            switch ( deliveryType ) {
                case PUSH:
                    // push is toggled by the cached push setting; its screen turns push back on (or asks for
                    // the notification permission), so it stays enabled
                    final DeliveryOptionView handledPush =
                            createDeliveryOption( NotificationChannel2.PUSH, true, config.locked );
                    deliveryOptionView = handledPush;
                    break;
                case SMS:
                    // Every button is created enabled. Only the toggled state depends on config:
                    // isRestricted for SMS, hasContact for email and locked for push.
                    final DeliveryOptionView handledText =
                            createDeliveryOption( NotificationChannel2.SMS, true, config.isRestricted() );
                    deliveryOptionView = handledText;
                    break;
                case EMAIL:
                    final DeliveryOptionView handledEmail =
                            createDeliveryOption( NotificationChannel2.EMAIL, true, config.hasContact() );
                    deliveryOptionView = handledEmail;
                    break;
                default:
                    throw new UnknownCategoryException( deliveryType );
            }
            // Inserting at the current child count appends, so the button follows the spacer just
            // added.
            group_delivery_option_layout.addView( deliveryOptionView, group_delivery_option_layout.getChildCount());

            deliveryOptionView.setFocusable( true );

            final Space cellSeperator = new Space(getActivity());
            cellSeperator.setLayoutParams(new LinearLayout.LayoutParams(0, 0, .25f));
            group_delivery_option_layout.addView(cellSeperator);
        }
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty ContactInfo so that onCreateView can read config before the contact
        // call returns.
        config = new ContactInfo();
        // A retained fragment keeps config and the adapter across configuration changes, and this
        // method is not called again for that instance.
        setRetainInstance(true);
        adapter = new AlertTypeAdapter(getActivity());

    }

    /**
     * Callback delivering the result of a webservice call.
     * @param callId The id of the call
     * @param statusCode The post parse status code of the call
     * @param extras The extras that were included
     */
    @Override
    public void onCallStartedExtras(int callId,
                                    int statusCode,
                                    Bundle extras) {
        // Only call id 1 is handled here; other ids are left to the superclass.
        super.onCallStartedExtras(callId, statusCode, extras);

        switch (callId) {
            case 1: {
                switch (statusCode) {
                    case 200: {

                        // Status 200 replaces config and rebuilds the buttons, and 201 shows a
                        // fatal error using the EXTRA_TEXT string. Any other status leaves config
                        // as it is.
                        final Context context = getActivity();
                        // push alerts are on only if not switched off in the
                        // preferences and notifications are enabled
                        final boolean cachedPushAlerts =
                                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean( "com.dortevik.extra.SET_PUSH_ALERT_OFF", false) &&
                                     NotificationManagerCompat.from( context ).areNotificationsEnabled();

                        // The server's push setting is replaced by the cached value. Push counts
                        // as on only if the stored SET_PUSH_ALERT_OFF preference is false or
                        // absent and notifications are enabled.
                        final ContactInfo newInfo = (ContactInfo)
                                extras .getSerializable("com.dortevik.intent.extra.alerts.DELIVERY_CONFIGURATION");
                        // for the purposes of the activity, cached push
                        // notification alerts settings override sami push settings
                        newInfo.locked = cachedPushAlerts;
                        // The whole object is swapped, so later clicks and rebuilds all read the
                        // new values.
                        config = newInfo;

                        populateDeliveryOptions(deliveryOptionsLayout);

                        break;
                    }
                    case 201:
                        final String error = extras.getString(Intent.EXTRA_TEXT);
                        showFatalError(error);
                        break;
                }

                break;
            }
        }
    }
}
