package e.f.b.x.g;

import java.io.Serializable;

/**
 * The delivery method the user chose and, for methods with targets, the chosen target.
 */
public class MethodChoice implements Serializable {
    public final MethodOption method;
    public final String option;

    public MethodChoice(MethodOption method, String option) {
        this.method = method;
        this.option = option;
    }
}
