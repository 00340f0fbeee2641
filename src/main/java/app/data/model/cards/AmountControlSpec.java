package app.data.model.cards;

/** An on/off control with an amount the user may change. */
public class AmountControlSpec extends ControlSpecs.ControlSpec {
    public AmountValueSpec amount;
    public boolean enabled;
}
