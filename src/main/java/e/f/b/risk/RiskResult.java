/*
 * Two outcome types: SuccessResult exposes item counts keyed by item name and ErrorResult exposes
 * nothing, so the returned class itself tells success from failure.
 */
package e.f.b.risk;

import java.util.Map;

/**
 * Generic return type of {@link RiskProvider} implementations.
 */
public interface RiskResult {

  class SuccessResult implements RiskResult {
    public final Map<String, Integer> itemCounts;

    public SuccessResult( Map<String, Integer> map, Map<String, String> map2 ) {
      this.itemCounts = map;
    }
  }

  class ErrorResult implements RiskResult {
    public ErrorResult( String reason ) {
    }
  }
}
