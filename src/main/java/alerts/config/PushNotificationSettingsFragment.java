/*
 * Shows the push notification preference screen, loaded from XML. It replaces the first category's
 * title and the LED color list preference's title and dialog title with text from
 * ResourceResolver. onCreate also clears the background of the activity's content view.
 */
package alerts.config;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import app.navigation.LifecycleFragment;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;

/**
 * Preferences fragment for managing push notification alert settings.
 */
public class PushNotificationSettingsFragment
    extends LifecycleFragment {
    public static final String TAG = PushNotificationSettingsFragment.class.getCanonicalName();

    /**
     * Provides a list of preferences to display
     * 
     * @param bundle Unused
     * @param rootKey Unused
     */
    @Override
    public void onCreatePreferences( final Bundle bundle,
        final String rootKey )
    {
        // A null root key loads the whole hierarchy from the XML, and the rootKey argument is not
        // used.
        setPreferencesFromResource( R.xml.alerts_push_notifications_preferences, null );

        // first category of the preference screen
        final PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().getPreference( 0 );
        // The first preference on the screen must be a PreferenceCategory for the cast above to
        // succeed.
        category.setTitle( (CharSequence) ResourceResolver.instance.getTextValue( R.string.alias_alerts_push_ledcolor_pref_title_txt ) );

        // The LED color preference is looked up by the key string resource and must be a
        // ListPreference inside this category.
        final ListPreference pushLedColor = (ListPreference) category.findPreference(
           (CharSequence) getString( R.string.preference_key_push_notification_led_color ) );

        final String title = ResourceResolver.instance.getTextValue( R.string.alias_alerts_push_ledcolor_pref_dialog_title_txt );
        pushLedColor.setTitle((CharSequence)title);

        // The same resolved text serves as both the preference title and its dialog title.
        pushLedColor.setDialogTitle(title);
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Setting a null background removes any drawable behind the activity's content view.
        getActivity().findViewById( android.R.id.content ).setBackgroundDrawable( null );
    }
}
