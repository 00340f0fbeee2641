/*
 * Table indexed by RiskMode ordinal that gives 1, 2 and 3 for MANUAL, AUTONOMOUS and
 * AUTONOMOUS_WITH_SERVICE. Each NoSuchFieldError catch lets initialisation finish and leaves that
 * slot at 0.
 */
package e.f.b.risk;

/**
 * Maps {@link RiskMode} ordinals to switch case numbers.
 */
public class RiskModeSwitchMap {

  public static final int[] $SwitchMap$e$f$b$risk$RiskMode = new int[RiskMode.values().length];

  static {
    try {
      $SwitchMap$e$f$b$risk$RiskMode[RiskMode.MANUAL.ordinal()] = 1;
    } catch( NoSuchFieldError e ) {}
    try {
      $SwitchMap$e$f$b$risk$RiskMode[RiskMode.AUTONOMOUS.ordinal()] = 2;
    } catch( NoSuchFieldError e ) {}
    try {
      $SwitchMap$e$f$b$risk$RiskMode[RiskMode.AUTONOMOUS_WITH_SERVICE.ordinal()] = 3;
    } catch( NoSuchFieldError e ) {}
  }
}
