/*
 * Shared base for delivery option screens. It reads the primary and secondary delivery values from
 * launching intent extras into one cached field and styles text inputs. It also closes progress
 * dialogs when a call's start extras arrive.
 */
package app.alerts.listeners;

import android.os.Bundle;

import com.google.android.material.textfield.TextInputEditText;

import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

public abstract class BaseDeliveryActivity extends BaseActivity {
    public String deliveryValue;

    /**
     * One color id drives the layout colors, the typed text and the hint. The id is resolved three
     * times, and the hint is set on the enclosing TextInputLayout rather than on the field.
     */
    public void applyFieldStyle(ResourceResolver resourceResolver, TextInputEditText textInputEditText, String hint, int colorId) {
        UiHelper.getTextInputLayout(textInputEditText).setHint(hint);
        UiHelper.setTextInputColors(UiHelper.getTextInputLayout(textInputEditText), resourceResolver.getColor2(colorId).intValue(), true, 0, false);
        textInputEditText.setTextColor(resourceResolver.getColor2(colorId).intValue());
        textInputEditText.setHintTextColor(resourceResolver.getColor2(colorId).intValue());
    }

    /**
     * Both getters share deliveryValue. When the primary extra is missing, getPrimaryValue returns
     * whatever either getter last stored, or null if neither found one. getSecondaryValue returns
     * null when its extra is missing.
     */
    public String getPrimaryValue() {
        if (getIntent().hasExtra("com.dortevik.extra.DELIVERY_OPTION_PRIMARY_VALUE")) {
            this.deliveryValue = getIntent().getStringExtra("com.dortevik.extra.DELIVERY_OPTION_PRIMARY_VALUE");
        }
        return this.deliveryValue;
    }

    public String getSecondaryValue() {
        if (getIntent().hasExtra("com.dortevik.extra.DELIVERY_OPTION_SECONDARY_VALUE")) {
            this.deliveryValue = getIntent().getStringExtra("com.dortevik.extra.DELIVERY_OPTION_SECONDARY_VALUE");
        } else {
            return null;
        }
        return this.deliveryValue;
    }

    @Override // app.navigation.BaseActivity
    public void onCallStartedExtras(int callId, int resultCode, Bundle bundle) {
        super.onCallStartedExtras(callId, resultCode, bundle);
        // This runs after the base handling, so any progress dialog shown while the call started
        // is closed once those extras are processed.
        dismissProgressDialogs();
    }
}
