package app.data.language;

import java.io.Serializable;

import app.mobile.api.model.language.Language;

/**
 * A language the user can pick in the settings: its code (stored as the language preference)
 * and its label (shown in the list).
 */
public class LanguageEntry implements Serializable {

    public final String code;
    public final String label;

    public LanguageEntry(String code, String label) {
        this.code = code;
        this.label = label;
    }

    /** The entry of a language of the loaded content. */
    public LanguageEntry(Language language) {
        this(language.getCode(), language.getLabel());
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
