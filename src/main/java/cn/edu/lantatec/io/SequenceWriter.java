/*
 * Writes sequence records as FASTA or FASTQ text, with one write overload per input type: FASTA
 * with QUAL, FASTQ, Qseq and Scarf. Each builds a FastaFormat or FastqFormat and writes its
 * toString and a newline, so every record ends with a line break. Color-space FASTA and FASTQ
 * input is turned into bases with ColorSpaceConverter first, and numeric or differently encoded
 * scores are converted through QualityEncoding.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.FastqFormat;
import cn.edu.lantatec.format.QseqFormat;
import cn.edu.lantatec.format.QualFormat;
import cn.edu.lantatec.format.ScarfFormat;
import cn.edu.lantatec.util.ColorSpaceConverter;
import cn.edu.lantatec.util.QualityEncoding;

import java.io.IOException;

public class SequenceWriter extends FormatWriter {

    /**
     * Only FASTA and FASTQ have cases in the write methods, so passing QSEQ, SCARF or any other
     * value writes nothing.
     */
    public static final int FASTA = 0;
    public static final int FASTQ = 1;
    public static final int QSEQ = 2;
    public static final int SCARF = 3;

    public SequenceWriter(String path, boolean isText) throws IOException {
        super(path, isText);
    }

    /**
     * qf is read only for FASTQ output, where it supplies one whitespace-separated number per
     * base; FASTA output ignores it.
     */
    public void write(int outType, FastaFormat in, QualFormat qf) throws FormatException, IOException {
        switch (outType) {
            case FASTA: {
                String seq = "";
                FastaFormat ff;
                if (in.isColorSpace()) {
                    seq = ColorSpaceConverter.converter(in.getSeq());
                    ff = new FastaFormat(in.getDescription(), seq);
                } else {
                    ff = in;
                }

                this.writeText(ff.toString());
                this.newLine();
            }
            break;
            case FASTQ: {
                String des = in.getDescription();
                String seq = "";
                String score = "";
                if (in.isColorSpace()) {
                    seq = ColorSpaceConverter.converter(in.getSeq());
                } else {
                    seq = in.getSeq();
                }
                String[] ss = qf.getScore().split("\\s");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ss.length; i++) {
                    // A record with no bases has no values, which splits into one empty token.
                    if (ss[i].isEmpty()) {
                        continue;
                    }
                    // Each number v becomes the character whose code is v plus
                    // SANGER_ENCODING_OFFSET, and the characters concatenate into one quality
                    // string; doubled whitespace also yields empty tokens, which the check above
                    // skips.
                    char c = (char) (Integer.parseInt(ss[i]) + QualityEncoding.SANGER_ENCODING_OFFSET);
                    sb.append(c);
                }
                score = sb.toString();
                FastqFormat ff = new FastqFormat(des, seq, score);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
        }
    }

    /**
     * args is read only for FASTQ output, where args[0] and args[1] hold the input and output
     * quality encodings as integers; FASTA output needs no args.
     */
    public void write(int outType, FastqFormat in, String[] args) throws FormatException, IOException {
        switch (outType) {
            case FASTA: {
                String des = in.getDescription();
                String seq = "";
                if (in.isColorSpace()) {
                    seq = ColorSpaceConverter.converter(in.getSeq());
                } else {
                    seq = in.getSeq();
                }

                FastaFormat ff = new FastaFormat(des, seq);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
            case FASTQ: {
                int inputType = Integer.parseInt(args[0]);
                int outputType = Integer.parseInt(args[1]);
                String seq = "";
                if (in.isColorSpace()) {
                    seq = ColorSpaceConverter.converter(in.getSeq());
                } else {
                    seq = in.getSeq();
                }
                String newScore = "";
                // Matching encodings copy the scores unchanged; differing ones are converted by
                // QualityEncoding.QualityConvert.
                if (inputType != outputType) {
                    newScore = QualityEncoding.QualityConvert(in.getScore(), inputType, outputType);
                } else {
                    newScore = in.getScore();
                }
                FastqFormat ff = new FastqFormat(in.getDescription(), seq, newScore);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
        }
    }

    public void write(int outType, QseqFormat in) throws IOException {
        switch (outType) {
            case FASTA: {
                // The description joins the fields as machine_run:lane:tile:x:y/read/filter, so
                // machine "M1", run 5, lane 1, tile 2, x 10, y 20, read 1 and filter 1 give
                // "M1_5:1:2:10:20/1/1"; the index field is not included.
                String des = in.getMachineName() + "_" + in.getRunNum() + ":" + in.getLaneNum()
                        + ":" + in.getTileNum() + ":" + in.getX()
                        + ":" + in.getY() + "/" + in.getReadNum() + "/" + in.getFilter();
                String seq = in.getSeq();
                FastaFormat ff = new FastaFormat(des, seq);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
            case FASTQ: {
                String des = in.getMachineName() + "_" + in.getRunNum() + ":" + in.getLaneNum()
                        + ":" + in.getTileNum() + ":" + in.getX()
                        + ":" + in.getY() + "/" + in.getReadNum() + "/" + in.getFilter();
                String seq = in.getSeq();
                // Scores are converted from Illumina 1.3 to Sanger.
                String score = QualityEncoding.QualityConvert(in.getScore(), QualityEncoding.ILLUMINA_1_3, QualityEncoding.SANGER);
                FastqFormat ff = new FastqFormat(des, seq, score);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
        }
    }

    public void write(int outType, ScarfFormat in) throws IOException {
        switch (outType) {
            case FASTA: {
                // The Scarf name is used unchanged as the FASTA description.
                String des = in.getName();
                String seq = in.getSeq();
                FastaFormat ff = new FastaFormat(des, seq);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
            case FASTQ: {
                String des = in.getName();
                String seq = in.getSeq();
                String score = "";
                // Scores split on single whitespace characters, and every token must be an
                // integer, since an empty token makes parseInt throw NumberFormatException.
                String[] ss = in.getScore().split("\\s");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ss.length; i++) {
                    // Each old Illumina value goes to an error probability and back as a Sanger
                    // Phred value, which is then offset by ILLUMINA_ENCODING_OFFSET to form the
                    // character.
                    int p = QualityEncoding.convertProbabilityToSangerPhred(
                            QualityEncoding.convertOldIlluminaPhredToProbability(
                                    Integer.parseInt(ss[i])));
                    char c = (char) (p + QualityEncoding.ILLUMINA_ENCODING_OFFSET);
                    sb.append(c);
                }
                score = sb.toString();
                FastqFormat ff = new FastqFormat(des, seq, score);
                this.writeText(ff.toString());
                this.newLine();
            }
            break;
        }
    }

}
