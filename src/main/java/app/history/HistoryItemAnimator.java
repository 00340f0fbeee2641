package app.history;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the history and smart dashboard lists: the default animations, shortened, and
 * without the cross-fade on content changes (a refreshed row is rebound in place rather than
 * flashing).
 */
public class HistoryItemAnimator extends DefaultItemAnimator {

    public HistoryItemAnimator() {
        setSupportsChangeAnimations(false);
        setAddDuration(150L);
        setRemoveDuration(150L);
        setMoveDuration(200L);
    }
}
