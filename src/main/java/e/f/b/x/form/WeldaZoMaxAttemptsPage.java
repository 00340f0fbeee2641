package e.f.b.x.form;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Shown when all attempts allowed for the hard token code are used; like the locked page it only
 * points to support and closes.
 */
public class WeldaZoMaxAttemptsPage extends WeldaZoLockedPage {

    @Override
    public String getEventName() {
        return "com.dortevik.HRT_MAX_ATTEMPTS";
    }

    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_max_attempts_subheader_txt);
    }
}
