/*
 * Holds characters 7000 to 13999 of the range, built by PinyinTable when this class is first used.
 */
package unnamed;

/**
 * Pinyin codes of the characters 0x4E00 + 7000 on, in the layout PinyinConverter.readEntry reads.
 */
final class PinyinDataPart2 {
    static final byte[] index;
    static final byte[] data;

    static {
        byte[][] part = PinyinTable.part(7000);
        index = part[0];
        data = part[1];
    }
}
