/*
 * Runs each conversion through Manager.checkArgs with the flags a user types: -i input, -o output
 * folder, -t job and the job's extra values. It then reads the written file from the out folder
 * and compares it with exact text. Conversion runs on another thread, so run and waitForRun poll
 * the static Manager.log status until it leaves 1 and require it to be 0 before any file is read.
 * That log is shared static state, so each run must finish before the next call. Two tests call
 * Manager.start directly with a numeric job code instead of flags.
 */
package cn.edu.lantatec.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each command-line job, run as the user runs it, through Manager.checkArgs.
 */
public class CommandLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh output folder for each test, made in setUp under the temporary root.
     */
    String out;

    /**
     * Holds a proper pair p1 with flags 99 (1+2+32+64: paired, proper, mate reverse, first) and
     * 147 (1+2+16+128: paired, proper, reverse, second), plus a single read r2 with flag 16, all
     * in read group grp1.
     */
    public static final String SAM = "@HD\tVN:1.4\tSO:unsorted\n@SQ\tSN:chr1\tLN:1000\n"
            + "@RG\tID:grp1\tSM:s1\tPU:L1\n"
            + "p1\t99\tchr1\t10\t60\t4M\t=\t50\t44\tACGG\tABCD\tRG:Z:grp1\n"
            + "p1\t147\tchr1\t50\t60\t4M\t=\t10\t-44\tAACT\tEFGH\tRG:Z:grp1\n"
            + "r2\t16\tchr1\t100\t60\t5M\t*\t0\t0\tAACCG\tIJKLM\tRG:Z:grp1\n";

    @Before
    public void setUp() throws IOException {
        out = tmp.newFolder("out").getPath();
    }

    /**
     * Runs the command line and waits for the conversion thread it starts.
     */
    public static int run(String... args) throws InterruptedException {
        // The returned code differs by case: 3 for -h, 1 for a config run and 0 for missing
        // arguments, as the tests below assert.
        int code = new Manager().checkArgs(args);
        waitForRun();
        return code;
    }

    public static void waitForRun() throws InterruptedException {
        // Polls every 20 ms for at most 30 seconds; a run still at status 1 after that fails the
        // assertion below instead of hanging the test.
        long end = System.currentTimeMillis() + 30000;
        while (Manager.log.getStatus() == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("the run ended", 0, Manager.log.getStatus());
    }

    String write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        // Creates parent folders so that names such as q/a.qual work.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void helpListsOptionsAndTypes() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Help is printed to System.out, so it is captured here, and the stream is put back in
        // finally even when run fails.
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            assertEquals(3, run("-h"));
        } finally {
            System.setOut(old);
        }
        String text = buf.toString("UTF-8");
        assertTrue(text.contains("-c\tStart by config file."));
        assertTrue(text.contains(Manager.TYPE_HELP));
    }

    @Test
    public void argumentErrorsOpenTheWindow() throws Exception {
        assertEquals(0, run());
        assertEquals(0, run("-c"));
    }

    @Test
    public void fastaToFastqTakesScoresFromTheQualBeside() throws Exception {
        String fa = write("a.fa", ">r1\nACGT\n>r2\nGG\n");
        // Scores become Phred+33 characters: 40 gives I (73), 30 gives ? (63), 20 gives 5 (53), 10
        // gives + (43), and 2 and 3 give # and $. The qual file is found beside a.fa by its base
        // name, and line breaks inside a record's scores do not matter.
        write("a.qual", ">r1\n40 30\n20 10\n>r2\n2 3\n");
        run("-i", fa, "-o", out, "-t", "-fa2fq");
        assertEquals("@r1\nACGT\n+\nI?5+\n@r2\nGG\n+\n#$\n", read("a.fastq"));
    }

    @Test
    public void fastaToFastqTakesScoresFromTheQualFolder() throws Exception {
        String fa = write("a.fa", ">r1\nACG\n");
        write("q/a.qual", ">r1\n30 30 30\n");
        // The extra value names a folder, and a.qual is looked up there instead of beside the
        // FASTA.
        run("-i", fa, "-o", out, "-t", "-fa2fq", new File(tmp.getRoot(), "q").getPath());
        assertEquals("@r1\nACG\n+\n???\n", read("a.fastq"));
    }

    @Test
    public void fastaToFastqWithoutQualScores40() throws Exception {
        String fa = write("a.fa", ">r0\n>r1\nACG\n");
        // With no qual file every base scores 40, written as I.
        run("-i", fa, "-o", out, "-t", "-fa2fq");
        // A record with no sequence lines does not end the file early.
        assertEquals("@r0\n\n+\n\n@r1\nACG\n+\nIII\n", read("a.fastq"));
        // Job code 0 with a null value gives the same FASTQ as -fa2fq; a.fastq is kept and the new
        // output goes to a_1.fastq.
        new Manager().start(new String[]{fa}, out, "", new String[]{null}, 0);
        waitForRun();
        assertEquals(read("a.fastq"), read("a_1.fastq"));
    }

    @Test
    public void csfastaToFastaDecodesColours() throws Exception {
        // The # line is skipped and each record's first letter is the primer, which is dropped
        // from the output.
        run("-i", write("cs.fa", "# title\n>r1\nT0123\n>r2\nA0.12\n"), "-o", out, "-t", "-fa2fa");
        // Each colour gives the next base from the previous one: T with 0 is T, T with 1 is G, G
        // with 2 is A, A with 3 is T, so T0123 becomes TGAT. In A0.12 the dot turns that position
        // and every one after it into N.
        assertEquals(">r1\nTGAT\n>r2\nANNN\n", read("cs.fasta"));
    }

    @Test
    public void fastaTo2bitAndBackKeepsEverySequenceAndNRuns() throws Exception {
        String a = write("a.fa", ">s1\nACGTNNNNacgtTTGGCCAA\nNNAC\n>s2\nGGXCC\n");
        String b = write("b.fa", ">s3\nNNNNNNNNNT\n");
        // Both inputs go into one 2bit file named after the first input, a.2bit.
        run("-i", a, "-i", b, "-o", out, "-t", "-fa22bit");
        run("-i", new File(out, "a.2bit").getPath(), "-o", out, "-t", "-2bit2fa", "true");
        // With true all sequences go to one FASTA. Lowercase bases come back uppercase, the X in
        // s2 comes back as N, and N runs keep their lengths.
        assertEquals(">s1\nACGTNNNNACGTTTGGCCAANNAC\n>s2\nGGNCC\n>s3\nNNNNNNNNNT\n", read("a.fasta"));
    }

    @Test
    public void twoBitToFastaWritesOneFilePerSequence() throws Exception {
        StringBuilder longSeq = new StringBuilder();
        for (int i = 0; i < 90; i++) {
            longSeq.append("ACGT".charAt(i % 4));
        }
        String a = write("g.fa", ">chr1\n" + longSeq + "\n>chr2\nNNA\n");
        run("-i", a, "-o", out, "-t", "-fa22bit");
        run("-i", new File(out, "g.2bit").getPath(), "-o", out, "-t", "-2bit2fa", "false");
        // With false each sequence gets its own file named after the input and the sequence. Lines
        // wrap at 80 bases, so the 90-base chr1 splits into 80 and 10.
        assertEquals(">chr1\n" + longSeq.substring(0, 80) + "\n" + longSeq.substring(80) + "\n",
                read("g_chr1.fasta"));
        assertEquals(">chr2\nNNA\n", read("g_chr2.fasta"));
    }

    @Test
    public void fastqToFasta() throws Exception {
        // Header text after the name is kept, the blank line between records is skipped, and a +
        // line that repeats the name is accepted.
        run("-i", write("r.fastq", "@r1 x\nACGT\n+\nIIII\n\n@r2\nGG\n+r2\n55\n"), "-o", out, "-t", "-fq2fa");
        assertEquals(">r1 x\nACGT\n>r2\nGG\n", read("r.fasta"));
    }

    @Test
    public void fastqToFastqReencodesQualities() throws Exception {
        run("-i", write("r.fastq", "@r1\nACGT\n+\nII5#\n"), "-o", out, "-t", "-fq2fq", "0", "2");
        // Each quality moves from offset 33 to 64: I (40) becomes h (104), 5 (20) becomes T (84),
        // and # (2) becomes B (66).
        assertEquals("@r1\nACGT\n+\nhhTB\n", read("r.fastq"));
    }

    @Test
    public void fastqToSamPairsTheSecondFastq() throws Exception {
        String r1 = write("r_1.fastq", "@p/1\nACGT\n+\nIIII\n");
        String r2 = write("r_2.fastq", "@p/2\nTTGG\n+\n5555\n");
        // Among the values after the type, the second FASTQ is paired with the first, and RG1, S1,
        // lib and 200 appear in the @RG line; the other values are not checked here.
        run("-i", r1, "-o", out, "-t", "-fq2sam", r2, "0", "RG1", "S1", "lib", "", "ILLUMINA", "", "200", "");
        String sam = read("r_1.sam");
        assertTrue(sam, sam.contains("@RG\tID:RG1\t"));
        assertTrue(sam, sam.contains("SM:S1") && sam.contains("LB:lib") && sam.contains("PI:200"));
        // The /1 and /2 suffixes are stripped from the name. Flag 77 is 1+4+8+64 (paired,
        // unmapped, mate unmapped, first), and 141 uses 128 (second) in place of 64.
        assertTrue(sam, sam.contains("p\t77\t*\t0\t0\t*\t*\t0\t0\tACGT\tIIII\tRG:Z:RG1\n"));
        assertTrue(sam, sam.contains("p\t141\t*\t0\t0\t*\t*\t0\t0\tTTGG\t5555\tRG:Z:RG1\n"));
    }

    @Test
    public void qseqToFastqAndFasta() throws Exception {
        String q = write("q.qseq", "M1\t1\t2\t3\t4\t5\t0\t1\tAC.G\thhhB\t1\n");
        run("-i", q, "-o", out, "-t", "-qseq2fq");
        run("-i", q, "-o", out, "-t", "-qseq2fa");
        assertEquals("@M1_1:2:3:4:5/1/1\nACNG\n+\nIII#\n", read("q.fastq"));
        assertEquals(">M1_1:2:3:4:5/1/1\nACNG\n", read("q.fasta"));
    }

    @Test
    public void scarfToFastqAndFasta() throws Exception {
        String s = write("s.scarf", "HWI-EAS1:1:1:100:200:ACGTN:40 40 40 30 5\n"
                + "HWI-EAS1:1:1:100:201:GGGGG:40 40 40 40 40\n");
        run("-i", s, "-o", out, "-t", "-sc2fq");
        run("-i", s, "-o", out, "-t", "-sc2fa");
        // The name is everything before the read field. Scores of 40 and 30 are written as h and ^
        // at offset 64, while the low score 5 comes out as F, one above its plain offset value.
        assertEquals("@HWI-EAS1:1:1:100:200\nACGTN\n+\nhhh^F\n@HWI-EAS1:1:1:100:201\nGGGGG\n+\nhhhhh\n",
                read("s.fastq"));
        assertEquals(">HWI-EAS1:1:1:100:200\nACGTN\n>HWI-EAS1:1:1:100:201\nGGGGG\n", read("s.fasta"));
    }

    @Test
    public void samToBamAndBack() throws Exception {
        run("-i", write("a.sam", SAM), "-o", out, "-t", "-sm2bm");
        run("-i", new File(out, "a.bam").getPath(), "-o", out, "-t", "-bm2sm");
        String sam = read("a.sam");
        // The header is not compared in full; only the records and the read group ID are checked.
        assertTrue(sam, sam.endsWith(SAM.substring(SAM.indexOf("p1\t99"))));
        assertTrue(sam, sam.contains("ID:grp1"));
    }

    @Test
    public void samToFastaAndBamToFasta() throws Exception {
        String sam = write("a.sam", SAM);
        run("-i", sam, "-o", out, "-t", "-sm2fa", "", "false", "true", "false", "", "", "0", "", "0", "");
        // With the third value true, r2 (flag 16) has its stored AACCG reverse-complemented to
        // CGGTT, and the second mate p1/2 is left out of this single output.
        assertEquals(">p1/1\nACGG\n>r2\nCGGTT\n", read("a.fasta"));
        run("-i", sam, "-o", out, "-t", "-sm2bm");
        run("-i", new File(out, "a.bam").getPath(), "-o", out, "-t", "-bm2fa",
                new File(tmp.getRoot(), "a2.fa").getPath(), "false", "true", "false", "", "", "0", "", "0", "");
        // The first value after -bm2fa names a second file, and the second mate goes there as
        // a2.fasta, its AACT reverse-complemented to AGTT. a.fasta already exists, so the first
        // mates go to a_1.fasta.
        assertEquals(">p1/1\nACGG\n>r2\nCGGTT\n", read("a_1.fasta"));
        assertEquals(">p1/2\nAGTT\n", read("a2.fasta"));
    }

    @Test
    public void samToFastqAndBamToFastq() throws Exception {
        String sam = write("a.sam", SAM);
        run("-i", sam, "-o", out, "-t", "-sm2fq", "", "false", "true", "false", "", "", "0", "", "0", "");
        // Reverse-strand r2 is reverse-complemented, and its qualities IJKLM are reversed to
        // MLKJI.
        assertEquals("@p1/1\nACGG\n+\nABCD\n@r2\nCGGTT\n+\nMLKJI\n", read("a.fastq"));
        run("-i", sam, "-o", out, "-t", "-sm2bm");
        run("-i", new File(out, "a.bam").getPath(), "-o", out, "-t", "-bm2fq", "", "false", "false",
                "false", "", "", "1", "", "0", "3");
        // With the third value false r2 keeps its stored orientation, and the 1 drops one leading
        // base and quality from each read: ACGG becomes CGG and AACCG becomes ACCG.
        assertEquals("@p1/1\nCGG\n+\nBCD\n@r2\nACCG\n+\nJKLM\n", read("a_1.fastq"));
    }

    @Test
    public void pslToSamWritesCigarAndScore() throws Exception {
        run("-i", write("a.psl", "50\t2\t0\t0\t0\t0\t1\t5\t+\tq1\t60\t5\t57\tchr1\t1000\t100\t157\t2\t"
                + "20,32,\t5,25,\t100,125,\n"), "-o", out, "-t", "-psl2sm", "1", "3", "5", "2");
        // Query start 5 and the unaligned 3 at the end (60 minus 57) become hard clips. The target
        // gap between blocks, 125 minus (100 plus 20), becomes 5D, and POS is the target start 100
        // plus one. AS follows from the counts and the four numbers passed after the type.
        assertEquals("q1\t0\tchr1\t101\t0\t5H20M5D32M3H\t*\t0\t0\t*\t*\tAS:i:29\n", read("a.sam"));
    }

    @Test
    public void bowtieToSamKeepsTheBestAlignment() throws Exception {
        run("-i", write("a.bowtie", "r1\t+\tchr1\t99\tACGTACGTAC\tIIIIIIIIII\t0\t3:A>G,7:C>T\n"
                + "r1\t-\tchr2\t199\tACGTACGTAC\tIIIIIIIIII\t0\t\n"
                + "r2\t+\tchr1\t500\tGGGGG\tIIIII\t0\t1:T>G\n"
                + "r2\t+\tchr3\t700\tGGGGG\tIIIII\t0\t2:C>G\n"), "-o", out, "-t", "-bw2sm");
        // The last read ties with its second alignment, so its MAPQ is 0; MD names the reference
        // base.
        assertEquals("r1\t16\tchr2\t200\t25\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\tNM:i:0\tX0:i:1\tMD:Z:10\n"
                + "r2\t0\tchr1\t501\t0\t5M\t*\t0\t0\tGGGGG\tIIIII\tNM:i:1\tX1:i:1\tMD:Z:1T3\n", read("a.sam"));
    }

    @Test
    public void bedToBedGraph() throws Exception {
        run("-i", write("a.bed", "track name=x\nchr1\t10\t20\tn1\t5\t+\n"), "-o", out, "-t", "-bd2bg");
        // The BED score 5 becomes the value column, and the track's name is carried into a
        // bedGraph track line.
        assertEquals("track type=bedGraph name=x\nchr1\t10\t20\t5\t\t\t\n", read("a.bedgraph"));
    }

    @Test
    public void wigToBedMergesRunsAtTheThreshold() throws Exception {
        run("-i", write("a.wig", "track type=wiggle_0\nfixedStep chrom=chr1 start=1 step=10 span=10\n"
                + "1\n6\n8\n2\n0\n9\nvariableStep chrom=chr2 span=5\n100 7\n200 1\n"),
                "-o", out, "-t", "-wg2bd", "5");
        // With threshold 5, the fixedStep values sit at 1, 11, 21, 31, 41 and 51. The adjacent 6
        // and 8 merge into one interval, 10 to 30, scored by their mean 7.0, and the 9 alone gives
        // 50 to 60. On chr2 the 7 at 100 with span 5 gives 99 to 104, and the 1 at 200 is dropped.
        assertEquals("chr1\t10\t30\tname1\t7.0\t\nchr1\t50\t60\tname2\t9.0\t\nchr2\t99\t104\tname3\t7.0\t\n",
                read("a.bed"));
    }

    @Test
    public void wigToBedGraph() throws Exception {
        run("-i", write("a.wig", "fixedStep chrom=chr1 start=1 step=10 span=5\n1\n6\n"
                + "variableStep chrom=chr2\n100 7\n"), "-o", out, "-t", "-wg2bg");
        // With no track line a default one is written. Starts become 0-based, span sets the width,
        // and variableStep without a span gives width 1.
        assertEquals("track type=bedGraph name=\"BedGraph Format\" description=\"BedGraph format\" visibility=full\n"
                + "chr1\t0\t5\t1\t\nchr1\t10\t15\t6\t\nchr2\t99\t100\t7\t\n", read("a.bedgraph"));
    }

    @Test
    public void scriptRunsOnTheInputWithItsValues() throws Exception {
        String script = write("up.py", "import sys\nprint(' '.join(sys.argv[1:-1]))\n"
                + "print(open(sys.argv[-1]).read().upper(), end='')\n");
        run("-i", write("a.txt", "hello\n"), "-o", out, "-s", script, "v1", "v2");
        // The script gets the extra values first and the input path last, and its standard output
        // is saved as a.scriptout.
        assertEquals("v1 v2\nHELLO\n", read("a.scriptout"));
    }

    @Test
    public void configFileConvertsEveryInput() throws Exception {
        String a = write("a.fastq", "@r1\nAC\n+\nII\n");
        String b = write("b.fastq", "@r2\nGT\n+\nII\n");
        String ini = write("run.ini", "inputs=" + a + ";" + b + "\noutput=" + out + "\ntype=-fq2fa\n");
        // The config gives inputs separated by a semicolon, an output folder and a type; every
        // input gets its own output and a status of 1 in the log.
        assertEquals(1, run("-c", ini));
        assertEquals(">r1\nAC\n", read("a.fasta"));
        assertEquals(">r2\nGT\n", read("b.fasta"));
        assertArrayEquals(new int[]{1, 1}, Manager.log.getTaskStatus());
    }

    @Test
    public void failedInputsAreReportedAndTheOthersConverted() throws Exception {
        String bad = write("bad.fastq", "@r1\nAC\nII\n");
        String good = write("good.fastq", "@r2\nGT\n+\nII\n");
        String cut = write("cut.fastq", "@r3\nAC\n");
        // Job code 100 converts FASTQ to FASTA here. bad.fastq lacks the + line, none.fastq does
        // not exist and cut.fastq stops after the sequence, so each is marked -1 while good.fastq
        // still converts.
        new Manager().start(new String[]{bad, good, tmp.getRoot() + "/none.fastq", cut}, out, "", new String[0], 100);
        waitForRun();
        assertArrayEquals(new int[]{-1, 1, -1, -1}, Manager.log.getTaskStatus());
        assertEquals(">r2\nGT\n", read("good.fasta"));
        assertFalse(new File(out, "none.fasta").exists());
    }
}
