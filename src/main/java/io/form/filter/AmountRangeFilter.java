/*
 * Filter row holding a low and a high amount in two CurrencyWidget rows added under the
 * switch-controlled content. getValue reads both widgets into one shared AmountRange; setValue,
 * and restoreValues on the first start, push that object's amounts back into the widgets.
 */
package io.form.filter;

import android.view.View;

import com.dortevik.firstunited.R;

import app.core.data.model.filter.AmountRange;
import app.resources.ResourceResolver;
import calronex.widget.CurrencyWidget;

/**
 * A filter row that captures an amount range made of a low and a high amount.
 */
public class AmountRangeFilter extends BaseFilterFragment<AmountRange, View> {

   /**
    * The same instance is returned by every getValue call; setValue copies the two amounts into it
    * instead of keeping the caller's object.
    */
   public final AmountRange filterValue = new AmountRange();

   public CurrencyWidget loAmountFragment;
   public CurrencyWidget hiAmountFragment;

   @Override
   public void initWidgets() {
      // The tags let addFilterFragment find these rows again after recreation instead of adding
      // second copies.
      loAmountFragment = addFilterFragment(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_lo_txt), "lo_amount");
      hiAmountFragment = addFilterFragment(ResourceResolver.instance.getTextValue(R.string.alias_filter_label_amount_hi_txt), "hi_amount");
   }

   @Override public AmountRange getValue()
   {
      filterValue.hiAmount = hiAmountFragment.getAmount();
      filterValue.loAmount = loAmountFragment.getAmount();
      return filterValue;
   }

   public void setValue(AmountRange amountRange)
   {
      filterValue.hiAmount = amountRange.hiAmount;
      filterValue.loAmount = amountRange.loAmount;

      loAmountFragment.setAmount(filterValue.loAmount);
      hiAmountFragment.setAmount(filterValue.hiAmount);
   }


   @Override public void restoreValues(boolean isFirstLoad) {
      if (isFirstLoad) {
         loAmountFragment.setAmount(filterValue.loAmount);
         hiAmountFragment.setAmount(filterValue.hiAmount);
      }
   }

   @Override public View getErrorView() {
      return hiAmountFragment.layout;
   }


}
