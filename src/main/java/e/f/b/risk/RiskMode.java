package e.f.b.risk;

/**
 * The risk assessment operation modes.
 */
public enum RiskMode {

  /**
   * Constant order matters: RiskModeSwitchMap indexes its array by these ordinals.
   */
  MANUAL,
  AUTONOMOUS,
  AUTONOMOUS_WITH_SERVICE
}
