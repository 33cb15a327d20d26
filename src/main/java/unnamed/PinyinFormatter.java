/*
 * Converts a string to pinyin text joined by a separator. With a segmenter and matcher it sorts
 * the matched words by position, emits dictionary readings for each word and per-character pinyin
 * for the gaps; otherwise every character is converted on its own through PinyinConverter.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 格式化汉字为汉语拼音的工具类
 *
 */
final class PinyinFormatter {

    /**
     * Orders by start position, and at the same start puts the longer token first, e.g. (0,3)
     * before (0,2) before (1,1).
     */
    static final class TokenComparator implements Comparator {
        TokenComparator() {
        }

        public int compare(Object o1, Object o2) {
            return this.compareTokens((TextMatch) o1, (TextMatch) o2);
        }

        public int compareTokens(TextMatch o1, TextMatch o2) {
            return o1.getStart() == o2.getStart() ? (o1.getLength() < o2.getLength() ? 1 : (o1.getLength() == o2.getLength() ? 0 : -1))
                    : (o1.getStart() < o2.getStart() ? -1 : (o1.getStart() == o2.getStart() ? 0 : 1));
        }
    }

    static final TokenComparator TOKEN_ORDER = new TokenComparator();

    /**
     * 格式化字符串为拼音
     *
     * @param str                 需要格式化汉字
     * @param seg                 分词器
     * @param dicts               多个拼音词典
     * @param separator           拼音结果的分隔符
     * @param matcher             分词结果匹配器
     * @return 拼音结果
     */
    static String convert(String str, Segmenter seg, List<PinyinDictionary> dicts, String separator, TokenMatcher matcher) {
        if (str == null || str.length() == 0) {
            return str;
        }
        if (seg != null && matcher != null) {
            Collection<TextMatch> tokens = seg.segment(str);
            List<TextMatch> matchTokens = matcher.match(tokens);

            // Sorting puts tokens in the order the scan reaches their starts; a token is used only
            // when its start equals the current position j.
            Collections.sort(matchTokens, TOKEN_ORDER);
            StringBuffer sb = new StringBuffer();
            int nextTokenIndex = 0;

            for (int j = 0; j < str.length(); ) {
                if (nextTokenIndex < matchTokens.size() && j == matchTokens.get(nextTokenIndex).getStart()) {
                    TextMatch token = matchTokens.get(nextTokenIndex);
                    // Throws IllegalArgumentException when no dictionary holds the word, which
                    // ends the whole conversion.
                    String[] pinyins = lookupPinyin(token.getText(), dicts);
                    for (int i = 0; i < pinyins.length; i++) {
                        sb.append(pinyins[i].toUpperCase());
                        if (i != pinyins.length - 1) {
                            sb.append(separator);
                        }
                    }
                    nextTokenIndex++;
                    // Jumps past the whole word, so its characters are not converted again one by
                    // one.
                    j += token.getLength();
                } else {
                    char ch = str.charAt(j);
                    sb.append(PinyinConverter.toPinyin(ch));
                    j++;
                }

                // The separator goes between units, not after the last: a two-character token at 0
                // in a three-character string with '-' gives its readings joined by '-', then '-',
                // then the last character's pinyin.
                if (j != str.length()) {
                    sb.append(separator);
                }
            }
            return sb.toString();
        }

        // Without a segmenter and matcher, convert character by character
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < str.length(); j++) {
            char ch = str.charAt(j);
            sb.append(PinyinConverter.toPinyin(ch));

            if (j != str.length() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 在汉字拼音词典中查找汉字的拼音
     *
     * @param word     需要转换为拼音的汉字
     * @param dicts    多个拼音词典
     * @return 汉字的拼音列表
     */
    static String[] lookupPinyin(String word, List<PinyinDictionary> dicts) {
        if (dicts != null) {
            for (final PinyinDictionary dict : dicts) {
                if (dict != null && dict.getWords() != null && dict.getWords().contains(word)) {
                    return dict.getPinyin(word);
                }
            }
        }
        throw new IllegalArgumentException("No pinyin dict contains word: " + word);
    }


}
