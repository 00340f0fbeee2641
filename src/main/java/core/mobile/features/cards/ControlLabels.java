package core.mobile.features.cards;

import com.dortevik.app.cards.BankCardControlGroupDetailsUi;

import rx.functions.Func1;

/**
 * Turns the joined help labels of a control group into their text, without the last separator.
 */
public final class ControlLabels {

    private ControlLabels() {
    }

    public static final Func1<StringBuilder, CharSequence> TO_TEXT =
            joined -> BankCardControlGroupDetailsUi.trimTrailingSeparator(joined).toString();
}
