package me.yokeyword.indexablerv;

/**
 * Stand-in for me.yokeyword.indexablerv.IndexableEntity (not served): an entry of the
 * letter-indexed list, sorted and grouped by the pinyin of its name.
 */
public interface Indexable {
    String getName();
}
