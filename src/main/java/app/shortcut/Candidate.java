package app.shortcut;

import app.resources.ResourceResolver;

/**
 * active, score and codes hold resource ids, resolved on each eligibility check.
 */
public class Candidate {

    /** The kind of candidate. */
    public final int kind;

    public final int level;

    /** Determines whether or not it is active. */
    public final int active;

    public final int priority;

    /** The numeric priority. */
    public final int score;

    /** Flags of which at least one must be enabled, when present. */
    public final int[] codes;

    /** The view id of the button (the same value as {@link #priority}). */
    public final int id;

    /**
     * Whether or not this candidate's path is available.
     */
    public boolean isEligible() {

        boolean allow = true;

        // When codes is present, at least one must resolve true. An empty array is never eligible.
        if (this.codes != null) {
            allow = false;
            for(int code : this.codes) {
                allow |= ResourceResolver.instance.getBoolean(code, false);
            }
        }

        // Missing flags default to false.
        allow &= ResourceResolver.instance.getBoolean(this.active, false);
        // A missing score resolves to Integer.MIN_VALUE, which makes the candidate ineligible.
        allow = allow && ResourceResolver.instance.getInteger(this.score, Integer.MIN_VALUE) >= 0;

        return allow;
    }

    public Candidate(int path, int error, int priority, int active, int score) {
        this(path,error,priority,active,score,null);
    }

    public Candidate(int path, int error, int priority, int active, int score, int[] codes) {
        // path is stored as kind and error as level.
        this.kind = path;
        this.level = error;
        this.active = active;
        this.priority = priority;
        this.score = score;
        this.codes = codes;
        this.id = priority;
    }
}
