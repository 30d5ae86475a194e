package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.FastqFormat;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.SequenceWriter;

import java.io.IOException;

import net.sf.samtools.SAMRecord;

/**
 * Converts each SAM/BAM input to FASTQ as SamToFasta does to FASTA, writing the base qualities
 * restored in the same way as the bases.
 */
public class SamToFastq extends SamToFasta {

    public SamToFastq(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
        outputSuffix = "fastq";
    }

    @Override
    void write(final SequenceWriter writer, final String header, final SAMRecord read,
            final String bases, final int basesToTrim, final Integer maxBasesToWrite)
            throws IOException, FormatException {
        // Qualities go through the same restore with the same trim and limit as the bases, so both
        // strings keep one length. In the tests, clipped qualities are cut with their bases, while
        // bases masked with N keep their qualities.
        String quals = restore(read, read.getBaseQualityString(), false, basesToTrim, maxBasesToWrite);
        // The record has no trailing separator, so the newline after it is written here.
        writer.writeText(new FastqFormat(header, bases, quals).toString());
        writer.newLine();
    }
}
