/*
 * Pairs a string with an int priority; the natural ordering compares priorities only.
 */
package app.sync;

/**
 * A raw contact ("rawId@accountType") with its account's priority; sorts by priority, lowest
 * first.
 */
final class PriorityEntry implements Comparable<PriorityEntry> {
    final int priority;
    final String value;

    PriorityEntry(int priority, String value) {
        this.priority = priority;
        this.value = value;
    }

    @Override
    public int compareTo(PriorityEntry other) {
        // Integer.compare avoids the overflow that subtraction could hit; entries with equal
        // priority compare as 0 whatever their values.
        return Integer.compare(priority, other.priority);
    }
}
