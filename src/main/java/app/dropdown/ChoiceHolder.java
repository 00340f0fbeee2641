/*
 * Caches the label TextView of an inflated choice row and colors it once at creation, so recycled
 * rows reuse the styled view without another lookup.
 */
package app.dropdown;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.shared.support.text.TextStyler;

public class ChoiceHolder {

    public final TextView label;

    public ChoiceHolder(View view) {
        label = view.findViewById(R.id.text);
        TextStyler.applyTextColor(ResourceResolver.instance,
                R.string.alias_global_v2eformlabeltextcolor_txt,
                label);
    }
}
