package unnamed;

import java.util.List;

public final class PinyinConverter {
    /**
     * When the segmenter or matcher is null, conversion goes character by character.
     */
    static Segmenter segmenter;
    static TokenMatcher matcher;
    static List<PinyinDictionary> dictionaries;

    /**
     * 格式化汉字为汉语拼音
     *
     * @param input     输入字符串
     * @param separator 拼音间分隔符
     * @return 拼音结果
     */
    public static String convert(String input, String separator) {
        return PinyinFormatter.convert(input, segmenter, dictionaries, separator, matcher);
    }

    /**
     * 把汉字转换为汉语拼音
     *
     * @param ch 需要转的汉字
     * @return 转换结果, 如果非汉字, 原样返回;
     * 如果是多音字, 只返回第一个发音
     */
    public static String toPinyin(char ch) {
        if (isChinese(ch)) {
            // U+3007 lies outside the 0x4E00 block, so it is handled apart from the table.
            if (ch == '\u3007') {
                return "LING";
            }
            return PinyinTable.pinyins[getPinyinIndex(ch)];
        }
        return String.valueOf(ch);
    }

    /**
     * 判定输入的是否是汉字
     *
     * @param ch 被校验的字符
     * @return true代表是汉字
     */
    public static boolean isChinese(char ch) {
        // 0x3007 counts as a Chinese character as well
        return (ch >= 0x4E00 && ch <= 0x9FA5 && getPinyinIndex(ch) > 0) || 0x3007 == ch;
    }

    /**
     * Offsets from 0x4E00 are split into blocks of 7000, e.g. offset 7005 reads position 5 of part
     * 2.
     */
    private static int getPinyinIndex(char ch) {
        final int offset = ch - 0x4E00;
        if (offset >= 0 && offset < 7000) {
            return readEntry(PinyinDataPart1.index, PinyinDataPart1.data, offset);
        }
        if (7000 <= offset && offset < 14000) {
            return readEntry(PinyinDataPart2.index, PinyinDataPart2.data, offset - 7000);
        }
        return readEntry(PinyinDataPart3.index, PinyinDataPart3.data, offset - 14000);
    }

    /**
     * Builds a 9-bit value, 0 to 511: the low 8 bits come from data, the ninth from one bit of
     * ninthBits. Each byte of ninthBits covers 8 offsets, e.g. offset 10 uses ninthBits[1] with
     * mask 2.
     */
    private static short readEntry(byte[] ninthBits, byte[] data, int offset) {
        int index = offset / 8;
        int mod = offset % 8;
        short value = (short) (data[offset] & 0x00ff);

        if ((ninthBits[index] & PinyinTable.bitMasks[mod]) != 0) {
            value |= (short) 0x100;
        }
        return value;
    }
}
