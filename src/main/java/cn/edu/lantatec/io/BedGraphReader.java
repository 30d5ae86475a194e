/*
 * Reads a whole bedGraph file into one BedGraphFormat in a single readNext call. Each trimmed,
 * nonblank line starting with "browser" or "track" is kept as a header line, and every other line
 * is split on tabs into a BedLine. hasNext always reports false, so a caller calls readNext once;
 * each call reopens the file and closes it in the finally block.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.BedGraphFormat;
import cn.edu.lantatec.format.BedLine;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BedGraphReader extends FormatReader {

    public BedGraphReader(String path) throws FileNotFoundException {
        super(path, true);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public NGSFormat readNext() throws IOException, FormatException {
        String line = "";
        BufferedReader br = this.getBufferedReader();

        BedGraphFormat bed = new BedGraphFormat();

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                if (line.startsWith("browser")) {
                    bed.appendBrowserLine(line);
                    continue;
                }
                if (line.startsWith("track")) {
                    bed.appendTrackLine(line);
                    continue;
                }

                String[] ss = line.split("\t");
                BedLine bl = new BedLine(ss);
                bed.addLine(bl);
            }
        } finally {
            br.close();
        }
        // The track check runs only after the whole file has been read and closed, so a file with
        // no track line is rejected as a whole rather than partway through.
        if (bed.getTrackLine().isEmpty()) {
            throw new FormatException("BedGraph format must have trace line!");
        }
        return bed;
    }
}
