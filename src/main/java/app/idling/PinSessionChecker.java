package app.idling;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Tells whether PIN login is on: the feature must be enabled and the user must have turned PIN
 * login on (the flag Personalize sets after creating a PIN).
 */
public class PinSessionChecker {

    public boolean isPinLoginEnabled() {
        final ResourceResolver resolver = ResourceResolver.instance;
        return resolver.getBooleanOr(R.string.alias_is_pinsession_enabled, false)
               && resolver.config != null && resolver.config.pinSessionEnabledForUser;
    }

    public boolean isPinSessionAlertEnabled() {
        return isPinLoginEnabled();
    }
}
