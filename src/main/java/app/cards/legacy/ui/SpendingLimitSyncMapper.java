package app.cards.legacy.ui;

import android.widget.SeekBar;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.widgets.CurrencyEditText;

import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;

import rx.functions.Func1;

import java.math.BigDecimal;

/** Map SeekBar events and EditText events to keep them in sync. */
public class SpendingLimitSyncMapper implements Func1<SeekBarChangeEvent, Boolean> {

  public final LegacyCardsSpendingLimitActivity activity;

  public final SeekBar seekBar;
  /**
   * True between touch start and touch end. While it is set, a drag may move several steps at
   * once.
   */
  public boolean trackingTouch;
  public final CurrencyEditText amountEditText;

  public SpendingLimitSyncMapper(LegacyCardsSpendingLimitActivity activity, SeekBar seekBar,
      CurrencyEditText amountEditText) {
    this.activity = activity;
    this.seekBar = seekBar;
    this.amountEditText = amountEditText;
    this.trackingTouch = false;
  }

  @Override
  public Boolean call(SeekBarChangeEvent e) {
    // side effects for tracking touch state
    boolean isChanged = false;
    if (e instanceof SeekBarStartChangeEvent) {
      trackingTouch = true;
    } else if (e instanceof SeekBarStopChangeEvent) {
      trackingTouch = false;
    } else if (e instanceof SeekBarProgressChangeEvent) {
      SeekBarProgressChangeEvent progressEvent = (SeekBarProgressChangeEvent) e;
      isChanged = progressEvent.fromUser();
      // Progress maps to amount at 25 per step. For example, progress 8 gives 200.
      int selectedAmount = progressEvent.progress() * 25;
      int currentAmount = activity.amount.intValue();
      int delta = selectedAmount - currentAmount;

      LegacyCardsSpendingLimitActivity.showSaveButton(activity, activity.saveButton);

      // limit the change to a single step when not tracking touch
      if (!trackingTouch && Math.abs(delta) > 25 && isChanged) {
        selectedAmount =
            delta > 0 ? currentAmount + 25 : currentAmount - 25;
        int progressAmount = currentAmount / 25;
        int progress = delta > 0 ? progressAmount + 1 :
            progressAmount - 1;
        seekBar.setProgress(progress);
      }

      // side effect
      BigDecimal amount = new BigDecimal(selectedAmount);
      if (amount.compareTo(BigDecimal.ZERO) < 0) {
        amount = null;
      }

      if (amount != null && amount.compareTo(activity.amount) != 0) {
        // The maximum (category) is parsed on every event, and a non-numeric value throws NumberFormatException.
        // Amounts above the limit are not applied, and changes not made by the user never update
        // the amount.
        if (selectedAmount <= Integer.parseInt(activity.bankCard.category) && isChanged) {
          activity.amount = amount;
          activity.amountLimitValue.setText(activity.currencyFormat.format(activity.amount));
          amountEditText.setText(activity.currencyFormat.format(activity.amount));
        }
      }
    }
    // True only for user-made progress events. Touch start and touch end always yield false.
    return isChanged && e instanceof SeekBarProgressChangeEvent;
  }

}
