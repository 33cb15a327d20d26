// Small working replacement for the letter-indexed list library me.yokeyword.indexablerv (not
// served), written from the app's calls.
package me.yokeyword.indexablerv;

/**
 * One row of the letter-indexed list, either a letter header (no entry) or an entry.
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
