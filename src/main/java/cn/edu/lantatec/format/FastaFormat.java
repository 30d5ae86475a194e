/*
 * Holds one FASTA record, a description and a sequence, plus a flag for color-space sequences. The
 * two-string constructor sets the flag by passing the sequence to
 * ColorSpaceConverter.checkColorspace, while the three-argument one takes it as given. GffFormat
 * reads getSeq to decide whether to append a FASTA section.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.ColorSpaceConverter;
import cn.edu.lantatec.util.SequenceTrim;

public class FastaFormat extends NGSFormat {

    private String description;
    private String seq;
    private boolean isColorSpace;

    public FastaFormat(String des, String seq) {
        this.description = des;
        this.seq = seq;
        this.isColorSpace = ColorSpaceConverter.checkColorspace(seq);
        suffix = "fasta";
    }

    public FastaFormat(String des, String seq, boolean isColorSpace) {
        this.description = des;
        this.seq = seq;
        this.isColorSpace = isColorSpace;
        suffix = "fasta";
    }

    public FastaFormat() {
        suffix = "fasta";
    }

    public String getDescription() {
        return description;
    }

    public boolean isColorSpace() {
        return isColorSpace;
    }

    public String getSeq() {
        return seq;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsColorSpace(boolean isColorSpace) {
        this.isColorSpace = isColorSpace;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    @Override
    public String toString() {
        // The sequence is written on one line after the header, and the color-space flag does not
        // change the text. For example, "r1" and "ACGT" give ">r1", LINESEP, "ACGT".
        return ">" + description + SequenceTrim.LINESEP + seq;
    }
}
