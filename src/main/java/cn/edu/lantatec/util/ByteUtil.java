package cn.edu.lantatec.util;

/**
 * Converts the 4-byte integer fields of 2bit files, least significant byte first.
 */
public class ByteUtil {

    public static byte[] int2Bytes(int n) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits. For example, 258 gives {2, 1, 0, 0}.
            b[i] = (byte) (n >>> (8 * i));
        }
        return b;
    }

    public static int bytes2Int(byte[] b) {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending over the higher bytes. b
            // must hold at least 4 bytes.
            n |= (b[i] & 0xFF) << (8 * i);
        }
        return n;
    }

    /**
     * Returns the 4 bytes in reverse order, for a file written in the other byte order.
     */
    public static byte[] byteSwap(byte[] b) {
        return new byte[]{b[3], b[2], b[1], b[0]};
    }

    /**
     * Returns the 8 bits of b as '0' and '1' characters, the highest bit first.
     */
    public static String byte2bits(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // The mask leaves one bit whatever the sign, so 5 gives "00000101".
            sb.append((b >> i) & 1);
        }
        return sb.toString();
    }
}
