/*
 * Turns a card control spec into its runtime control by checking its concrete type and handing it
 * to the matching list, toggle or amount converter. List conversion builds a new converter of this
 * class for its children, so lists can nest.
 */
package app.cards.control;

import app.data.model.cards.AmountControlSpec;
import app.data.model.cards.ControlSpecs;
import app.data.model.cards.ListControlSpec;
import app.data.model.cards.ToggleControlSpec;
import app.idling.mapping.converter.ObjectConverter;
import app.util.DialogHelper;

public final class ControlConverter implements ObjectConverter {

    public final ObjectConverter<ListControlSpec, ControlList, Throwable> listConverter = new ControlList.ControlListConverter();
    public final ObjectConverter<ToggleControlSpec, ToggleControl, Throwable> toggleConverter = new ToggleControl.ToggleControlConverter();
    public final ObjectConverter<AmountControlSpec, AmountControl, Throwable> amountConverter = new AmountControl.AmountControlConverter();

    @Override
    public Object convert(Object obj) {
        Control control;
        // The cast throws ClassCastException if obj is not a control spec.
        ControlSpecs.ControlSpec controlSpec = (ControlSpecs.ControlSpec) obj;
        if (controlSpec instanceof ListControlSpec) {
            control = (Control) this.listConverter.convert((ListControlSpec) controlSpec);
        } else if (controlSpec instanceof ToggleControlSpec) {
            control = (Control) this.toggleConverter.convert((ToggleControlSpec) controlSpec);
        } else if (controlSpec instanceof AmountControlSpec) {
            control = (Control) this.amountConverter.convert((AmountControlSpec) controlSpec);
        } else {
            // Any other spec type fails at once, with its class in the message, instead of
            // returning null.
            throw new IllegalArgumentException(DialogHelper.startMessage("unhandled card control conversion type - ").append(controlSpec.getClass()).toString());
        }
        return control;
    }
}
