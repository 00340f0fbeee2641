/*
 * Immutable payment settings copied field by field from a mutable PaymentConfigBuilder: set the
 * builder's public fields, then call build, and later changes to the builder do not reach the
 * built config.
 */
package app.loans.model;

public class PaymentConfig {

  public static class PaymentConfigBuilder {

    public int intervalDays;
    public int maxOccurrences;
    public boolean requiresConfirmation;
    public boolean allowsEarlyPayment;

    public PaymentConfig build() {
      return new PaymentConfig(this);
    }

  }

  public final int intervalDays;

  public final int maxOccurrences;

  public final boolean requiresConfirmation;

  public final boolean allowsEarlyPayment;

  private PaymentConfig(PaymentConfigBuilder builder) {
    this.intervalDays = builder.intervalDays;
    this.maxOccurrences = builder.maxOccurrences;
    this.requiresConfirmation = builder.requiresConfirmation;
    this.allowsEarlyPayment = builder.allowsEarlyPayment;
  }

}
