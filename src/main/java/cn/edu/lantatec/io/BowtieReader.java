/*
 * Reads a whole Bowtie output file into one BowtieFormat: every trimmed, nonblank line is split on
 * tabs into a BowtieLine, with no header lines recognised. hasNext always reports false, and each
 * readNext call reopens and rereads the file, closing it in the finally block.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.BowtieFormat;
import cn.edu.lantatec.format.BowtieLine;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BowtieReader extends FormatReader {

    public BowtieReader(String path) throws FileNotFoundException {
        super(path, true);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public NGSFormat readNext() throws FileNotFoundException, IOException, FormatException {
        String line = "";
        BufferedReader br = this.getBufferedReader();

        BowtieFormat bowtie = new BowtieFormat();

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // A line starting with "browser" or "track" gets no special handling here and is
                // parsed as a record.
                String[] ss = line.split("\t");
                BowtieLine bl = new BowtieLine(ss);
                bowtie.addLine(bl);
            }
        } finally {
            br.close();
        }
        return bowtie;
    }
}
