package app.data.model.cards;

import java.util.ArrayList;
import java.util.List;

/** A group of controls with its help labels. */
public class ListControlSpec extends ControlSpecs.ControlSpec {
    public List<ControlSpecs.ControlSpec> controls = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
}
