/*
 * Runs real conversions on small files in a temporary folder, either through the command-line
 * entry point or by calling Manager.start directly. Each test then reads back the output files and
 * the per-input task statuses. The tests pin down how SAM reads are split by read group and mate,
 * and how clipping treats qualities. They also check how 2bit files are written and read, and how
 * output names avoid existing files.
 */
package cn.edu.lantatec.converter;

import static cn.edu.lantatec.manager.CommandLineTest.run;
import static cn.edu.lantatec.manager.CommandLineTest.waitForRun;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.edu.lantatec.manager.CommandLineTest;
import cn.edu.lantatec.manager.Manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the conversions rest on: SAM/BAM read extraction, the 2bit layout and output naming.
 */
public class ConverterRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh folder for each test from setUp. Some tests point it at another folder so earlier
     * outputs do not change the names.
     */
    String out;

    @Before
    public void setUp() throws IOException {
        out = tmp.newFolder("out").getPath();
    }

    String write(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    String write(String name, String text) throws IOException {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    String read(String dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The empty script name and the given type code select a conversion. waitForRun returns once
     * the run is over, so Manager.log then holds one status per input, in input order.
     */
    void start(int type, String[] args, String... inputs) throws InterruptedException {
        new Manager().start(inputs, out, "", args, type);
        waitForRun();
    }

    @Test
    public void readGroupsGetTheirOwnFilesInTheOutputFolder() throws Exception {
        String sam = write("a.sam", CommandLineTest.SAM);
        // The values after the option are positional. Output files are named after the read group,
        // with _1 and _2 for first and second mates, and the unpaired r2 goes with the first
        // mates.
        run("-i", sam, "-o", out, "-t", "-sm2fa", "", "true", "true", "false", "", "", "0", "", "0", "");
        assertEquals(">p1/1\nACGG\n>r2\nCGGTT\n", read(out, "L1_1"));
        assertEquals(">p1/2\nAGTT\n", read(out, "L1_2"));
        String fq = tmp.newFolder("fq").getPath();
        run("-i", sam, "-o", fq, "-t", "-sm2fq", "", "true", "true", "false", "", "", "0", "", "0", "");
        // The same run as FASTQ shows each read's qualities following its bases, for example p1/1
        // with ABCD.
        assertEquals("@p1/1\nACGG\n+\nABCD\n@r2\nCGGTT\n+\nMLKJI\n", read(fq, "L1_1"));
        assertEquals("@p1/2\nAGTT\n+\nHGFE\n", read(fq, "L1_2"));
        // A group whose first read is unpaired still gets its second file with its first pair, and
        // reads with no read group are named after the input.
        String mixed = write("mixed.sam", CommandLineTest.SAM.replaceAll("(p1\t.*\n)(p1\t.*\n)(r2.*\n)", "$3$1$2")
                + "u1\t4\t*\t0\t0\t*\t*\t0\t0\tGGA\tIII\n");
        // A new folder, so the L1 files written above do not push these outputs to other names.
        out = tmp.newFolder("mixed").getPath();
        // The same ten positional values as the command-line runs, passed directly with type 501.
        start(501, new String[]{"x.fa", "true", "true", "false", "", "", "0", "", "0", ""}, mixed);
        assertArrayEquals(new int[]{1}, Manager.log.getTaskStatus());
        assertEquals(">r2\nCGGTT\n>p1/1\nACGG\n", read(out, "L1_1"));
        assertEquals(">p1/2\nAGTT\n", read(out, "L1_2"));
        assertEquals(">u1\nGGA\n", read(out, "mixed_1"));
    }

    @Test
    public void clippingCutsQualitiesWithTheBasesOrMasksBasesWithN() throws Exception {
        // Flag 16 marks r2 as reverse, so AACCG is written as CGGTT with qualities MLKJI, and the
        // XT tag gives 3.
        String sam = write("c.sam", "@HD\tVN:1.4\n@SQ\tSN:chr1\tLN:1000\n"
                + "r2\t16\tchr1\t100\t60\t5M\t*\t0\t0\tAACCG\tIJKLM\tXT:i:3\n");
        run("-i", sam, "-o", out, "-t", "-sm2fq", "", "false", "true", "false", "XT", "X", "0", "", "0", "");
        run("-i", sam, "-o", out, "-t", "-sm2fq", "", "false", "true", "false", "XT", "N", "0", "", "0", "");
        // With "X" the 3 clipped bases are cut with their qualities (CGGTT/MLKJI to CG/ML). With
        // "N" the bases are masked and the qualities are kept (CGNNN/MLKJI). The second run went
        // to c_1.fastq because c.fastq existed.
        assertEquals("@r2\nCG\n+\nML\n", read(out, "c.fastq"));
        assertEquals("@r2\nCGNNN\n+\nMLKJI\n", read(out, "c_1.fastq"));
    }

    @Test
    public void aPairWithoutItsMateFailsTheFile() throws Exception {
        // Removing the flag-147 line leaves p1 without its mate.
        String sam = write("m.sam", CommandLineTest.SAM.replaceAll("p1\t147.*\n", ""));
        start(501, new String[]{"", "false", "true", "false", "", "", "0", "", "0", ""}, sam);
        assertArrayEquals(new int[]{-1}, Manager.log.getTaskStatus());
        // The file is marked failed (-1), but r2, written before the error, stays in the output.
        assertEquals(">r2\nCGGTT\n", read(out, "m.fasta"));
        // Mates both marked first fail the file too, and what was written before is kept.
        sam = write("f.sam", CommandLineTest.SAM.replaceAll("(p1\t.*\n)(p1\t.*\n)(r2.*\n)", "$3$1$2")
                .replace("p1\t147", "p1\t99"));
        // The regex moves r2 ahead of the p1 lines, so r2 is already written when the mates are
        // found both marked first.
        start(501, new String[]{"", "false", "true", "false", "", "", "0", "", "0", ""}, sam);
        assertArrayEquals(new int[]{-1}, Manager.log.getTaskStatus());
        assertEquals(">r2\nCGGTT\n", read(out, "f.fasta"));
    }

    @Test
    public void twoBitInTheOtherByteOrderReadsBack() throws Exception {
        // Big-endian header, index and record of "ACNNGT": N block at 2, length 2.
        byte[] file = {0x1A, 0x41, 0x27, 0x43, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
            2, 's', '1', 0, 0, 0, 23,
            0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0,
            (byte) 0x90, (byte) 0xC0};
        // Type 400 with "true" writes all sequences of the 2bit file to one FASTA named after the
        // input.
        start(400, new String[]{"true"}, write("be.2bit", file));
        assertEquals(">s1\nACNNGT\n", read(out, "be.fasta"));
    }

    @Test
    public void twoBitKeepsSequencesLongerThanAFloatHolds() throws Exception {
        // 2^25 + 1 bases, whose byte count a float rounds down, then a short sequence.
        char[] bases = new char[(1 << 25) + 1];
        // 2^25 + 1 = 33554433 has no exact float value and becomes 33554432, whose quarter,
        // 8388608, is one byte short of the 8388609 bytes that 33554433 bases at four per byte
        // need. The final G sits in that last byte.
        java.util.Arrays.fill(bases, 'A');
        bases[bases.length - 1] = 'G';
        start(2, new String[0], write("long.fa", ">s1\n" + new String(bases) + "\n>s2\nACGT\n"));
        // With "false" each sequence goes to its own file, named after the input and the sequence,
        // such as long_s2.fasta.
        start(400, new String[]{"false"}, new File(out, "long.2bit").getPath());
        assertEquals(">s2\nACGT\n", read(out, "long_s2.fasta"));
        // The header and line breaks are stripped, since the output sequence is wrapped over many
        // lines.
        String s1 = read(out, "long_s1.fasta").substring(">s1\n".length()).replace("\n", "");
        assertEquals(bases.length, s1.length());
        assertEquals("AAG", s1.substring(s1.length() - 3));
    }

    @Test
    public void twoBitFailsOnlyTheInputsThatCannotBeRead() throws Exception {
        String a = write("a.fa", ">s1\nACGT\n");
        start(2, new String[0], a, new File(tmp.getRoot(), "none.fa").getPath());
        // One status per input in input order: the readable file is done and the missing one
        // failed.
        assertArrayEquals(new int[]{1, -1}, Manager.log.getTaskStatus());
        start(2, new String[0], new File(tmp.getRoot(), "none.fa").getPath());
        assertArrayEquals(new int[]{-1}, Manager.log.getTaskStatus());
        // A missing input leaves no empty 2bit file behind.
        assertFalse(new File(out, "none.2bit").exists());
        try {
            // Calling convertOne directly shows the missing input surfacing as
            // FileNotFoundException, with no output file created.
            new FastaToTwoBit(new String[0], out, new String[0]).convertOne(
                    new File(tmp.getRoot(), "none.fa").getPath(), new File(out, "one.2bit").getPath(), null);
            throw new AssertionError("a missing input was converted");
        } catch (FileNotFoundException expected) {
            assertFalse(new File(out, "one.2bit").exists());
        }
    }

    @Test
    public void twoBitWithAnotherVersionIsRefused() throws Exception {
        start(400, new String[]{"true"}, write("v.2bit", new byte[]{0x43, 0x27, 0x41, 0x1A, 1, 0, 0, 0}));
        // The file is failed with status -1 rather than read.
        assertArrayEquals(new int[]{-1}, Manager.log.getTaskStatus());
    }

    @Test
    public void outputNamesAvoidExistingFiles() throws Exception {
        // The directory and extension of the input are dropped and the new suffix added: /x/a.fa
        // gives a.fastq in out.
        assertEquals(out + File.separator + "a.fastq", Converter.getOutputName("/x/a.fa", "fastq", out));
        new File(out, "a.fastq").createNewFile();
        new File(out, "a_1.fastq").createNewFile();
        // With a.fastq and a_1.fastq taken, the counter goes on to a_2. A name with no extension,
        // like reads, just gets the suffix.
        assertEquals(out + File.separator + "a_2.fastq", Converter.getOutputName("a.fa", "fastq", out));
        assertEquals(out + File.separator + "reads.sam", Converter.getOutputName("reads", "sam", out));
    }

    @Test
    public void eachBowtieInputStartsWithItsOwnReads() throws Exception {
        String a = write("a.bowtie", "r1\t+\tchr1\t9\tAC\tII\t0\t\n");
        String b = write("b.bowtie", "r2\t+\tchr2\t19\tGT\tII\t0\t\n");
        start(800, new String[0], a, b);
        // Bowtie position 9 becomes SAM position 10, and the CIGAR and MD values come from the
        // read length 2. b.sam holds only r2, so each input starts with its own reads.
        assertEquals("r1\t0\tchr1\t10\t25\t2M\t*\t0\t0\tAC\tII\tNM:i:0\tX0:i:1\tMD:Z:2\n", read(out, "a.sam"));
        assertEquals("r2\t0\tchr2\t20\t25\t2M\t*\t0\t0\tGT\tII\tNM:i:0\tX0:i:1\tMD:Z:2\n", read(out, "b.sam"));
    }
}
