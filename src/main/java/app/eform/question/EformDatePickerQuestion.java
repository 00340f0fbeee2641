/*
 * Shows an eform date question as a spinner-style DatePicker and exchanges its answer as a
 * "yyyy-MM-dd" string. onCreateView builds the picker only for eform version 1 or 2, seeding it
 * from the first Calendar in the question's values. Each setValue overload parses the string into
 * the picker, and getTypedValue formats the picker back. The shared datePicker field links them,
 * so setValue needs the view to exist first, while getTypedValue returns null without it.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.eform.model.EFormQuestion;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;

import java.io.Serializable;
import java.util.Calendar;

public class EformDatePickerQuestion extends EformQuestionBase
{
    /**
     * View which allows the user to indicate a date.
     */
    public DatePicker datePicker;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // inflate layout based on EForm version
        int version = getEformVersion();

        // Versions 1 and 2 differ only in layout, label colour key and the tag set on the view;
        // any other version leaves datePicker null.
        if(version == 1)
        {
            // get question model
            EFormQuestion eformQuestion = getEformQuestion();
            if ( eformQuestion == null )
                return null;

            // inflate question layout
            View view = inflater.inflate(R.layout.eform_question_date_picker, container, false );

            // style the question
            TextView txtQuestion = (TextView) view.findViewById( R.id.question );
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_eformlabeltextcolor_txt, txtQuestion);
            txtQuestion.setText(eformQuestion.text) ;

            // retrieve the datePicker view
            datePicker = (DatePicker) view.findViewById( R.id.answer );
            // Blocking descendant focus keeps the spinner fields inside the picker from taking
            // focus.
            datePicker.setDescendantFocusability( DatePicker.FOCUS_BLOCK_DESCENDANTS );
            datePicker.setCalendarViewShown( false );
            datePicker.setSpinnersShown( true );
            // The picker's own state saving is off; the base class saves getTypedValue as
            // "eform_value" and restores it through setValue.
            datePicker.setSaveEnabled( false );
            datePicker.setEnabled( eformQuestion.enabled );

            // Calendar.MONTH is already 0-based like DatePicker's month, so subtracting
            // Calendar.JANUARY (0) leaves it unchanged; e.g. March 5, 2021 gives updateDate(2021,
            // 2, 5).
            if ( !eformQuestion.values.isEmpty() )
                datePicker.updateDate(((Calendar) eformQuestion.values.get(0)).get(Calendar.YEAR),
                                      ((Calendar) eformQuestion.values.get(0)).get(Calendar.MONTH) -
                                      Calendar.JANUARY,
                                      ((Calendar) eformQuestion.values.get(0)).get(Calendar.DAY_OF_MONTH));

            setBackgroundColor2( ResourceResolver.instance.getColor2( R.string.alias_global_eformbackgroundcolor_txt ) );

            return view;
        }
        else if (version == 2) {
            // get question model
            EFormQuestion eformQuestion = getEformQuestion();
            if (eformQuestion == null)
                return null;

            // inflate question layout
            View view = inflater.inflate(R.layout.eform_question_date_picker_v2, container, false);

            // style the question
            TextView txtQuestion = (TextView) view.findViewById(R.id.question);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_v2eformlabeltextcolor_txt, txtQuestion);
            txtQuestion.setText(eformQuestion.text);

            // retrieve the datePicker view
            datePicker = (DatePicker) view.findViewById(R.id.answer);
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            datePicker.setCalendarViewShown(false);
            datePicker.setSpinnersShown(true);
            datePicker.setSaveEnabled(false);
            datePicker.setEnabled(eformQuestion.enabled);

            if (!eformQuestion.values.isEmpty())
                datePicker.updateDate(((Calendar) eformQuestion.values.get(0)).get(Calendar.YEAR),
                        ((Calendar) eformQuestion.values.get(0)).get(Calendar.MONTH) -
                                Calendar.JANUARY,
                        ((Calendar) eformQuestion.values.get(0)).get(Calendar.DAY_OF_MONTH));
            // Only version 2 tags the view with its question model.
            view.setTag(eformQuestion);

            setBackgroundColor2(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));

            return view;
        }
        // Unknown version: no view is created.
        return null;
    }

    @Override
    public void setValue( Serializable payload )
    {
        this.setValue( ( String ) payload );
    }

    public void setValue( String payload )
    {
        // A default Calendar is lenient, so overflowing fields roll over; e.g. "2021-02-30"
        // becomes March 2, 2021.
        Calendar calendar = Calendar.getInstance();
        // Expects at least three dash-separated numbers; a null payload, fewer parts or
        // non-numeric parts throw.
        String[] tokens = payload.split("-");
        calendar.set( Calendar.YEAR, Integer.valueOf( tokens[0] ) );
        // Converts the 1-based month to Calendar's 0-based one; e.g. "2021-03-05" sets MONTH to 2.
        calendar.set( Calendar.MONTH, Integer.valueOf( tokens[1] ) - 1 );
        calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(tokens[2]));
        // Fails if onCreateView has not built the picker yet.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public Object getValue()
    {
        // Same string getTypedValue builds, or null when no picker exists.
        return this.getTypedValue();
    }

    @Override
    public String getTypedValue()
    {
        // no picker exists when no view was built
        if ( datePicker == null )
            return null;
        //reading date to model object
        int year = datePicker.getYear();
        // +1 to month since it is 0-indexed, while eForm is expecting 1-indexed values
        int month = datePicker.getMonth() + 1;
        int day = datePicker.getDayOfMonth();
        // Zero-padded year-month-day matches what setValue parses; e.g. year 2021, picker month 2,
        // day 5 gives "2021-03-05".
        return String.format(UiHelper.getLocale(), "%04d-%02d-%02d", year, month, day);
    }

    @Override
    public void setValue( Object payload )
    {
        // Resolves to the String overload, so the payload must be a date string or null.
        this.setValue( ( String ) payload );
    }
}
