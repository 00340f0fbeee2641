/*
 * Holds a group of child control items together with display labels. It is built from a list spec
 * by converting each child through the general control converter and each label through a label
 * converter. Both lists keep the spec's order, and nothing here ties their sizes together.
 */
package app.cards.control;

import app.data.model.cards.ListControlSpec;
import app.idling.LabelConverter;
import app.idling.mapping.converter.ObjectConverter;
import app.idling.mapping.converter.ValueConverter;

import java.util.ArrayList;
import java.util.List;

public final class ControlList implements Control {
    public final List<ControlItem<?>> controls;
    public final List<CharSequence> labels;

    public static final class ControlListConverter implements ObjectConverter {
        @Override
        public Object convert(Object obj) {
            ListControlSpec listControlSpec = (ListControlSpec) obj;
            // A fresh converter is made on each call; children that are themselves lists recurse
            // through it.
            ControlConverter controlConverter = new ControlConverter();
            ControlItem.ControlItemConverter controlItemConverter = new ControlItem.ControlItemConverter<>(controlConverter);
            LabelConverter labelConverter = new LabelConverter();
            ArrayList controls = new ArrayList<>();
            for (Object control : listControlSpec.controls) {
                // Each element must be a control spec that the wrapped converter accepts, or its
                // cast throws.
                controls.add(((ObjectConverter) controlItemConverter).convert(control));
            }
            ArrayList<CharSequence> labels = new ArrayList<>();
            for (Object label : listControlSpec.labels) {
                // Each converted label must be a CharSequence, or the cast throws.
                labels.add((CharSequence) ((ValueConverter) labelConverter).convert(label));
            }
            return new ControlList(controls, labels);
        }
    }

    public ControlList(List<ControlItem<?>> controls, List<CharSequence> labels) {
        this.controls = controls;
        this.labels = labels;
    }
}
