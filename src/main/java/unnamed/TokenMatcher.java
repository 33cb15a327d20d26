/*
 * Selects, from the segmenter's tokens, those converted as whole words.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

interface TokenMatcher {
    List<TextMatch> match(Collection<TextMatch> tokens);
}
