package app.idling;

import app.idling.mapping.converter.ValueConverter;
import app.resources.ResourceResolver;

/**
 * Turns a control label into its display text: a content key is replaced by the loaded text for
 * it, any other label is shown as it is.
 */
public class LabelConverter extends ValueConverter {

    @Override
    public Object convert(Object label) {
        if (label == null) {
            return null;
        }
        String text = ResourceResolver.instance.getTextByKey(label.toString());
        return text != null ? text : label.toString();
    }
}
