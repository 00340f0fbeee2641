package app.fenberia.tax.display;

import android.view.View;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import app.calronex.spinner.SpinnerItemBase;
import app.ui.util.UiHelper;

/**
 * Spinner rows of one part of a date: for {@link Calendar#MONTH} the month's name (items 0 to 11,
 * 0 is January), for any other field (e.g. {@link Calendar#YEAR}) the number itself.
 */
public class DateComponentBinder extends SpinnerItemBase<Integer> {

    public final int field;

    public DateComponentBinder(int field) {
        this.field = field;
    }

    @Override
    public void bindView(Integer value, View view) {
        ((TextView) view).setText(format(value));
    }

    public String format(Integer value) {
        if (value == null) {
            return null;
        }
        if (field == Calendar.MONTH) {
            String[] months = DateFormatSymbols.getInstance(UiHelper.getLocale()).getMonths();
            return value >= 0 && value < 12 ? months[value] : String.valueOf(value + 1);
        }
        return String.valueOf(value);
    }
}
