package e.f.f.j.transaction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * An entry that the filter dialog can match by amount, date, status and type.
 */
public interface FilterItem extends Serializable {

    BigDecimal getAmount();

    BigDecimal getFee();

    Calendar getDate();

    Object getStatus();

    Object getType();
}
