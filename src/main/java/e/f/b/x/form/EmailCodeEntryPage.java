/*
 * Code entry page for the email method; its instructions fill the format text with the target
 * under "email_target", so the arguments must be set, else requireNonNull throws.
 */
package e.f.b.x.form;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

import java.util.Objects;

public class EmailCodeEntryPage extends CodeEntryFormPage {
    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_subheader_email_submit_txt);
    }

    @Override
    public String getAdditionalInstructions() {
        String target = Objects.requireNonNull(getArguments()).getString("email_target");
        return String.format(Objects.requireNonNull(ResourceResolver.instance
                .getTextValue(R.string.alias_hrt_email_additionalinstruction_submit_txt)),
                target);
    }

    @Override
    public String getEventName() {
        return "com.dortevik.EMAIL_CODE_ENTRY";
    }
}
