/*
 * Converts each input file between the FASTA, FASTQ, QSEQ and SCARF sequence formats, always
 * producing FASTA or FASTQ output. convert walks the inherited input list, derives an output path
 * from the output type's suffix, and hands each file to convertOne. convertOne dispatches on the
 * (inType, outType) pair to one streaming routine. That routine pairs a format reader with a
 * SequenceWriter and copies record by record, closing both in a finally block. FASTA-to-FASTQ is
 * the one path that reads a second, companion file: quality scores located by getQual.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.FastqFormat;
import cn.edu.lantatec.format.QseqFormat;
import cn.edu.lantatec.format.QualFormat;
import cn.edu.lantatec.format.ScarfFormat;
import cn.edu.lantatec.io.FastaReader;
import cn.edu.lantatec.io.FastqReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.QseqReader;
import cn.edu.lantatec.io.QualReader;
import cn.edu.lantatec.io.ScarfReader;
import cn.edu.lantatec.io.SequenceWriter;
import cn.edu.lantatec.manager.Manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

public class SequenceConverter extends Converter {

    /**
     * These codes double as indexes into suffix, so the two must stay in the same order.
     */
    public final static int FASTA = 0, FASTQ = 1, QSEQ = 2, SCARF = 3;
    public final static String[] suffix = {"fasta", "fastq", "qseq", "scarf"};
    /**
     * outType must be FASTA or FASTQ for convertOne to write anything, and must lie in 0..3
     * because convert indexes suffix with it.
     */
    private int inType, outType;

    public SequenceConverter(String[] inputs, String outputDir, int inType, int outType, String[] args) {
        super(inputs, outputDir, args);
        this.inType = inType;
        this.outType = outType;
    }

    public void convertOne(String input, String path, String[] args) throws FileNotFoundException, IOException, FormatException {

        // Any pair not listed, such as an outType of QSEQ, falls through both switches. The method
        // then returns normally without writing, and convert counts that file as converted.
        switch (inType) {
            case FASTA:
                switch (outType) {
                    case FASTA:
                        fastaToFasta(input, path);
                        break;
                    case FASTQ:
                        // A null result means no companion .qual file was found, and fastaToFastq
                        // then falls back to its fixed default score.
                        String qual = getQual(input, args);
                        fastaToFastq(input, qual, path);
                        break;
                }
                break;
            case FASTQ:
                switch (outType) {
                    case FASTA:
                        fastqToFasta(input, path);
                        break;
                    case FASTQ:
                        // args must hold at least two entries here, otherwise an
                        // ArrayIndexOutOfBoundsException escapes convert, since convert does not
                        // catch it.
                        fastqToFastq(input, path, args[0], args[1]);
                        break;
                }
                break;
            case QSEQ:
                switch (outType) {
                    case FASTA:
                        qseqToFasta(input, path);
                        break;
                    case FASTQ:
                        qseqToFastq(input, path);
                        break;
                }
                break;
            case SCARF:
                switch (outType) {
                    case FASTA:
                        scarfToFasta(input, path);
                        break;
                    case FASTQ:
                        scarfToFastq(input, path);
                        break;
                }
                break;
        }

    }

    private static void fastaToFastq(String input, String qual, String output) throws FileNotFoundException, IOException, FormatException {
        FastaReader fr = new FastaReader(input);
        QualReader qr = null;
        // The qual reader exists only when a companion file was found. Its presence selects the
        // branch inside the loop for every record.
        if (qual != null) {
            qr = new QualReader(qual);
        }
        SequenceWriter sw = new SequenceWriter(output, true);

        try {
            while (fr.hasNext()) {
                FastaFormat ff;
                QualFormat qf;
                if (qr == null) {
                    ff = (FastaFormat) fr.readNext();
                    int ln = ff.getSeq().length();

                    // No qual file: every base gets score 40
                    qf = new QualFormat();
                    qf.createQual(40, ln);
                    sw.write(SequenceWriter.FASTQ, ff, qf);
                } else {
                    // Checked before each FASTA read, so a qual file with fewer records aborts the
                    // conversion. Extra qual records beyond the last FASTA record are silently
                    // ignored because the loop is driven by the FASTA reader.
                    if (!qr.hasNext()) {
                        throw new FormatException("The number of sequences in fasta is not equal to the number of scores in qual.");
                    }
                    ff = (FastaFormat) fr.readNext();
                    qf = (QualFormat) qr.readNext();
                    sw.write(SequenceWriter.FASTQ, ff, qf);
                }

            }
        } finally {
            // Runs on both success and a FormatException, so a partially written output is still
            // closed.
            fr.close();
            if (qr != null) {
                qr.close();
            }
            sw.close();
        }
    }

    /**
     * Looks for a file with the FASTA's base name and a .qual extension. It searches args[0] when
     * that entry is non-empty, otherwise the FASTA's own directory. Example: "/data/reads.v2.fa"
     * with no args gives "/data/reads.v2.qual". Only the last extension is stripped. Returns the
     * absolute path, or null if the file does not exist.
     */
    private static String getQual(String fasta, String[] args) throws FileNotFoundException {
        String dir = "";
        if (args != null && args.length > 0) {
            dir = args[0];
        }

        File f = new File(fasta);
        String name = f.getName();
        int dot = name.lastIndexOf(".");

        if (dot >= 0) {
            name = name.substring(0, dot);
        }

        // args[0] may itself be null, which also means the FASTA file's own directory.
        if (dir == null || dir.isEmpty()) {

            dir = f.getParent();
        }

        File qual = null;

        // getParent is null for a bare file name such as "reads.fa", so the lookup falls back to
        // "reads.qual" relative to the working directory.
        if (dir == null) {
            qual = new File(name + ".qual");
        } else {
            qual = new File(dir + File.separator + name + ".qual");

        }

        if (qual.exists() == false) {
            return null;
        }

        return qual.getAbsolutePath();
    }

    private static void fastaToFasta(String input, String output) throws FileNotFoundException, IOException, FormatException {
        FastaReader fr = new FastaReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);

        try {
            while (fr.hasNext()) {
                FastaFormat ff = (FastaFormat) fr.readNext();
                sw.write(SequenceWriter.FASTA, ff, null);
            }
        } finally {
            fr.close();
            sw.close();
        }
    }

    private static void fastqToFasta(String input, String output) throws FileNotFoundException, IOException, FormatException {
        FastqReader fr = new FastqReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);

        try {
            while (fr.hasNext()) {
                FastqFormat ff = (FastqFormat) fr.readNext();
                sw.write(SequenceWriter.FASTA, ff, null);
            }
        } finally {
            fr.close();
            sw.close();
        }
    }

    private static void fastqToFastq(String input, String output, String inType, String outType) throws FileNotFoundException, IOException, FormatException {
        FastqReader fr = new FastqReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);

        try {
            while (fr.hasNext()) {
                FastqFormat ff = (FastqFormat) fr.readNext();
                // The two strings from args are passed through to the writer unchanged. Its write
                // overload decides how they affect the output quality line.
                sw.write(SequenceWriter.FASTQ, ff, new String[]{inType, outType});
            }
        } finally {
            fr.close();
            sw.close();
        }

    }

    private static void qseqToFasta(String input, String output) throws FileNotFoundException, IOException, FormatException {
        QseqReader qr = new QseqReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);
        try {
            while (qr.hasNext()) {
                QseqFormat qf = (QseqFormat) qr.readNext();
                // QSEQ and SCARF records go through the two-argument write overload, since no
                // separate quality record accompanies them.
                sw.write(SequenceWriter.FASTA, qf);
            }
        } finally {
            qr.close();
            sw.close();
        }
    }

    private static void qseqToFastq(String input, String output) throws FileNotFoundException, IOException, FormatException {
        QseqReader qr = new QseqReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);
        try {
            while (qr.hasNext()) {
                QseqFormat qf = (QseqFormat) qr.readNext();
                sw.write(SequenceWriter.FASTQ, qf);
            }
        } finally {
            qr.close();
            sw.close();
        }
    }

    private static void scarfToFasta(String input, String output) throws FileNotFoundException, IOException, FormatException {
        ScarfReader sr = new ScarfReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);
        try {
            while (sr.hasNext()) {
                ScarfFormat sf = (ScarfFormat) sr.readNext();
                sw.write(SequenceWriter.FASTA, sf);
            }
        } finally {
            sr.close();
            sw.close();
        }
    }

    private static void scarfToFastq(String input, String output) throws FileNotFoundException, IOException, FormatException {
        ScarfReader sr = new ScarfReader(input);
        SequenceWriter sw = new SequenceWriter(output, true);
        try {
            while (sr.hasNext()) {
                ScarfFormat sf = (ScarfFormat) sr.readNext();
                sw.write(SequenceWriter.FASTQ, sf);
            }
        } finally {
            sr.close();
            sw.close();
        }
    }

    /**
     * Returns the number of inputs converted without a caught exception. A failure in one input is
     * logged and reported through oneFailed, and the loop moves on to the next input.
     */
    public int convert() {
        int num = 0;
        for (int i = 0; i < inputs.length; i++) {
            // The output name is computed before the try, so it uses the extension for the target
            // format, not the source.
            String name = getOutputName(inputs[i], suffix[outType], outputDir);
            try {
                convertOne(inputs[i], name, args);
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
