package e.f.f.j.billpay;

import java.io.Serializable;

/**
 * A schedule for recurring transfers: a frequency and a termination condition
 */
public final class RecurringSchedule implements Serializable {
	/**
	 * Built only when both a frequency and a termination type are known.
	 */
	public final Frequency frequency;
	public final NavigationPolicy terminationCondition;

	public RecurringSchedule(Frequency frequency, NavigationPolicy terminationCondition) {
		this.frequency = frequency;
		this.terminationCondition = terminationCondition;
	}
}
