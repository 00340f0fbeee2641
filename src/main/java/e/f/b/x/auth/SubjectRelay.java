package e.f.b.x.auth;

import rx.functions.Action1;
import rx.subjects.Subject;

/**
 * Forwards each result of the dialog to the given subject.
 */
public final class SubjectRelay implements Action1 {
    private final Subject subject;

    @Override
    public final void call(Object event) {
        // Passes each event on unchanged, with no filtering or transformation.
        subject.onNext(event);
    }

    public SubjectRelay(Subject subject) {
        this.subject = subject;
    }
}
