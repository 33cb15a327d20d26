package unnamed;

import java.util.Set;

/**
 * Only words in getWords are passed to getPinyin. A null word set makes the dictionary skipped.
 */
public interface PinyinDictionary {

    /**
     * Lookup pinyin string array in dictionary
     *
     * @param word Chinese words
     * @return pinyin string array
     */
    String[] getPinyin(String word);

    /**
     * Returns words set
     *
     * @return words set
     */
    Set<String> getWords();
}
