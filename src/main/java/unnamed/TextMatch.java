/*
 * Exposes a match's offset, length and text within the segmented string.
 */
package unnamed;

/**
 * One word found in a text by a Segmenter.
 */
interface TextMatch {
    int getStart();

    int getLength();

    String getText();
}
