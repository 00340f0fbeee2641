package app.transfer.validation;

import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;

import app.core.util.format.DateFormatter;
import calronex.widget.EditTextWidget;
import app.schedule.query.OccurrenceSummary;

import java.util.Date;

/*
 *  Memo validator specific for transfers
 */
public class MemoValidator extends EditTextWidget.EditTextValidator
{

    public final TransferCreateActivity activity;
    public final OccurrenceSummary memoLimits;

    /**
     * Create a new instance that provides states for one of the validators.
     *
     * @param _activity the context for the current input fields
     */
    public MemoValidator ( TransferCreateActivity _activity , OccurrenceSummary _memoLimits )
    {
        activity = _activity;
        memoLimits = _memoLimits;
    }

    @Override
    public boolean isInvalid ( Object input )
    {
        // An empty memo passes for a start date of today with the flagged recurrence option
        String memo = ( String ) input;
        Date startDate = activity.startDateValue.getValue ( );
        // Empty or whitespace-only memos pass only when all three hold: the start date is today,
        // the recurrence option is flagged, and the memo is blank. Otherwise a blank memo fails.
        // recurrenceComponent must hold a non-null value here.
        if ( !DateFormatter.isSameDay ( startDate , new Date ( ) ) ||
                !activity.recurrenceComponent.getValue ( ).frequency.oneTime ||
                ( memo != null && !memo.trim ( ).isEmpty ( ) ) )
        {
            // Check for max size of memo
            if ( memo != null && !memo.trim ( ).isEmpty ( ) )
            {
                // A sequence of zero or less means no cap. Length counts untrimmed characters, so
                // with sequence 5 the memo " ab   " (6 chars) fails.
                if ( memoLimits.sequence > 0 )
                {
                    // A positive limit caps the memo length
                    return memo.length ( ) > memoLimits.sequence;
                }
            }
            else
            {
                // Memo missing
                return true;
            }
        }

        // All good
        return false;
    }
}
