/*
 * Orders Candidate objects ascending by the integer that ResourceResolver returns for each
 * candidate's score resource id.
 */
package app.shortcut;

import app.resources.ResourceResolver;

import java.util.Comparator;

/**
 * A utility to help prioritize Candidate items.
 *
 */
public final class PriorityComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        int priorityA = ResourceResolver.instance.getInteger(((Candidate) a).score);
        int priorityB = ResourceResolver.instance.getInteger(((Candidate) b).score);

        // Negative when a resolves lower, so sorting puts it first.
        return priorityA - priorityB;
    }
}
