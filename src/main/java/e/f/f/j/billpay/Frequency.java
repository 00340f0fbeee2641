package e.f.f.j.billpay;

import java.io.Serializable;

/**
 * A model of a billpay frequency option
 */
public final class Frequency extends NamedId implements Serializable {
	/**
	 * True only when the parser matched the OneTime id, since it copies the builder's repeating
	 * flag.
	 */
	public final boolean oneTime;
	
	public Frequency(FrequencyBuilder builder) {
		// The id and label come from the wrapped builder, read once at construction.
		super(builder.identifier);
		this.oneTime = builder.repeating;
	}
	
	public static final class FrequencyBuilder {
		public final NamedId.NamedIdBuilder identifier;
		// True for the OneTime frequency
		public boolean repeating = false;
		
		public FrequencyBuilder(NamedId.NamedIdBuilder identifier) {
			this.identifier = identifier;
		}
	}
}
