package cn.edu.lantatec.util;

import cn.edu.lantatec.io.FormatException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translate coloseq sequence into DNA sequence
 * 
 */
public class ColorSpaceConverter {

    /**
     * Performs colorspace conversion.
     * 
     * @param cs to be convert.
     * @return converted string.
     * @throws FormatException if something goes wrong.
     */
    public static String converter(String cs) throws FormatException {
        // Only the ends are trimmed, so inner whitespace later fails as an unexpected colour
        // character.
        cs = cs.trim();
        if (cs.isEmpty()) {
            return "";
        }

        // The first character is the primer base and every later one is a colour digit;
        // upper-casing lets a lower-case primer base pass the GATC check.
        char[] csChars = cs.toUpperCase().toCharArray();
        // One base per colour, so the primer base itself is not part of the result; "T0123" gives
        // four bases.
        char[] result = new char[csChars.length - 1];

        // Now we convert it
        for (int i = 1; i < csChars.length; i++) { // i has target array offset
            // Each colour is decoded against the previous base: the primer for the first colour,
            // otherwise the base just written. For "T0123" that gives T, G, A, T.
            char refBase = (i == 1 ? csChars[i - 1] : result[i - 2]);
            // An N reference cannot be decoded, so a primer of N or any base other than GATC fails
            // here.
            if ("GATC".indexOf(refBase) < 0) {
                throw new FormatException("Refbase was " + refBase
                        + " at position " + i);
            }
            char csVal = csChars[i];
            switch (csVal) {
                // Once a colour is unknown every later base depends on it, so the whole remaining
                // tail becomes N.
                case '4':
                case '5':
                case '6':
                case '.':
                    // Fill the rest of the sequence with Ns.
                    for (; i < csChars.length; i++) {
                        result[i - 1] = 'N';
                    }
                    break;
                // Colour 0 means no change, so the base repeats.
                case '0':
                    switch (refBase) {
                        case 'G':
                            result[i - 1] = 'G';
                            break;
                        case 'A':
                            result[i - 1] = 'A';
                            break;
                        case 'T':
                            result[i - 1] = 'T';
                            break;
                        case 'C':
                            result[i - 1] = 'C';
                            break;
                    }
                    break;
                // Colours 1 to 3 each pair the bases off and are their own inverse, for example G
                // and T under colour 1.
                case '1':
                    switch (refBase) {
                        case 'G':
                            result[i - 1] = 'T';
                            break;
                        case 'T':
                            result[i - 1] = 'G';
                            break;
                        case 'A':
                            result[i - 1] = 'C';
                            break;
                        case 'C':
                            result[i - 1] = 'A';
                            break;
                    }
                    break;
                case '2':
                    switch (refBase) {
                        case 'G':
                            result[i - 1] = 'A';
                            break;
                        case 'A':
                            result[i - 1] = 'G';
                            break;
                        case 'T':
                            result[i - 1] = 'C';
                            break;
                        case 'C':
                            result[i - 1] = 'T';
                            break;
                    }
                    break;
                case '3':
                    switch (refBase) {
                        case 'G':
                            result[i - 1] = 'C';
                            break;
                        case 'C':
                            result[i - 1] = 'G';
                            break;
                        case 'T':
                            result[i - 1] = 'A';
                            break;
                        case 'A':
                            result[i - 1] = 'T';
                            break;
                    }
                    break;
                default:
                    // Any character outside 0-6 and '.' stops the conversion.
                    throw new FormatException("Unexpected cs char " + csVal);
            }
        }

        return new String(result);
    }

    /**
     * Check if the sequence fit color text format(regular expression).
     * 
     * @param seq to be convert.
     * @return true or false.
     */
    public static boolean checkColorspace(String seq) {
        // One base (N allowed, either case) followed by at least one colour digit or '.', so a
        // lone base does not match even though converter accepts it.
        String regex = "^[GATCNgatcn][\\.0123456]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(seq);
        if (matcher.find()) {
            return true;
        }
        return false;
    }
}
