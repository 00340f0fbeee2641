package app.core.data.model.filter;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount filter: the lowest and the highest amount, each optional.
 */
public class AmountRange implements Serializable {

    public BigDecimal loAmount;
    public BigDecimal hiAmount;
}
