package app.callback;

import app.sami.calls.SamiCall;

/**
 * A request tag.
 */
public interface RequestTag {

    /** Whether the call needs a logged-in session. */
    boolean allows(SamiCall<?> call);
}
