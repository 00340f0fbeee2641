package e.f.b.x.auth;

import j.o.b_2;

/**
 * Forwards each result of the dialog to the given subject.
 */
public final class SubjectRelay implements b_2 {
    private final j.v.c_2 subject;

    @Override
    public final void a(Object event) {
        // Passes each event on unchanged, with no filtering or transformation.
        subject.b.b(event);
    }

    public SubjectRelay(j.v.c_2 subject) {
        this.subject = subject;
    }
}
