package app.data.core.settings.language.source;

import app.ui.util.UiHelper;

/**
 * The language the user chose, as the server's language_code.
 */
public final class ProviderApi {

    private ProviderApi() {
    }

    /** The language preference, e.g. "en_US". */
    public static String getLanguageCode() {
        return UiHelper.getLanguagePreference();
    }
}
