/*
 * Hosts the merchant list layout. A guest session gets a simple action bar, and other sessions get
 * the standard one with the same header text. Leaving with back refreshes the shared app state,
 * but only for member sessions.
 */
package com.dortevik.app.ralrovel.activity;

import android.os.Bundle;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.data.AppState;
import app.model.media.impl.GuestAccount;
import app.core.data.features.session.accounts.MemberAccount;
import app.ui.util.UiHelper;
import app.navigation.BaseActivity;
import app.navigation.HostActivity;

/**
 * Screen to present merchant list for users to select.
 */
public class RalroVelSelectMerchant extends HostActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The refresh runs after the superclass has handled back, and only when the session is a
        // member account.
        if (MemberAccount.isMember(AppState.appData.session)) {
            AppState.refresh();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ralrovel_v2_merchant_list);
        // The action bar is chosen by the runtime type of the session, where GuestAccount selects
        // the simple style.
        if (AppState.appData.session instanceof GuestAccount) {
            UiHelper.setupSimpleActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_selectmerchant_header_txt));
        } else {
            UiHelper.setupActionBar(this, ResourceResolver.instance.getTextValue(R.string.alias_ralrovel_selectmerchant_header_txt), false);
        }
    }
}
