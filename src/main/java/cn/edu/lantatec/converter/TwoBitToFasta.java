/*
 * Unpacks each 2bit input into FASTA, either as one multi-record file or as one file per contained
 * sequence. convert iterates the inputs and calls convertOne for each. convertOne reads the header
 * and index once, then builds every sequence in memory through getOneFasta before writing
 * anything. Per-sequence output paths are checked by checkInside against the output directory
 * before they are opened.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.TwoBitFormat;
import cn.edu.lantatec.format.TwoBitIndex;
import cn.edu.lantatec.format.TwoBitSequence;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.SequenceWriter;
import cn.edu.lantatec.io.TwoBitReader;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.util.SequenceTrim;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

public class TwoBitToFasta extends Converter {

    public TwoBitToFasta(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
    }

    @Override
    public void convertOne(String input, String output, String[] args) throws FileNotFoundException, IOException, FormatException {
        TwoBitReader tbreader = new TwoBitReader(input);
        TwoBitFormat tbf = (TwoBitFormat) tbreader.readNext();
        // One FASTA record is built per index entry, and all of them are held in memory before the
        // first write.
        int n = tbf.getIndex().length;
        FastaFormat[] ff = new FastaFormat[n];
        for (int i = 0; i < n; i++) {
            ff[i] = getOneFasta(input, tbf, i);
        }

        // Boolean.parseBoolean treats only a case-insensitive "true" as true, so any other text,
        // including null, selects per-sequence files. args must be non-empty.
        boolean inOneFile = Boolean.parseBoolean(args[0]);
        if (inOneFile == true) {
            SequenceWriter sw = new SequenceWriter(output, true);
            try {
                for (FastaFormat f : ff) {
                    sw.write(SequenceWriter.FASTA, f, null);
                }
            } finally {
                sw.close();
            }
        } else {
            // One file per sequence, named after the sequence
            for (FastaFormat f : ff) {
                // Assumes output ends in the six characters ".fasta". Example: "/out/genome.fasta"
                // with a sequence named "chr1" becomes "/out/genome_chr1.fasta".
                String newPath = output.substring(0, output.length() - 6) + "_" + f.getDescription() + ".fasta";
                // The sequence name comes from the input file, so the combined path is resolved
                // and rejected before any file is created for it.
                checkInside(new File(output).getAbsoluteFile().getParentFile(), newPath);
                SequenceWriter sw = new SequenceWriter(newPath, true);
                sw.write(SequenceWriter.FASTA, f, null);
                sw.close();
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator makes a sibling directory such as "/out2" fail the prefix test against
     * "/out".
     */
    private static void checkInside(File base, String path) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!new File(path).getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Output path is outside of the output directory: " + path);
        }
    }

    private FastaFormat getOneFasta(String inputFile, TwoBitFormat tbf, int index) throws FileNotFoundException, FormatException, IOException {
        TwoBitIndex tbi = tbf.getIndex()[index];
        String des = tbi.getName();
        // A fresh reader is opened for each sequence, and readSequence is given the already parsed
        // header and the index position.
        TwoBitReader tbreader = new TwoBitReader(inputFile);
        TwoBitSequence tbs = tbreader.readSequence(tbf, index);
        // The raw sequence is reformatted by SequenceTrim with a width argument of 80 before it is
        // stored in the record.
        String seq = SequenceTrim.formatSequence(tbs.getSequence(), 80);
        return new FastaFormat(des, seq);
    }

    @Override
    public int convert() {
        int num = 0;
        for (int i = 0; i < inputs.length; i++) {
            // The extension is always "fasta", which is what the six-character strip in split mode
            // relies on.
            String path = getOutputName(inputs[i], "fasta", outputDir);
            try {
                convertOne(inputs[i], path, args);
                num++;
                oneFinish(i);
            } catch (FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            } catch (IOException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            } catch (FormatException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }
        }
        return num;
    }
}
