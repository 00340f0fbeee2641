package app.core.data.features.session.accounts;

import app.model.media.MediaHandle;
import app.model.media.impl.PendingMedia;
import app.model.media.impl.ReadyMedia;

/**
 * A logged-in member's session, as opposed to a guest's (app.model.media.impl.GuestAccount): the
 * session handles that count as connected (see AppData#updateState).
 */
public final class MemberAccount {

    private MemberAccount() {
    }

    /** Whether the session is a member's (logged in, pending or ready). */
    public static boolean isMember(MediaHandle session) {
        return session instanceof PendingMedia || session instanceof ReadyMedia;
    }
}
