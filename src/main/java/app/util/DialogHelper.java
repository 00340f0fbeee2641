/*
 * Static helpers that resolve an alias through a ResourceResolver and apply it to a view or form
 * row, fill a ConfirmDialogBuilder, or build strings. Most public methods are one-line delegates:
 * colour methods forward to applyTextColor or applyBackgroundColor, find methods to
 * applyTextColorAndFind or applyTextAndFind, dialog methods to configure, and string methods to
 * new StringBuilder or builderOf. The class holds no state.
 */
package app.util;

import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calronex.row.FormRowFragment;
import app.dialog.ConfirmDialogBuilder;
import app.resources.ResourceResolver;

/**
 * Small static helpers for views, dialogs and strings: resolve a resource alias and apply it to a
 * view, set up a confirm dialog builder, build keys and messages.
 */
public final class DialogHelper {

    /**
     * The class has only static members, and the private constructor blocks instances.
     */
    private DialogHelper() {
    }

    /**
     * The inflater comes from parent's context, but the view is inflated into root, which may be a
     * different group. With attachToRoot true, the view is added to root and root is returned
     * instead of the new view.
     */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    /**
     * Display.getSize fills the Point in place, with the width in x and the height in y, in
     * pixels.
     */
    public static Point getDisplaySize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    // Colours: text colour on text views, background colour on other views and form rows.

    public static void applyTextColor(ResourceResolver resolver, int alias, TextView view) {
        // intValue() turns getColor2's result into the colour int that setTextColor takes; the
        // TextWidget overload below passes the object unchanged.
        view.setTextColor(resolver.getColor2(alias).intValue());
    }

    /** The same for a read-only form row: the colour of its value text. */
    public static void applyTextColor(ResourceResolver resolver, int alias, io.form.widget.TextWidget widget) {
        widget.setValueColor(resolver.getColor2(alias));
    }

