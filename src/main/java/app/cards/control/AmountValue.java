/*
 * Carries one card control's amount and its limit together with the labels that show them; the
 * nested converter builds an instance by copying the four fields of an AmountValueSpec straight
 * into the constructor.
 */
package app.cards.control;

import java.math.BigDecimal;

import app.data.model.cards.AmountValueSpec;
import app.idling.mapping.converter.ObjectConverter;

/**
 * An amount and its limit, with the labels that show them ("%@" takes the amount).
 */
public final class AmountValue implements Control {
    public final CharSequence limitLabel;
    public final BigDecimal limit;
    public final CharSequence amountLabel;
    /**
     * The only field that is not final, so the amount can be replaced after construction while the
     * limit and both labels stay fixed.
     */
    public BigDecimal currentAmount;

    public static final class AmountValueConverter implements ObjectConverter<AmountValueSpec, AmountValue, Throwable> {
        @Override
        public AmountValue convert(AmountValueSpec spec) {
            return new AmountValue(spec.limitLabel, spec.limit, spec.amountLabel, spec.currentAmount);
        }
    }

    public AmountValue(CharSequence limitLabel, BigDecimal limit, CharSequence amountLabel, BigDecimal currentAmount) {
        this.limitLabel = limitLabel;
        this.limit = limit;
        this.amountLabel = amountLabel;
        this.currentAmount = currentAmount;
    }
}
