/*
 * Checks quality-string conversion between the Sanger, Solexa and Illumina encodings, plus the
 * colour-space check and decoder, using short exact strings and the exceptions thrown for
 * characters outside each alphabet.
 */
package cn.edu.lantatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.edu.lantatec.io.FormatException;

import org.junit.Test;

/**
 * Quality score encodings and colour space decoding.
 */
public class EncodingTest {

    @Test
    public void solexaAndPhredScalesMeetAtHighScoresAndDifferAtLowOnes() {
        assertEquals("I+", QualityEncoding.QualityConvert("hJ", QualityEncoding.SOLEXA, QualityEncoding.SANGER));
        assertEquals("hJ", QualityEncoding.QualityConvert("I+", QualityEncoding.SANGER, QualityEncoding.SOLEXA));
        assertEquals("hJ", QualityEncoding.QualityConvert("hJ", QualityEncoding.SOLEXA, QualityEncoding.ILLUMINA_1_3));
        // Score 40 survives a round trip through an error probability.
        assertEquals(40, QualityEncoding.convertProbabilityToOldIlluminaPhred(
                QualityEncoding.convertOldIlluminaPhredToProbability(40)));
    }

    @Test
    public void illuminaPhredShiftsToSanger() {
        // B (66) is 2 at offset 64, and # (35) is 2 at offset 33.
        assertEquals("I#", QualityEncoding.QualityConvert("hB", QualityEncoding.ILLUMINA_1_5, QualityEncoding.SANGER));
        assertEquals("hB", QualityEncoding.QualityConvert("I#", QualityEncoding.SANGER, QualityEncoding.ILLUMINA_1_3));
    }

    @Test(expected = IllegalArgumentException.class)
    public void charactersBelowTheLowestQualityAreRefused() {
        // A space is 32, below ! at 33, the lowest Sanger character.
        QualityEncoding.QualityConvert("I I", QualityEncoding.SANGER, QualityEncoding.ILLUMINA_1_3);
    }

    @Test
    public void colourSpaceIsRecognisedAndDecoded() throws Exception {
        assertTrue(ColorSpaceConverter.checkColorspace("T0123"));
        assertFalse(ColorSpaceConverter.checkColorspace("ACGT"));
        // A lowercase primer works too: g with 1 is T, T with 3 is A, A with 2 is G, and G with 0
        // is G.
        assertEquals("TAGG", ColorSpaceConverter.converter("g1320"));
    }

    @Test(expected = FormatException.class)
    public void unknownColoursAreRefused() throws Exception {
        // x is neither a colour digit nor a dot.
        ColorSpaceConverter.converter("T01x");
    }
}
