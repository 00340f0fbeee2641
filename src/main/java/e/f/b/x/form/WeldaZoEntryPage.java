/*
 * Code entry page for the hard token: it has no additional instructions, so the base page hides
 * that row, and in onStart it adds a validator to the code field whose checks pick the error
 * message.
 */
package e.f.b.x.form;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.core.widgets.form.validation.FieldValidator;

/**
 * Code entry page for the hard token code.  The code field requires a
 * non-empty value of exactly six characters and shows an error message
 * for an empty value or a value of another length.
 */

public class WeldaZoEntryPage extends CodeEntryFormPage {
    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_hard_token_subheader_txt);
    }

    @Override
    public String getAdditionalInstructions() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        codeField.validators.add(new FieldValidator() {
            // Records which check failed last so showError, which is called separately, can pick
            // its message: 1 for empty, 2 for wrong length.
            public int errorType;

            @Override
            public boolean isInvalid(Object value) {
                boolean isInvalid = true;
                String token = (String) value;
                // Whitespace counts as empty: "   " gives errorType 1.
                if (token == null || token.trim().isEmpty()) {
                    isInvalid = true;
                    errorType = 1;
                } else if (token.length() != 6) {
                    isInvalid = true;
                    errorType = 2;
                } else {
                    isInvalid = false;
                }
                return isInvalid;
            }

            @Override
            public void showError(View view) {
                // The view passed in must be a TextInputLayout, or the cast throws.
                TextInputLayout layout = (TextInputLayout) view;
                // Any errorType other than 2, including the initial 0, shows the required-field
                // message.
                final String errorMessage = ResourceResolver.instance
                        .getTextValue(errorType != 2 ?
                                R.string.alias_io_form_required_field_error_message_txt:
                                R.string.alias_hrt_hard_token_length_error_txt);
                layout.setError(errorMessage);
            }
        });
    }

    @Override
    public String getEventName() {
        return "com.dortevik.HARD_TOKEN_ENTRY";
    }
}
