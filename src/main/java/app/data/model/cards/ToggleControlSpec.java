package app.data.model.cards;

/** An on/off control. */
public class ToggleControlSpec extends ControlSpecs.ControlSpec {
    public boolean enabled;
}
