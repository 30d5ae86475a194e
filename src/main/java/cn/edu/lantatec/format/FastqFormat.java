/*
 * Holds one FASTQ record and renders it as four text lines joined by the platform line separator.
 * Whether the sequence is colour space is worked out once, when the record is built.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.ColorSpaceConverter;
import cn.edu.lantatec.util.SequenceTrim;

/**
 * One FASTQ record: a description, a sequence and its quality string.
 */
public class FastqFormat extends NGSFormat {

    private String description;
    private String seq;
    private String score;
    private boolean isColorSpace;

    public FastqFormat(String des, String seq, String score) {
        this.description = des;
        this.seq = seq;
        this.score = score;
        this.isColorSpace = ColorSpaceConverter.checkColorspace(seq);
        suffix = "fastq";
    }

    public String getDescription() {
        return description;
    }

    public String getSeq() {
        return seq;
    }

    public String getScore() {
        return score;
    }

    public boolean isColorSpace() {
        return isColorSpace;
    }

    @Override
    public String toString() {
        // There is no separator after the quality line, so callers add the final line break. For
        // example, "r1", "ACGT" and "IIII" on a "\n" system give "@r1\nACGT\n+\nIIII".
        return "@" + description + SequenceTrim.LINESEP + seq + SequenceTrim.LINESEP + "+"
                + SequenceTrim.LINESEP + score;
    }
}
