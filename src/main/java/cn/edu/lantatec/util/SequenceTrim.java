package cn.edu.lantatec.util;

/**
 * Common helpers for sequence text: the line separator, line wrapping, case and legal bases.
 */
public class SequenceTrim {

    /**
     * Line ends follow the platform, so written files differ between systems.
     */
    public static final String LINESEP = System.getProperty("line.separator");

    /**
     * Wraps the sequence into lines of at most width characters joined by LINESEP, with no
     * separator after the last line.
     */
    public static String formatSequence(String seq, int width) {
        StringBuilder sb = new StringBuilder();
        // width must be positive, since 0 never advances i. For example, "ACGTA" with width 2
        // gives "AC", "GT" and "A", and an empty sequence gives "".
        for (int i = 0; i < seq.length(); i += width) {
            if (i > 0) {
                sb.append(LINESEP);
            }
            sb.append(seq, i, Math.min(i + width, seq.length()));
        }
        return sb.toString();
    }

    public static String allToUpperCase(String seq) {
        return seq.toUpperCase();
    }

    /**
     * Only A, C, G, T, U and N, in either case, are legal bases.
     */
    public static boolean isLegal(char c) {
        return "ACGTUNacgtun".indexOf(c) >= 0;
    }
}
