/*
 * Builds a contact dialog with up to three actions, taken from texts that ResourceResolver
 * supplies: dial the phone number, compose an e-mail, or open the web page. Each non-empty text
 * adds a label and an Intent at the same position in two parallel lists. The index of the tapped
 * row then picks the Intent to start.
 */
package app.contact;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The "contact us" dialog. It offers the bank's phone number (dial), e-mail address (compose)
 * and web page (browser), each only when its alias text is not empty.
 */
public class ContactFragment extends DialogFragment {

    public static final String TAG = "ContactFragment";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String phone = ResourceResolver.instance.getTextValue(R.string.alias_contactus_phone_txt);
        final String email = ResourceResolver.instance.getTextValue(R.string.alias_contactus_email_txt);
        final String web = ResourceResolver.instance.getTextValue(R.string.alias_contactus_website_txt);
        // labels and actions always grow together, so index which in the click handler names the
        // row's intent.
        final List<String> labels = new ArrayList<>();
        final List<Intent> actions = new ArrayList<>();
        if (!TextUtils.isEmpty(phone)) {
            labels.add(ResourceResolver.instance.getTextValue(R.string.alias_contactus_call_label_txt) + " " + phone);
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            actions.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
        if (!TextUtils.isEmpty(email)) {
            labels.add(ResourceResolver.instance.getTextValue(R.string.alias_contactus_email_label_txt) + " " + email);
            // ACTION_SENDTO with a mailto: URI limits the choice to e-mail apps.
            actions.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        }
        if (!TextUtils.isEmpty(web)) {
            // Unlike the other two rows, the web label does not include the address itself.
            labels.add(ResourceResolver.instance.getTextValue(R.string.alias_contactus_website_label_txt));
            // The text is parsed as the full URI; no scheme is added, unlike the tel: and mailto:
            // rows.
            actions.add(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
        }
        // With all three texts empty, the dialog shows only its title and the cancel button.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(ResourceResolver.instance.getTextValue(R.string.alias_sidebar_contactbutton_txt))
                .setItems(labels.toArray(new CharSequence[0]), (dialog, which) -> {
                    try {
                        startActivity(actions.get(which));
                    } catch (android.content.ActivityNotFoundException ignored) {
                        // no app handles the action; the dialog just closes
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
