/*
 * Whatever `Boolean` it receives, asks `UiHelper` to announce on the seek bar, after a delay of
 * 100, the activity's current amount formatted with its currency format.
 */
package app.cards.legacy.ui;

import android.widget.SeekBar;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;

import app.ui.util.UiHelper;

import rx.functions.Action1;

/** Announces the current amount on the seek bar. */
public class SpendingLimitSliderListener implements Action1<Boolean> {
  
  public final LegacyCardsSpendingLimitActivity activity;
  public final SeekBar seekBar;
  
  @Override
  public void call(Boolean changed) {
    UiHelper.announceDelayed(seekBar, activity.currencyFormat.format(activity.amount), 100L);
  }

  public SpendingLimitSliderListener(LegacyCardsSpendingLimitActivity activity, SeekBar seekBar) {
    this.activity = activity;
    this.seekBar = seekBar;
  }
}
