/*
 * Reads a whole BED file into one BedFormat in a single readNext call, keeping "browser" and
 * "track" lines as headers and turning every other nonblank line into a BedLine; unlike bedGraph
 * input, no track line is required.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.BedFormat;
import cn.edu.lantatec.format.BedLine;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BedReader extends FormatReader {

    public BedReader(String path) throws FileNotFoundException {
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

        BedFormat bed = new BedFormat();

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // Prefix tests run on the trimmed line, so an indented "browser" or "track" line
                // still counts as a header.
                if (line.startsWith("browser")) {
                    bed.appendBrowserLine(line);
                    continue;
                }
                if (line.startsWith("track")) {
                    bed.appendTrackLine(line);
                    continue;
                }

                // Fields are split on single tabs, so two tabs in a row give an empty field
                // between them.
                String[] ss = line.split("\t");
                BedLine bl = new BedLine(ss);
                bed.addLine(bl);
            }
        } finally {
            // The reader is closed even when a BedLine constructor throws, and each call opens the
            // file anew, so a second call rereads the same records.
            br.close();
        }
        return bed;
    }
}
