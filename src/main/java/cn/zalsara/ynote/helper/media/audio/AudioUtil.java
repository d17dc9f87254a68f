package cn.zalsara.ynote.helper.media.audio;

public class AudioUtil {

    /**
     * @param l, 低位str
     * @param h, 高位str
     */
    public static short getShort(byte l, byte h) {
        // Masking l stops its sign bit from filling the high byte; h needs no mask because the
        // short cast keeps only 16 bits, so bytes 0xFF, 0x01 give 511.
        return (short) ((l & 0xff) | (h << 8));
    }

    public static boolean canNoiseSuppressor() {
        return true;
    }
}
