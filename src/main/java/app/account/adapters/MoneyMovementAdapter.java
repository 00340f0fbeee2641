/*
 * Supplies read-only list rows that each show one period's money-in and money-out amounts beside a
 * bar sized by their share. The constructor resolves both labels once, and every row reuses them.
 * getView recycles row views through a MoneyMovementHolder kept in each view's tag, fills the text
 * from a Movement, then scales the holder's graph view by money in over the total.
 */
package app.account.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class MoneyMovementAdapter
        extends BaseAdapter {

    public final List<Movement> items;

    public final String moneyInLabel;

    public final String moneyOutLabel;

    public final NumberFormat numberFormat;

    /**
     * Constructor
     *
     * @param items         the list of {@link Movement}.
     * @param numberFormat  the {@link NumberFormat}.
     */
    public MoneyMovementAdapter(List<Movement> items,
                                NumberFormat numberFormat) {
        this.items = items;
        this.moneyInLabel = ResourceResolver.instance
                .getTextValue(R.string.alias_transactionsplus_moneyinlabel_txt);
        this.moneyOutLabel = ResourceResolver.instance
                .getTextValue(R.string.alias_transactionsplus_moneyoutlabel_txt);
        this.numberFormat = numberFormat;
    }


    /**
     * Together with isEnabled, this reports every row as disabled, so rows cannot be clicked or
     * selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MoneyMovementHolder holder;

        // A recycled view already carries its holder in its tag, so only a fresh inflate builds a
        // holder and runs its view lookups.
        if (view != null) {
            holder = (MoneyMovementHolder) view.getTag();
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                                                                            .list_item_money_movement, null);
            holder = new MoneyMovementHolder(view);
            view.setTag(holder);
        }

        Movement item = items.get(position);

        holder.dateView.setText(item.label);
        holder.positiveAmountView.setText(numberFormat.format(item.moneyIn));
        holder.positiveLabelView.setText(moneyInLabel);
        holder.negativeAmountView.setText(numberFormat.format(item.moneyOut));
        holder.negativeLabelView.setText(moneyOutLabel);

        float moneyInValue = item.moneyIn.floatValue();
        float moneyOutValue = item.moneyOut.floatValue();
        float ratio;

        // Equal amounts, including both zero, take a fixed half, so the 0 / 0 division in the
        // other branch is never reached.
        if (moneyInValue == moneyOutValue) {
            ratio = .5f;
        } else {
            ratio = moneyInValue / (moneyInValue + moneyOutValue);
        }

        // Dividing by the even split turns the share into a width factor. For example, moneyIn 30
        // and moneyOut 10 give 30 / 40 = 0.75, and 0.75 gives 1.5; an even split gives 1.0 and no
        // money in gives 0.
        float scaleFactor = ratio / .5f;
        // Only the X axis scales, from full width to scaleFactor, pivoting on the view's left
        // edge, so the bar grows or shrinks to the right.
        ScaleAnimation animation = new ScaleAnimation(1.0f, scaleFactor, 1.0f, 1.0f, Animation
                .RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1500L);
        // Without fill-after, the bar would snap back to full width once the 1.5 second animation
        // ends.
        animation.setFillAfter(true);
        holder.graphView.startAnimation(animation);

        return view;
    }

    /**
     * Movement model
     */
    public final static class Movement {

        public final String label;

        public final BigDecimal moneyIn;

        public final BigDecimal moneyOut;

        /**
         * Constructor.
         *
         * @param label    the label.
         * @param moneyIn  the money in.
         * @param moneyOut the money out.
         */
        public Movement(String label,
                        BigDecimal moneyIn,
                        BigDecimal moneyOut) {

            this.label = label;
            this.moneyIn = moneyIn;
            this.moneyOut = moneyOut;
        }
    }
}
