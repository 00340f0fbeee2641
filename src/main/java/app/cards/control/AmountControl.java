/*
 * Holds an amount card control, made of a titled amount value plus a mutable enabled flag. The
 * nested converter builds it from its data spec by mapping the spec's amount item through an
 * amount-value converter and copying the flag.
 */
package app.cards.control;

import app.data.model.cards.AmountControlSpec;
import app.data.model.cards.AmountValueSpec;
import app.idling.mapping.converter.ObjectConverter;

public final class AmountControl implements Control {
    public final ControlItem<AmountValue> amount;
    /**
     * Not final because the amount row's toggle writes the switch state straight into it.
     */
    public boolean enabled;

    public static final class AmountControlConverter implements ObjectConverter {
        public final ControlItem.ControlItemConverter<AmountValueSpec, AmountValue> amountMapper = new ControlItem.ControlItemConverter<>(new AmountValue.AmountValueConverter());

        @Override
        public Object convert(Object obj) {
            AmountControlSpec amountControlSpec = (AmountControlSpec) obj;
            return new AmountControl(this.amountMapper.convert(amountControlSpec.amount), amountControlSpec.enabled);
        }
    }

    public AmountControl(ControlItem<AmountValue> amount, boolean enabled) {
        this.amount = amount;
        this.enabled = enabled;
    }
}
