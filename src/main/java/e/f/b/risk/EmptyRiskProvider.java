/*
 * Disabled provider that ignores its switch map and returns a new success result with no item
 * counts on each call.
 */
package e.f.b.risk;

import java.util.Collections;

/**
 * {@link RiskProvider} implementation that is disabled.
 */
public class EmptyRiskProvider extends RiskProvider {

  public EmptyRiskProvider( RiskModeSwitchMap map ) {
  }

  @Override public RiskResult getRiskResult() {
    return new RiskResult.SuccessResult( Collections.<String, Integer>emptyMap(), null );
  }
}
