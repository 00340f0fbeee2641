/*
 * A boolean card control built from a toggle spec's enabled flag.
 */
package app.cards.control;

import app.data.model.cards.ToggleControlSpec;
import app.idling.mapping.converter.ObjectConverter;

public final class ToggleControl implements Control {
    /**
     * Mutable, because the toggle row writes the switch state back here.
     */
    public boolean value;

    public static final class ToggleControlConverter implements ObjectConverter {
        @Override
        public Object convert(Object obj) {
            return new ToggleControl(((ToggleControlSpec) obj).enabled);
        }
    }

    public ToggleControl(boolean value) {
        this.value = value;
    }
}
