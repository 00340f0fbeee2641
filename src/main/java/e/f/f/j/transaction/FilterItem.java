package e.f.f.j.transaction;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * An entry that the filter dialog can match by amount, date, status and type.
 */
public interface FilterItem {

    BigDecimal getAmount();

    BigDecimal getFee();

    Calendar getDate();

    Object getStatus();

    Object getType();
}
