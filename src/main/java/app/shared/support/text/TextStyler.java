package app.shared.support.text;

import android.widget.TextView;

import app.resources.ResourceResolver;

/**
 * Colours text from the app's content.
 */
public final class TextStyler {

    private TextStyler() {
    }

    /** Sets the colour the alias names, when it resolves. */
    public static void applyTextColor(ResourceResolver resolver, int colorAlias, TextView view) {
        final Integer color = resolver.getColor2(colorAlias);
        if (color != null) {
            view.setTextColor(color);
        }
    }
}
