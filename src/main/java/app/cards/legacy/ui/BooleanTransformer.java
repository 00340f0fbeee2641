/*
 * An identity function for `Boolean` values. The activity passed to the constructor is not stored.
 */
package app.cards.legacy.ui;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;

import rx.functions.Func1;

/** Passes the value through unchanged. */
public class BooleanTransformer implements Func1<Boolean, Boolean> {

  public BooleanTransformer(LegacyCardsSpendingLimitActivity activity) {}

  @Override
  public Boolean call(Boolean value) {
    return value;
  }

}
