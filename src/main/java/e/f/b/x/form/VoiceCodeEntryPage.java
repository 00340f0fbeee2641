/*
 * Code entry page for the voice method; the instructions fill the format text with the target
 * under "voice_target", so arguments must be set, else requireNonNull throws.
 */
package e.f.b.x.form;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

import java.util.Objects;

public class VoiceCodeEntryPage extends CodeEntryFormPage {
    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_subheader_voice_submit_txt);
    }

    @Override
    public String getAdditionalInstructions() {
        String target = Objects.requireNonNull(getArguments()).getString("voice_target");
        return String.format(Objects.requireNonNull(ResourceResolver.instance
                .getTextValue(R.string.alias_hrt_voice_additionalinstruction_submit_txt)),
                target);
    }

    @Override
    public String getEventName() {
        return "com.dortevik.VOICE_CODE_ENTRY";
    }
}
