// Small working replacement for the letter-indexed list library me.yokeyword.indexablerv (not
// served), written from the app's calls.
package me.yokeyword.indexablerv;

/**
 * An entry of the letter-indexed list, sorted and grouped by the pinyin of its name.
 */
public interface Indexable {
    String getName();
}
