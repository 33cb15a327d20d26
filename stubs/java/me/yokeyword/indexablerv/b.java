package me.yokeyword.indexablerv;

/**
 * Stand-in for me.yokeyword.indexablerv.EntityWrapper (not served): one row of the letter-indexed
 * list, either a letter header (no entry) or an entry.
 */
public class b<T> {
    final String title;
    final T entry;
    /**
     * Position of the entry in the list given to d.a(List), -1 on a header.
     */
    final int originalPosition;

    b(String title, T entry, int originalPosition) {
        this.title = title;
        this.entry = entry;
        this.originalPosition = originalPosition;
    }

    /**
     * The entry, or null on a header row.
     */
    public T e() {
        return entry;
    }
}
