package core.banking.data.model.transfers;

import e.f.f.j.billpay.Frequency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The transfer frequencies the server offers, looked up by id.
 */
public class ScheduleCache implements Serializable {

    public final List<Frequency> frequencies = new ArrayList<>();

    /**
     * The frequency with the given id, or null when none has it.
     */
    public Frequency findFrequency(String id) {
        for (Frequency frequency : frequencies) {
            if (frequency.identifier != null && frequency.identifier.value != null
                    && frequency.identifier.value.equals(id)) {
                return frequency;
            }
        }
        return null;
    }
}
