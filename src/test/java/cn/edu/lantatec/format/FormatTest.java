/*
 * Builds format records from strings and checks their text or sequence comes back as expected.
 */
package cn.edu.lantatec.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Records built in code rather than read from a file.
 */
public class FormatTest {

    @Test
    public void twoBitSequenceSetFromAStringReadsBack() {
        TwoBitSequence tbs = new TwoBitSequence();
        tbs.setSeqAndNBlock("ACGTNNA");
        assertEquals("ACGTNNA", tbs.getSequence());
    }

    @Test
    public void bedRowOfThreeColumnsWritesOnlyThose() {
        // Each of the three columns is followed by a tab, the last one included.
        assertEquals("chr1\t0\t10\t", new BedLine("chr1", "0", "10").toString());
    }
}
