/*
 * Computes a pinyin code for every character of the CJK range once per process, in the static
 * block, and hands it out in slices. The first loop asks pinyin4j for each character and gathers
 * the distinct readings. The list is then fixed with "" in front, and each character's code is the
 * position of its reading, found by binary search. part() splits those codes into 8-bit data and a
 * ninth-bit bitmap for the PinyinDataPart classes.
 */
package unnamed;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Pinyin of the characters 0x4E00 to 0x9FA5, built from pinyin4j when the class is loaded: the
 * first reading of each character, upper case, without tone, ü written as V. pinyins holds the
 * distinct readings, sorted, after the placeholder at index 0, which stands for "not Chinese".
 */
final class PinyinTable {
    /**
     * bitMasks[k] selects bit k of a byte; part() sets bit offset % 8 of index byte offset / 8.
     */
    static final byte[] bitMasks = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80};
    static final String[] pinyins;
    /**
     * Index into pinyins of each character, from 0x4E00 on.
     */
    private static final short[] codes;

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // 0x9FA5 - 0x4E00 + 1 = 20902 entries; a character that pinyin4j has no reading for stays
        // null and keeps code 0.
        String[] readings = new String[0x9FA5 - 0x4E00 + 1];
        TreeSet<String> distinct = new TreeSet<String>();
        for (int i = 0; i < readings.length; i++) {
            String[] all;
            try {
                all = PinyinHelper.toHanyuPinyinStringArray((char) (0x4E00 + i), format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Only tone marks without ü as Unicode are refused; this format has neither.
                throw new IllegalStateException(e);
            }
            if (all != null && all.length > 0) {
                readings[i] = all[0];
                distinct.add(all[0]);
            }
        }
        List<String> list = new ArrayList<String>(distinct.size() + 1);
        list.add("");
        list.addAll(distinct);
        pinyins = list.toArray(new String[list.size()]);
        // A short holds the positions, but part() keeps only nine bits of each, so codes must stay
        // below 512.
        codes = new short[readings.length];
        for (int i = 0; i < readings.length; i++) {
            if (readings[i] != null) {
                // "" sorts first, so the whole list stays sorted.
                codes[i] = (short) Collections.binarySearch(list, readings[i]);
            }
        }
    }

    /**
     * The {index, data} arrays of the part whose first character is 0x4E00 + start, covering up to
     * 7000 characters: data holds the low 8 bits of each code, index one bit per character (the
     * ninth bit), eight characters a byte.
     */
    static byte[][] part(int start) {
        // Example: start 14000 gives length 20902 - 14000 = 6902 and an index of (6902 + 7) / 8 =
        // 863 bytes; rounding up gives a final partial byte its slot.
        int length = Math.min(7000, codes.length - start);
        byte[] index = new byte[(length + 7) / 8];
        byte[] data = new byte[length];
        for (int offset = 0; offset < length; offset++) {
            int code = codes[start + offset];
            // The byte cast keeps bits 0 to 7: code 300 stores 44 here and sets the index bit,
            // since 300 = 256 + 44.
            data[offset] = (byte) code;
            if ((code & 0x100) != 0) {
                index[offset / 8] |= bitMasks[offset % 8];
            }
        }
        return new byte[][]{index, data};
    }
}
