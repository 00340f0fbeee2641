/*
 * Opens the phone dialer with the given number already entered, using ACTION_DIAL, which does not
 * place the call itself; the activity is started through the page fragment.
 */
package e.f.b.x.form;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class DialPhoneClickListener implements View.OnClickListener {
    public final HrtFormPage page;
    public final String phoneNumber;

    public DialPhoneClickListener(HrtFormPage page, String phoneNumber) {
        this.page = page;
        this.phoneNumber = phoneNumber;
    }

    @Override public void onClick(View view) {
        final Intent dialIntent = new Intent(Intent.ACTION_DIAL).setData(
                Uri.parse("tel:" + phoneNumber));
        page.startActivity(dialIntent);
    }
}
