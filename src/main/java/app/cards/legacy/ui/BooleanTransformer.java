package app.cards.legacy.ui;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;

import reactive.functions.NullFragmentHost;

/** Passes the value through unchanged. */
public class BooleanTransformer implements NullFragmentHost<Boolean, Boolean> {

  /**
   * The activity argument is neither stored nor used.
   */
  public BooleanTransformer(LegacyCardsSpendingLimitActivity activity) {}

  @Override
  public Boolean apply(Boolean value) {
    return value;
  }

}
