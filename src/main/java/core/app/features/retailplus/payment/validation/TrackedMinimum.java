package core.app.features.retailplus.payment.validation;

import java.math.BigDecimal;

import app.idling.MinTracker;
import rx.functions.Func1;

/**
 * Reads the smallest amount a {@link MinTracker} collected (null when none was offered).
 */
@SuppressWarnings("rawtypes")
public final class TrackedMinimum implements Func1<MinTracker, BigDecimal> {

    public static final TrackedMinimum INSTANCE = new TrackedMinimum();

    private TrackedMinimum() {
    }

    @Override
    public BigDecimal call(MinTracker tracker) {
        return (BigDecimal) tracker.min;
    }
}
