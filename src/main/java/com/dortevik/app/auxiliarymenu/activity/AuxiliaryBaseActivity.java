/*
 * Hosts the auxiliary menu or, when started with a "FragmentToLaunch" extra, a single screen from
 * it instead. Menu taps arrive through clickedItemOnFragment. Personalize and alerts start a fresh
 * instance of this activity naming the fragment to show, and every other row goes to
 * SpringboardClickListener. While resumed, the activity is registered with AppState so state
 * changes can refresh the logout button, which is shown only while the session is usable.
 */
package com.dortevik.app.auxiliarymenu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import alerts.config.AlertsFragment;
import app.data.AppState;
import app.dialogs.ConfirmSaveDialogFragment;
import app.model.media.MediaHandle;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import personalize.PersonalizeFragment;

public class AuxiliaryBaseActivity extends BaseActivity implements AppState.StateListener {
    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        // With the extra present, the named fragment is shown and the menu layout and action bar
        // setup are skipped.
        if (getIntent().getStringExtra("FragmentToLaunch") != null) {
            navigateToFragment(getIntent().getStringExtra("FragmentToLaunch"), null, false);
            return;
        }
        setContentView(R.layout.auxiliary_menu_base_activity);
        String titleText = ResourceResolver.instance.getTextValue(R.string.alias_auxiliarymenu_actionbar_header_txt);
        UiHelper.setupSimpleActionBar(this, titleText);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so a paused instance gets
        // no AppState callbacks.
        AppState.listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.listeners.add(this);
        // ll_logout can be absent when this instance shows a launched fragment instead of the menu
        // layout, hence the null check.
        LinearLayout logoutView = (LinearLayout) findViewById(R.id.ll_logout);
        if (logoutView != null) {
            updateLogoutButton(logoutView);
        }
    }

    public void updateLogoutButton(LinearLayout logoutView) {
        logoutView.getRootView().setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_auxiliarymenu_backgroundcolor_txt));
        MaterialButton logoutBtn = (MaterialButton) logoutView.findViewById(R.id.btn_logout);
        String buttonString = ResourceResolver.instance.getTextValue(R.string.alias_auxiliarymenu_logout_btn_txt);
        int backgroundColor = ResourceResolver.instance.getColor2(R.string.alias_auxiliarymenu_logout_btn_backgroundcolor_txt);
        int labelColor = ResourceResolver.instance.getColor2(R.string.alias_auxiliarymenu_logout_btn_labelcolor_txt);
        UiHelper.setButtonColors(logoutBtn, buttonString, Integer.valueOf(backgroundColor), Integer.valueOf(labelColor));
        // With no usable session the row is hidden and the listener dropped, so a hidden button
        // keeps no handler. The colours above are still applied, so the button is styled when it
        // reappears.
        if (!AppState.appData.session.isUsable()) {
            logoutView.setVisibility(View.GONE);
            logoutBtn.setOnClickListener(null);
            return;
        }
        logoutView.setVisibility(View.VISIBLE);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.getInstanceOrDefault().trackEvent(1466);
                // The tap only opens ConfirmSaveDialogFragment under the "logoutFragmentDialog"
                // tag; nothing here ends the session itself.
                final ConfirmSaveDialogFragment newDialog = new ConfirmSaveDialogFragment();
                newDialog.show(AuxiliaryBaseActivity.this.getSupportFragmentManager(), "logoutFragmentDialog");
            }
        });
    }

    @Override
    public void onEformChanged(MediaHandle handle) {
        // Views may only be touched on the UI thread, so the refresh is posted there whatever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout logoutView = (LinearLayout) AuxiliaryBaseActivity.this.findViewById(R.id.ll_logout);
                if (logoutView != null) {
                    AuxiliaryBaseActivity.this.updateLogoutButton(logoutView);
                }
            }
        });
    }

    public void clickedItemOnFragment(View view) {
        Intent intent;
        if (view.getId() == R.id.btn_personalize) {
            UiHelper.getInstanceOrDefault().trackEvent(1013);
            // Personalize and alerts open a new AuxiliaryBaseActivity, whose onAfterCreate reads
            // "FragmentToLaunch" and shows the named fragment.
            intent = new Intent(this, AuxiliaryBaseActivity.class);
            intent.putExtra("FragmentToLaunch", PersonalizeFragment.TAG);
        } else if (view.getId() == R.id.btn_alerts) {
            UiHelper.getInstanceOrDefault().trackEvent(1014);
            intent = new Intent(this, AuxiliaryBaseActivity.class);
            intent.putExtra("FragmentToLaunch", AlertsFragment.TAG);
        } else {
            // Any other row is handed to SpringboardClickListener, including ids this method does
            // not know, and nothing is started here.
            new SpringboardClickListener(this).onClick(view);
            return;
        }
        startActivity(intent);
    }
}
