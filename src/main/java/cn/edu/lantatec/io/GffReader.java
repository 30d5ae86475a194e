package cn.edu.lantatec.io;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.GffFormat;
import cn.edu.lantatec.format.GffLine;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class GffReader extends FormatReader {

    public GffReader(String path) throws FileNotFoundException {
        super(path, true);
    }

    public GffFormat readGff3() throws IOException, FormatException {
        return this.read(GffFormat.GFF3);
    }

    public GffFormat readGtf() throws IOException, FormatException {
        return this.read(GffFormat.GTF);
    }

    public GffFormat read(int version) throws IOException, FormatException {
        String line = "";
        BufferedReader br;
        // Opens the file the same way getBufferedReader does, decompressing when the name ends in
        // ".gz".
        if (this.isGzipped) {
            br = new BufferedReader(new InputStreamReader((new GZIPInputStream(new FileInputStream(this.path)))));
        } else {
            br = new BufferedReader(new FileReader(this.path));
        }

        GffFormat gff = new GffFormat(version);
        boolean readFasta = false;
        String des = "";
        String seq = "";
        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // Once set, readFasta stays true for the rest of the file, so later "##" or
                // tab-separated lines are taken as sequence.
                if (readFasta) {
                    // Each header replaces des while seq keeps growing, so ">a", "AC", ">b", "GT"
                    // yields one sequence "ACGT" described as "b".
                    if (line.startsWith(">")) {
                        des = line.substring(1);
                        continue;
                    }
                    seq += line;
                    continue;
                }

                // Must come before the general "##" test, since "##FASTA" also starts with "##".
                if (line.startsWith("##FASTA")) {
                    readFasta = true;
                    continue;
                }
                if (line.startsWith("##")) {
                    gff.appendPragmaLine(line);
                    continue;
                }

                if (line.startsWith("browser")) {
                    gff.appendBrowserLine(line);
                    continue;
                }
                if (line.startsWith("track")) {
                    gff.appendTrackLine(line);
                    continue;
                }

                String[] ss = line.split("\t");
                GffLine bl = new GffLine(ss);
                gff.addLine(bl);
            }
        } finally {
            br.close();
        }
        if (!des.isEmpty() && !seq.isEmpty()) {
            FastaFormat ff = new FastaFormat(des, seq);
            gff.setFasta(ff);
        }
        return gff;
    }

    @Override
    public boolean hasNext() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public NGSFormat readNext() throws FileNotFoundException, IOException, FormatException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
