package e.f.b.risk;

/**
 * Integration point to access the risk assessment.
 */
public abstract class RiskProvider {

  /**
   * Gets the risk-result based on the specific subclass' implementation.
   *
   * @return a non-null risk result.
   */
  public abstract RiskResult getRiskResult();
}
