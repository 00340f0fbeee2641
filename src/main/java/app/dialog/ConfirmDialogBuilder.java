package app.dialog;

import java.io.Serializable;

import app.resources.ResourceResolver;

/**
 * Settings of a {@link ConfirmDialog}: texts, up to three buttons and whether it can be cancelled.
 * The buttons answer {@link ConfirmDialog.DialogResult#POSITIVE}, {@code NEUTRAL} and
 * {@code NEGATIVE}; a cancelled dialog answers {@code DISMISS}. Setters taking an int take the id
 * of an alias string.
 */
public class ConfirmDialogBuilder implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String message;
    public String positiveText;
    public String neutralText;
    public String negativeText;
    /** Set false to leave the negative button out even when it has a text. */
    public boolean showNegativeButton = true;
    public boolean cancelable;
    public boolean dismissOnTouchOutside;
    /** Stretches the dialog to the screen width. */
    public boolean fullWidth;
    /** The dialog's own view comes from {@link #content} instead of the message and buttons. */
    public boolean customLayout;
    /** Body of a custom-layout dialog, read by the dialog launcher. */
    public Serializable content;
    /** Results are expected by a listener; kept for the caller's bookkeeping. */
    public boolean requireCallback;
    /** Button style: 1 lays the buttons out as a confirm/cancel pair (callers also set it as buttonType, type, dialogStyle). */
    public int style;
    public int buttonType;
    public int type;
    public int dialogStyle;
    /** The positive and negative button texts, as some callers set them. */
    public String positive;
    public String negative;
    /** Alias string naming the icon image, 0 for none. */
    public int iconResId;

    private static String text(int resourceId) {
        return ResourceResolver.instance.getTextValue(resourceId);
    }

    public ConfirmDialogBuilder setTitle(int resourceId) {
        this.title = text(resourceId);
        return this;
    }

    public ConfirmDialogBuilder setMessage(int resourceId) {
        this.message = text(resourceId);
        return this;
    }

    public ConfirmDialogBuilder setMessageById(int resourceId) {
        return setMessage(resourceId);
    }

    public ConfirmDialogBuilder setPositiveButton(int resourceId) {
        this.positiveText = text(resourceId);
        return this;
    }

    public ConfirmDialogBuilder setNeutralButton(int resourceId) {
        this.neutralText = text(resourceId);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(int resourceId) {
        this.negativeText = text(resourceId);
        return this;
    }

    /** Message, positive and negative button at once. */
    public ConfirmDialogBuilder configure(int messageId, int positiveId, int negativeId) {
        setMessage(messageId);
        setPositiveButton(positiveId);
        return setNegativeButton(negativeId);
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Confirm and cancel buttons. */
    public ConfirmDialogBuilder setOnYesNoButtonMode() {
        this.showNegativeButton = true;
        return this;
    }

    /** A single acknowledge button. */
    public ConfirmDialogBuilder setAcknowledgeMode() {
        this.showNegativeButton = false;
        if (this.positiveText == null) {
            this.positiveText = text(com.dortevik.firstunited.R.string.alias_global_usermsgbuttonacknowledge_txt);
        }
        return this;
    }

    // The same three buttons under the names their dialogs give them. Where a dialog's handler reads the result's
    // ordinal, the name takes the button of that ordinal: a recurrence's second choice (once, dismiss) is the negative
    // button (1), a third (all future, or a cancel beside two choices) the neutral one (2).

    public ConfirmDialogBuilder setPositiveButtonById(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setPositiveButtonText(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setPositiveLabel(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setPositiveText(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setConfirmLabel(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setConfirmButton(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setAcknowledgeLabel(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setOkButton(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setSeriesButton(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setButton1Text(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setSpecificOccurrenceLabel(int resourceId) { return setPositiveButton(resourceId); }
    public ConfirmDialogBuilder setRecipientLabel(int resourceId) { return setPositiveButton(resourceId); }

    public ConfirmDialogBuilder setNeutralText(int resourceId) { return setNeutralButton(resourceId); }
    public ConfirmDialogBuilder setAllFutureLabel(int resourceId) { return setNeutralButton(resourceId); }
    public ConfirmDialogBuilder setBatchLabel(int resourceId) { return setNeutralButton(resourceId); }

    public ConfirmDialogBuilder setNegativeButtonById(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setNegativeButtonText(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setNegativeLabel(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setNegativeText(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setNegativeTextRes(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setCancelLabel(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setOnceButton(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setDismissLabel(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setButton2Text(int resourceId) { return setNegativeButton(resourceId); }
    public ConfirmDialogBuilder setCancelButton(int resourceId) { return setNeutralButton(resourceId); }
}
