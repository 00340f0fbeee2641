/*
 * Builds an info screen with three buttons: help, terms and privacy. onCreateView inflates the
 * layout and sets the action bar title. For each button it sets the resolved label, asks the
 * shared image loader for an icon to place at the button's end, and attaches a click handler that
 * opens a resolved web address in whatever app handles viewing it. All text, icons and addresses
 * come from the resource resolver, so none of them are fixed in the code.
 */
package app.telvilia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import app.navigation.BaseFragment;
import app.image.ImageLoader;
import app.resources.ResourceResolver;

/**
 * Displays the buzz points info screen
 */
public class TelviLiaInfoFragment extends BaseFragment {

    /* members */
    public static final String TAG = TelviLiaInfoFragment.class.getCanonicalName();
    public MaterialButton helpButton;
    public MaterialButton termsButton;
    public MaterialButton privacyButton;
    /**
     * One loader serves all three buttons; each call names its own icon resource and target
     * button.
     */
    public final ImageLoader iconHelper = new ImageLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.buzz_points_info, container, false);
        UiHelper.setupActionBar(this.getActivity(), ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screen_title_telvilia_info_txt), true);

        // Help button
        helpButton = view.findViewById(R.id.telvilia_help_button);
        helpButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_info_help_txt));
        iconHelper.loadInto(helpButton, (drawable, button) -> {
            if (null != drawable) {

                // Set icon position
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // setCompoundDrawables uses the drawable's own bounds, which is why they are set
                // above; the third slot puts the icon after the text. A null drawable leaves the
                // button without an icon.
                button.setCompoundDrawables(null, null, drawable, null);
            }
        }, R.string.alias_telvilia_help_icon_img);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_help_uri_txt));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                // The address is resolved on each click, not when the view is built.
                startActivity(webIntent);
            }
        });

        // Terms button
        termsButton = view.findViewById(R.id.telvilia_terms_button);
        termsButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_info_terms_txt));
        iconHelper.loadInto(termsButton, (drawable, button) -> {
            if (null != drawable) {

                // Set icon position
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                button.setCompoundDrawables(null, null, drawable, null);
            }
        }, R.string.alias_telvilia_terms_icon_img);
        // Same pattern as the help button, differing only in the label, icon and address
        // resources.
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_terms_uri_txt));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
            }
        });

        // Privacy button
        privacyButton = view.findViewById(R.id.telvilia_privacy_button);
        privacyButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_telvilia_info_privacy_txt));
        iconHelper.loadInto(privacyButton, (drawable, button) -> {
            if (null != drawable) {

                // Set icon position
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                button.setCompoundDrawables(null, null, drawable, null);
            }
        }, R.string.alias_telvilia_privacy_icon_img);
        // Same as the other two buttons, using the privacy resources.
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_privacy_uri_txt));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
            }
        });

        return view;
    }
}
