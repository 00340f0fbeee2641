package com.dortevik.utils.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.material.textfield.TextInputEditText;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * Text field that shows the first four characters of a value followed by "*****" while keeping the
 * full value; the first edit after masking clears the field and drops the full value.
 */
public class PartiallyObscuredTextView extends TextInputEditText {

    //<editor-fold desc="Properties">

    /** Bundle key with the super state. */
    @VisibleForTesting
    public static final String KEY_SUPER_STATE = PartiallyObscuredTextView.class.getCanonicalName () + ".KEY_SUPER_STATE";

    /** Bundle key with {@code obscuredText}. */
    @VisibleForTesting
    public static final String KEY_OBSCURED_TEXT = PartiallyObscuredTextView.class.getCanonicalName () + ".KEY_OBSCURED_TEXT";

    /** The watcher instance for the text view. */
    public final ObscuredTextWatcher watcher = new ObscuredTextWatcher();

    public final ReplaySubject<Boolean> obscuringSubject = ReplaySubject.createWithSize(1);

    /** The same stream as {@link #obscuringSubject}: true while the value is masked. */
    public final ReplaySubject<Boolean> obscuredStateChanges = obscuringSubject;

    /** Any obscured text. */
    public CharSequence obscuredText;

    /**
     * A simple {@link TextWatcher} that clears edits and replaces the representative
     *      text with the empty value as necessary.
     */
    public static class ObscuredTextWatcher implements TextWatcher {

        /**
         * Indicates that the next text will be cleared if new text is added.
         *      Otherwise, remains in {@code false} state.
         */
        public boolean clearPending = false;

        /** Indicates the next change event for the text. */
        public boolean ignoreChange = false;

        /** Refreshable so observers can know when someone wants to clear sensitive data. */
        public PublishSubject<Object> clearSignal = PublishSubject.create();

        /**
         * clearPending is reset before editable.clear(), because the clear fires afterTextChanged
         * again; with the flag already false, that nested call does nothing. The signal is
         * published even if clearing throws.
         */
        @Override
        public void afterTextChanged (final Editable editable) {

            // Ignore event on request.
            if (this.ignoreChange) {
                // Consumes exactly one event, the programmatic setText of the masked text.
                this.ignoreChange = false;

            // Perform a pending clear
            } else if (this.clearPending) {

                // Always reset immediately
                this.clearPending = false;

                // Make sure we always publish, even when data canNOT be cleared.
                try {

                    // Try to clear any bad data out.
                    editable.clear();
                }


                finally {

                    // Issue clear completed signal!
                    clearSignal.onNext(new Object());
                    clearSignal.onCompleted();
                }
            }
        }

        @Override
        public void beforeTextChanged (final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

        @Override
        public void onTextChanged (final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

    }
    //</editor-fold>

    //<editor-fold desc="Constructors">

    public PartiallyObscuredTextView (final Context context) {

        super(context);
        // Every constructor installs the watcher, so views built in code and inflated from layouts
        // behave the same.
        installWatcher();

    }

    public PartiallyObscuredTextView (final Context context, @Nullable final AttributeSet attrs) {

        super(context, attrs);
        installWatcher();
    }

    public PartiallyObscuredTextView (final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        installWatcher();
    }

    /**
     * Installs this instance's {@link #watcher}.
     */
    public final void installWatcher () {

        obscuringSubject.onNext(false);


        // Listen for changes to become a pending clear.
        this.addTextChangedListener(this.watcher);
    }

    //</editor-fold>

    @Override
    public void dispatchSaveInstanceState (final SparseArray<Parcelable> container) {

        super.dispatchSaveInstanceState(container);
    }

    public CharSequence getObscuredText () {

        // Returns the full value while masked, and otherwise the field text.
        return this.obscuredText != null ?
                this.obscuredText : getText().toString();
    }

    /**
     * Updates the represented value of this text view to reflect
     *      the provided {@code value}. There are two cases at play:
     *  <ol>
     *      <li>Text has been provided. The default text is what appears in
     *              the first 4 characters of the text.</li>
     *      <li>Null has been provided. The default text is reset to empty.</li>
     *  </ol>
     * <p/>
     *
     * @param value The representative value for this view.
     */
    public void setObscuredText (final CharSequence value) {

        // Totally a Guard; we'll avoid needlessly
        // resetting anything once this has been set to
        // an obscured value.
        if (this.obscuredText != null) {
            // While a value is held, new values are ignored until an edit clears it.
            return;

        } else if (value == null) {
            // Null only empties the field; no state is changed.
            setText(value);
            return;
        }

        // Remember the full value.
        this.obscuredText = value;

        // Show the first four characters followed by a mask.
        final CharSequence visible = (value.length () > 4 ? value.subSequence (0, 4) : value);

        // "123456789" shows as "1234*****", and "12" as "12*****"; the mask is always five
        // characters.
        final String representation = String.format ("%s*****", visible);

        obscuringSubject.onNext(true);

        // This is a flag that we will need to ignore the very next event.
        watcher.ignoreChange = true;

        // ignoreChange must be set before setText, which calls afterTextChanged before returning.
        setText (representation);

        // Armed only after the masked text is in place, so the next change, the user's first edit,
        // triggers the clear.
        this.watcher.clearPending = true;
        this.watcher.clearSignal = PublishSubject.create();

        this.watcher.clearSignal
                .distinctUntilChanged()
                .subscribe(e -> {
                    // Once cleared, getObscuredText falls back to the field text and a new value
                    // can be set.
                    this.obscuredText = null;
                    obscuringSubject.onNext(false);
                });
    }

    @Override
    public Parcelable onSaveInstanceState () {

        // Gather up obscured text to be persisted.
        final Bundle result = new Bundle ();
        result.putParcelable (KEY_SUPER_STATE, super.onSaveInstanceState ());
        // Saved as null when nothing is masked.
        result.putCharSequence (KEY_OBSCURED_TEXT, this.obscuredText);

        return result;
    }

    @Override
    public void onRestoreInstanceState (final Parcelable state) {

        Parcelable parent = state;

        // Time to pick up more properties to perform the restore.
        if (state instanceof Bundle) {

            final Bundle properties = (Bundle) state;
            final CharSequence restored = properties.getCharSequence (KEY_OBSCURED_TEXT);
            this.obscuredText = null;
            if (restored != null) {
                // Masks the value again and arms the watcher of this instance.
                setObscuredText (restored);
            }

            // The watcher's flags are not part of the saved state; a restored value sets them above,
            // otherwise this instance's own flags are read.
            final boolean isObscuredTextVisible =
                    this.watcher.clearPending && ! this.watcher.ignoreChange;

            // Make sure we have reinforced rules to clear obscured data.
            if (isObscuredTextVisible) {
                // Set before super restores the text, so the restore's own text change is skipped
                // and only a real edit clears.
                this.watcher.ignoreChange = true;
            }

            parent = properties.getParcelable (KEY_SUPER_STATE);

        }

        // Continue restoring this instance's state using properties.
        super.onRestoreInstanceState (parent);
    }
}
