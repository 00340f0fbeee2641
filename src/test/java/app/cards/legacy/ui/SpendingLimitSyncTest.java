/*
 * Checks the legacy spending limit screen, where a typed amount and a stepped slider must agree.
 * The screen helper builds the activity without launching it and sets only the fields the sync
 * code uses: the card with its maximum, the current amount, the amount label and a visible save
 * button. In the first test, SpendingLimitTextWatcher turns typed text into the screen amount, the
 * label text and a slider step. In the second, SpendingLimitSyncMapper turns slider events into
 * the screen amount and the input text, and returns whether it handled each event.
 */
package app.cards.legacy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;
import com.google.android.material.button.MaterialButton;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;

import org.robolectric.RuntimeEnvironment;

import app.model.account.Statement;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Legacy card spending limit: the typed amount and the slider (steps of 25) kept in step, within the card's maximum. */
@RunWith(RobolectricTestRunner.class)
public class SpendingLimitSyncTest {

    /**
     * One themed context is shared by every view that both tests create.
     */
    private final ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);

    private LegacyCardsSpendingLimitActivity screen(String max, String amount) {
        LegacyCardsSpendingLimitActivity screen = new LegacyCardsSpendingLimitActivity();
        // The card's maximum is given as a string in the Statement's category field.
        screen.bankCard = new Statement();
        screen.bankCard.category = max;
        screen.amount = new BigDecimal(amount);
        screen.amountLimitValue = new TextView(context);
        screen.saveButton = new MaterialButton(context);
        screen.saveButton.setVisibility(View.VISIBLE);
        return screen;
    }

    @Test
    public void typedAmountMovesTheSliderToItsStep() {
        // The maximum is 500, and the amount starts at 100.
        LegacyCardsSpendingLimitActivity screen = screen("500", "100");
        CurrencyEditText input = new CurrencyEditText(context);
        SeekBar slider = new SeekBar(context);
        input.addTextChangedListener(new SpendingLimitTextWatcher(screen, input, slider));

        // 130 is stored and shown as "$130.00". The slider moves to step 5, because 130 / 25 = 5.2
        // and the step is rounded down.
        input.setText("130");
        assertEquals(new BigDecimal("130"), screen.amount);
        assertEquals("$130.00", screen.amountLimitValue.getText().toString());
        assertEquals(5, slider.getProgress());
        // A negative amount is not taken, so the stored amount stays at 130.
        input.setText("-40");
        assertEquals(new BigDecimal("130"), screen.amount);
    }

    @Test
    public void sliderMovesByStepsAndStopsAtTheMaximum() {
        LegacyCardsSpendingLimitActivity screen = screen("300", "100");
        CurrencyEditText input = new CurrencyEditText(context);
        SeekBar slider = new SeekBar(context);
        SpendingLimitSyncMapper mapper = new SpendingLimitSyncMapper(screen, slider, input);

        // A tap far along the bar moves one step only.
        assertTrue(mapper.call(SeekBarProgressChangeEvent.create(slider, 10, true)));
        // From 100, which is step 4, a user event at progress 10 moves one step to 5. That gives 5
        // × 25 = 125, and the input shows "$125.00".
        assertEquals(new BigDecimal("125"), screen.amount);
        assertEquals(5, slider.getProgress());
        assertEquals("$125.00", input.getText().toString());

        // Dragging follows the finger, up to the card's maximum.
        assertFalse(mapper.call(SeekBarStartChangeEvent.create(slider)));
        // While dragging, progress 12 gives 12 × 25 = 300, which is exactly the maximum. Progress
        // 13 would give 325, so it is held at 300.
        mapper.call(SeekBarProgressChangeEvent.create(slider, 12, true));
        assertEquals(new BigDecimal("300"), screen.amount);
        mapper.call(SeekBarProgressChangeEvent.create(slider, 13, true));
        assertEquals(new BigDecimal("300"), screen.amount);
        assertFalse(mapper.call(SeekBarStopChangeEvent.create(slider)));

        // Progress set by the app itself changes nothing.
        assertFalse(mapper.call(SeekBarProgressChangeEvent.create(slider, 2, false)));
        // A non-user event returns false and leaves the amount at the maximum set earlier.
        assertEquals(new BigDecimal("300"), screen.amount);
    }
}
