/*
 * Checks the GFF3/GTF, VCF and bedGraph readers directly on small files written into a per-test
 * temporary folder. Each test builds a reader from a path returned by write and calls its read
 * method once. It then compares the parsed object's getters and toString output with exact
 * strings, including the leading newlines and trailing tabs that output adds. Two cases also check
 * the FormatException message for bad input.
 */
package cn.edu.lantatec.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.edu.lantatec.format.GffFormat;
import cn.edu.lantatec.format.VcfFormat;
import cn.edu.lantatec.format.VcfLine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The readers no command uses: GFF3/GTF, VCF and bedGraph.
 */
public class ReaderTest {

    /**
     * JUnit creates and deletes this folder around every test, so files written by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 under the temporary root, replacing any file of that name, and
     * returns the path the readers take.
     */
    String write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    @Test
    public void gff3KeepsFeaturesAndItsFastaSection() throws Exception {
        GffFormat gff = new GffReader(write("a.gff3", "##gff-version 3\n"
                + "chr1\tsrc\tgene\t1\t6\t.\t+\t.\tID=g1\n##FASTA\n>chr1\nACG\nTAC\n")).readGff3();
        assertEquals(GffFormat.GFF3, gff.getVersion());
        // The two sequence lines after ##FASTA are joined with no separator: ACG plus TAC gives
        // ACGTAC.
        assertEquals("ACGTAC", gff.getFasta().getSeq());
        // Each feature line is written back with a tab after its last column, before the newline.
        assertTrue(gff.toString(), gff.toString().contains("chr1\tsrc\tgene\t1\t6\t.\t+\t.\tID=g1\t\n"));
        // Without a FASTA section none is written.
        GffFormat plain = new GffReader(write("b.gff3", "##gff-version 3\nchr1\tsrc\tgene\t1\t6\t.\t+\t.\tID=g1\n"))
                .readGff3();
        // The whole output starts with a newline before the version header.
        assertEquals("\n##gff-version 3\nchr1\tsrc\tgene\t1\t6\t.\t+\t.\tID=g1\t\n", plain.toString());
    }

    @Test
    public void gtfReadsItsFeatures() throws Exception {
        GffFormat gtf = new GffReader(write("a.gtf", "chr1\tsrc\texon\t1\t6\t.\t+\t.\tgene_id \"g1\";\n"))
                .readGtf();
        assertEquals(GffFormat.GTF, gtf.getVersion());
        assertEquals("chr1\tsrc\texon\t1\t6\t.\t+\t.\tgene_id \"g1\";\t\n", gtf.toString());
    }

    @Test
    public void vcfSeparatesMetaHeaderAndRecords() throws Exception {
        VcfFormat vcf = (VcfFormat) new VcfReader(write("a.vcf", "##fileformat=VCFv4.2\n"
                + "#CHROM\tPOS\tID\tREF\tALT\n1\t100\trs1\tA\tG\n")).readNext();
        // Meta and header lines each come back with a leading newline.
        assertEquals("\n##fileformat=VCFv4.2", vcf.getMetaLine());
        assertEquals("\n#CHROM\tPOS\tID\tREF\tALT", vcf.getHeaderLine());
        assertTrue(vcf.toString().endsWith("\n1\t100\trs1\tA\tG\t\n"));
        // A column the record does not have is a format error.
        try {
            // The record has five columns, indexes 0 to 4, so asking for index 7 must throw.
            new VcfLine("1\t100\trs1\tA\tG".split("\t")).getArg(7);
            throw new AssertionError("a missing column was read");
        } catch (FormatException expected) {
            assertEquals("Invalid column in VCF file.", expected.getMessage());
        }
    }

    @Test
    public void bedGraphNeedsItsTrackLine() throws Exception {
        String data = "chr1\t0\t10\t2.5\n";
        assertTrue(new BedGraphReader(write("a.bedgraph", "track type=bedGraph\n" + data)).readNext()
                .toString().endsWith("track type=bedGraph\nchr1\t0\t10\t2.5\t\n"));
        try {
            // The same data line without the track line above it is refused on the first readNext.
            new BedGraphReader(write("b.bedgraph", data)).readNext();
            throw new AssertionError("a bedGraph without a track line was read");
        } catch (FormatException expected) {
            assertEquals("BedGraph format must have trace line!", expected.getMessage());
        }
    }
}
