package app.data.model.cards;

import java.math.BigDecimal;

/** An amount with its upper limit and the labels that show them ("%@" takes the amount). */
public class AmountValueSpec extends ControlSpecs.ControlSpec {
    public String limitLabel;
    public BigDecimal limit;
    public String amountLabel;
    public BigDecimal currentAmount;
}