    /**
     * applyResourceColor, setLabelTextColor, setTextColorFromResource and the TextView forms of
     * applyColor, applyStyle and applyColorStyle all reach applyTextColor with the same arguments.
     */
    public static void applyResourceColor(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void setLabelTextColor(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void setTextColorFromResource(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void applyBackgroundColor(ResourceResolver resolver, int alias, View view) {
        // Sets a flat colour int as the background in place of any other background drawable.
        view.setBackgroundColor(resolver.getColor2(alias).intValue());
    }

    public static void applyBackgroundColor(ResourceResolver resolver, int alias, FormRowFragment row) {
        // Form rows take the colour through setBackgroundColor2; each FormRowFragment overload in
        // this class ends here.
        row.setBackgroundColor2(resolver.getColor2(alias).intValue());
    }

    public static void setBackgroundColorFromResource(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    /**
     * The overload is chosen by static type: a TextView passed as TextView gets a text colour, but
     * the same object declared as View gets a background colour.
     */
    public static void applyColor(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void applyColor(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void applyColor(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    public static void applyStyle(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void applyStyle(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void applyColorStyle(ResourceResolver resolver, int alias, TextView view) {
        applyTextColor(resolver, alias, view);
    }

    public static void applyColorStyle(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void applyColorStyle(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    /**
     * applyNonEditableColor, applyWidgetColor, setNonEditableColor and styleNonEditable all set
     * the background, for views and form rows alike.
     */
    public static void applyNonEditableColor(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void applyNonEditableColor(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    public static void applyWidgetColor(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void applyWidgetColor(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    public static void setNonEditableColor(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void setNonEditableColor(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    public static void styleNonEditable(ResourceResolver resolver, int alias, View view) {
        applyBackgroundColor(resolver, alias, view);
    }

    public static void styleNonEditable(ResourceResolver resolver, int alias, FormRowFragment row) {
        applyBackgroundColor(resolver, alias, row);
    }

    // Style one view, then find the next one in root.

    public static View applyTextColorAndFind(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        // Styles one view and then looks up another; the two are independent. findViewById
        // searches root and its descendants and returns null if no view has that id.
        applyTextColor(resolver, alias, styled);
        return root.findViewById(id);
    }

    /**
     * This method and the six after it call applyTextColorAndFind with the same arguments in the
     * same order.
     */
    public static View applyColorAndFind(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View applyColorAndFindView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View findColoredView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View findStyledView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View findStyledTextView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View findAndStyleView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    public static View findSwitchView(ResourceResolver resolver, int alias, TextView styled, View root, int id) {
        return applyTextColorAndFind(resolver, alias, styled, root, id);
    }

    // Set a label's text, then find the next view in root.

    public static View applyTextAndFind(ResourceResolver resolver, int alias, TextView label, View root, int id) {
        // Sets the label's text and then searches root for id; bindOptionalText and
        // findHeaderButton delegate here and do nothing more.
        label.setText(resolver.getTextValue(alias));
        return root.findViewById(id);
    }

    public static View bindOptionalText(ResourceResolver resolver, int alias, TextView label, View root, int id) {
        return applyTextAndFind(resolver, alias, label, root, id);
    }

    public static View findHeaderButton(ResourceResolver resolver, int alias, TextView label, View root, int id) {
        return applyTextAndFind(resolver, alias, label, root, id);
    }

    // Confirm dialogs: message, positive and negative button texts.

    public static void configure(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        // The flag is forced true because DialogLauncher shows a negative button only when this
        // flag is set and a negative text exists.
        builder.showNegativeButton = true;
        builder.setMessage(message);
        builder.setPositiveButton(positive);
        builder.setNegativeButton(negative);
    }

    /**
     * The eight methods from here through applyDialogText call configure with the same arguments.
     */
    public static void configureDialog(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void configureConfirmDialog(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void setupConfirmDialog(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void setTexts(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void setDialogTexts(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void setLabels(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void applyTexts(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    public static void applyDialogText(ConfirmDialogBuilder builder, int message, int positive, int negative) {
        configure(builder, message, positive, negative);
    }

    // Strings.

    public static StringBuilder startBuilder(String start) {
        // Each of the eight starters from here through newMessageBuilder wraps its argument in a
        // new builder, and a null argument throws NullPointerException; builderOf instead appends
        // null as the text null.
        return new StringBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startWithSeparator(String separator) {
        // The separator is only the initial text; nothing is inserted between later appends.
        return new StringBuilder(separator);
    }

    public static StringBuilder startMessage(String message) {
        return new StringBuilder(message);
    }

    public static StringBuilder buildMessage(String message) {
        return new StringBuilder(message);
    }

    public static StringBuilder messageBuilder(String message) {
        return new StringBuilder(message);
    }

    public static StringBuilder newMessageBuilder(String message) {
        return new StringBuilder(message);
    }

    public static StringBuilder builderOf(Object... parts) {
        StringBuilder builder = new StringBuilder();
        // Parts are appended in order with nothing between them, so builderOf("a", 1, null) yields
        // a1null, and an empty array yields an empty builder.
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String concat(Object... parts) {
        return builderOf(parts).toString();
    }

    /**
     * The separator appears once, between the two values: join("a", "-", "b") gives a-b.
     */
    public static String join(Object first, String separator, Object second) {
        return builderOf(first, separator, second).toString();
    }

    public static String joinWithSeparator(Object first, Object second, Object third) {
        // No separator is added, so ("a", "-", "b") also gives a-b.
        return builderOf(first, second, third).toString();
    }

    public static String withNumber(String message, int number) {
        // Concatenation writes the int as decimal text: withNumber("Row ", 3) gives Row 3.
        return message + number;
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        // The given builder is changed and keeps value and suffix after the string is returned;
        // appendKey behaves the same way.
        return builder.append(value).append(suffix).toString();
    }

    public static StringBuilder appendParts(StringBuilder builder, Object... parts) {
        // Works like builderOf but appends to the caller's builder and returns it for chaining.
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static String appendKey(StringBuilder builder, String prefix, String key) {
        return builder.append(prefix).append(key).toString();
    }

    public static String normalize(String text) {
        // trim removes only leading and trailing spaces and control characters; inner whitespace
        // stays, and null text throws.
        return text.trim();
    }

    public static String buildKey(Class<?> type, String prefix, String suffix) {
        // Uses the simple name without the package: String.class with prefix k. and suffix .v
        // gives k.String.v.
        return prefix + type.getSimpleName() + suffix;
    }

    public static StringBuilder appendText(ResourceResolver resolver, int alias, StringBuilder builder, String suffix) {
        // Returns the same builder for chaining; appendResource, appendResourceText and
        // appendLabel delegate here unchanged.
        return builder.append(resolver.getTextValue(alias)).append(suffix);
    }

    public static StringBuilder appendResource(ResourceResolver resolver, int alias, StringBuilder builder, String suffix) {
        return appendText(resolver, alias, builder, suffix);
    }

    public static StringBuilder appendResourceText(ResourceResolver resolver, int alias, StringBuilder builder, String suffix) {
        return appendText(resolver, alias, builder, suffix);
    }

    public static StringBuilder appendLabel(ResourceResolver resolver, int alias, StringBuilder builder, String suffix) {
        return appendText(resolver, alias, builder, suffix);
    }
}
