/*
 * Builds 2bit files from FASTA. Records are read with FastaReader, createTwoBit turns each record
 * into an index entry and a packed sequence, and the writers emit the header, then the index, then
 * the sequences. That order matters because writeIndex computes each sequence's byte offset from
 * the 16-byte header and the sizes of every block written before it. convert merges all inputs
 * into one output and reports each input's status, while convertOne converts a single input to a
 * given path and lets errors propagate.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.TwoBitFormat;
import cn.edu.lantatec.format.TwoBitIndex;
import cn.edu.lantatec.format.TwoBitSequence;
import cn.edu.lantatec.io.FastaReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.util.ByteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

public class FastaToTwoBit extends Converter {

    public FastaToTwoBit(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
    }

    /**
     * 创建TwoBitFormat
     *
     * @param ff
     * @return
     */
    private TwoBitFormat createTwoBit(FastaFormat[] ff) {
        TwoBitFormat tbf = new TwoBitFormat();
        int seqCount = ff.length;
        tbf.setSequenceCount(seqCount);

        // Index entry i and sequence i are added together in record order, and writeIndex relies
        // on that pairing when it computes offsets.
        for (FastaFormat f : ff) {
            TwoBitIndex tbi = new TwoBitIndex();
            String name = f.getDescription();
            tbi.setName(name);
            tbf.addIndex(tbi);

            TwoBitSequence tbs = new TwoBitSequence();
            String seq = f.getSeq();
            tbs.dnaSize = seq.length();
            tbs.setSeqAndNBlock(seq);
            tbf.addSequence(tbs);
        }
        return tbf;
    }

    /**
     * 写头文件
     *
     * @param mt
     * @param tbf
     * @throws IOException
     */
    private void writeHeader(FormatWriter mt, TwoBitFormat tbf) throws IOException {
        // Four ints make up the 16-byte header, which writeIndex takes as its starting offset.
        byte[] buf = ByteUtil.int2Bytes(TwoBitFormat.getSignature());
        mt.writeBinary(buf);
        buf = ByteUtil.int2Bytes(tbf.getVersion());
        mt.writeBinary(buf);
        buf = ByteUtil.int2Bytes(tbf.getSequenceCount());
        mt.writeBinary(buf);
        buf = ByteUtil.int2Bytes(tbf.getReserved());
        mt.writeBinary(buf);
    }

    private void writeIndex(FormatWriter mt, TwoBitFormat tbf) throws IOException {

        for (int i = 0; i < tbf.getIndex().length; i++) {
            // The offset is recomputed from scratch for each entry: 16 header bytes, plus the size
            // of every index entry, plus each earlier sequence block.
            int offset = 16;
            for (int j = 0; j < tbf.getIndex().length; ++j) {
                TwoBitIndex tbi2 = tbf.getIndex()[j];
                offset += tbi2.getByteSize();
                if (i > j) {
                    // Packs four bases per byte, rounded up, so 10 bases take 3 bytes.
                    int seqLen = (tbf.getSequence()[j].dnaSize + 3) / 4;
                    // Each earlier sequence adds its packed bytes, plus 16 for the four ints that
                    // writeSequence puts before the data, plus 8 per N block for its start and
                    // size. For example, two 10-byte entries and a first sequence of 10 bases with
                    // no N blocks give offsets of 36 and 36 + 3 + 16 = 55. The count matches the
                    // file only while getDNA holds (dnaSize + 3) / 4 bytes.
                    offset += seqLen + 16;
                    int nbc = tbf.getSequence()[j].nBlockCount;
                    if (nbc > 0) {
                        offset += nbc * 8;
                    }
                }
            }
            byte[] offsetb = ByteUtil.int2Bytes(offset);
            TwoBitIndex tbi2 = tbf.getIndex()[i];
            // The computed offset is also stored on the index entry itself.
            tbi2.setOffset(offset);

            // Entry layout: the name size goes in byte 0, the name bytes start at byte 1, and the
            // offset fills the last four bytes. getBytes encodes the name with the platform
            // default charset.
            byte[] buf = new byte[tbi2.getByteSize()];
            buf[0] = tbi2.getNameSize();
            byte[] nameb = tbi2.getName().getBytes();
            System.arraycopy(nameb, 0, buf, 1, nameb.length);
            System.arraycopy(offsetb, 0, buf, buf.length - 4, 4);
            mt.writeBinary(buf);
        }
    }

    private void writeSequence(FormatWriter mt, TwoBitFormat tbf) throws IOException {
        for (int i = 0; i < tbf.getSequenceCount(); i++) {
            TwoBitSequence tbs = tbf.getSequence()[i];
            Byte[] seq = tbs.getDNA();
            byte[] buf = ByteUtil.int2Bytes(tbs.dnaSize);
            mt.writeBinary(buf);
            buf = ByteUtil.int2Bytes(tbs.nBlockCount);
            mt.writeBinary(buf);
            for (int j = 0; j < tbs.nBlockCount; j++) {
                buf = ByteUtil.int2Bytes(tbs.nBlockStarts[j]);
                mt.writeBinary(buf);
            }
            for (int j = 0; j < tbs.nBlockCount; j++) {
                buf = ByteUtil.int2Bytes(tbs.nBlockSizes[j]);
                mt.writeBinary(buf);
            }
            // These two zero ints belong to the 16 bytes per sequence that writeIndex counts, so
            // changing what is written here means changing that count too.
            buf = ByteUtil.int2Bytes(0);
            mt.writeBinary(buf);
            buf = ByteUtil.int2Bytes(0);
            mt.writeBinary(buf);
            // The boxed bytes are copied into a primitive array so the data can be written in one
            // call.
            byte[] seqb = new byte[seq.length];
            for (int j = 0; j < seq.length; j++) {
                seqb[j] = seq[j];
            }
            mt.writeBinary(seqb);
        }
    }

    @Override
    public int convert() {
        int num = 0;
        ArrayList<FastaFormat> array = new ArrayList<>();
        boolean[] failed = new boolean[inputs.length];

        // All inputs are merged into one 2bit file named after the first input; a file that cannot
        // be read is logged, reported as failed and left out.
        for (int i = 0; i < inputs.length; i++) {
            // Records go into a per-file list first, so a file that fails part way through adds
            // none of its records.
            ArrayList<FastaFormat> one = new ArrayList<>();
            try {
                FastaReader fr = new FastaReader(inputs[i]);
                try {
                    while (fr.hasNext()) {
                        one.add((FastaFormat) fr.readNext());
                    }
                } finally {
                    fr.close();
                }
                array.addAll(one);
                num++;
            } catch (FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                failed[i] = true;
            } catch (IOException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                failed[i] = true;
            } catch (FormatException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                failed[i] = true;
            }
        }
        FastaFormat[] ff = new FastaFormat[array.size()];
        ff = array.toArray(ff);
        // The TwoBitFormat is built even when no input was read; it is then empty and goes unused.
        TwoBitFormat tbf = createTwoBit(ff);
        // The output name comes from inputs[0] even when that input failed, so inputs must not be
        // empty.
        String output = getOutputName(inputs[0], "2bit", outputDir);
        // Nothing is written when no input could be read.
        if (num > 0) {
            try {
                FormatWriter mt = new FormatWriter(output, false);
                try {
                    writeHeader(mt, tbf);
                    writeIndex(mt, tbf);
                    writeSequence(mt, tbf);
                } finally {
                    mt.close();
                }
            } catch (IOException ex) {
                Manager.logger.log(Level.SEVERE, null, ex);
                // A partial file is removed, and every input is reported as failed.
                new File(output).delete();
                Arrays.fill(failed, true);
                num = 0;
            }
        }

        // The inputs that were read and written are reported as finished and counted.
        for (int i = 0; i < inputs.length; i++) {
            if (failed[i]) {
                oneFailed(i);
            } else {
                oneFinish(i);
            }
        }
        return num;
    }

    @Override
    public void convertOne(String input, String output, String[] args) throws FileNotFoundException, IOException, FormatException, Exception {
        // Read and write errors are passed on, so the caller can tell that this file failed.
        ArrayList<FastaFormat> array = new ArrayList<>();

        // Unlike convert, nothing is logged or reported here; the caller handles status for this
        // file.
        FastaReader fr = new FastaReader(input);
        try {
            while (fr.hasNext()) {
                array.add((FastaFormat) fr.readNext());
            }
        } finally {
            fr.close();
        }

        FastaFormat[] ff = new FastaFormat[array.size()];
        ff = array.toArray(ff);
        TwoBitFormat tbf = createTwoBit(ff);

        FormatWriter mt = new FormatWriter(output, false);
        try {
            writeHeader(mt, tbf);
            writeIndex(mt, tbf);
            writeSequence(mt, tbf);
        } finally {
            mt.close();
        }
    }
}
