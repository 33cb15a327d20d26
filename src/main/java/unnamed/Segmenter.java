/*
 * Contract for word splitters; callers get back the words found, with their positions.
 */
package unnamed;

import java.util.Collection;

/**
 * Splits a text into the words a PinyinDictionary may hold; PinyinFormatter converts the matched
 * ones as whole words.
 */
interface Segmenter {
    Collection<TextMatch> segment(String text);
}
