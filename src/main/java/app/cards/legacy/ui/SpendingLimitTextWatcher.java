/*
 * Keeps the activity's amount, its label and the seek bar in step with what is typed into the
 * currency field. Each text change shows the save button and clears any error. Negative amounts,
 * and amounts equal to the current one, leave the state unchanged.
 */
package app.cards.legacy.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.widgets.CurrencyEditText;

import java.math.BigDecimal;

public class SpendingLimitTextWatcher implements TextWatcher
{
  public final LegacyCardsSpendingLimitActivity activity;
  
  public final CurrencyEditText amountEditText;
  public final SeekBar seekBar;
  
  public SpendingLimitTextWatcher(LegacyCardsSpendingLimitActivity activity, CurrencyEditText editText, SeekBar seekBar)
  {
    this.activity = activity;
    this.amountEditText = editText;
    this.seekBar = seekBar;
  }
  
  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
  {
    //not needed
  }
  
  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count)
  {
    LegacyCardsSpendingLimitActivity.showSaveButton(activity, activity.saveButton);
    amountEditText.setError(null);
    
    BigDecimal amount = amountEditText.getAmount();
    if (amount.compareTo(BigDecimal.ZERO) < 0) {
      amount = null;
    }
    
    if (amount != null && amount.compareTo(activity.amount) != 0) {
      activity.amount = amount;
      activity.amountLimitValue.setText(activity.currencyFormat.format(activity.amount));
      // The bar moves in steps of 25: 110.75 truncates to 110, and 110 / 25 gives progress 4.
      seekBar.setProgress(activity.amount.intValue() / 25);
    }
  }
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    //not needed
  }
}
