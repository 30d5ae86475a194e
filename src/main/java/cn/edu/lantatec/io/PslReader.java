/*
 * Reads a whole PSL file into one PslFormat per readNext call: "browser" and "track" lines are
 * kept as headers and each other nonblank line becomes a PslLine. hasNext always reports false,
 * and each call reopens, rereads and closes the file.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.PslFormat;
import cn.edu.lantatec.format.PslLine;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PslReader extends FormatReader {

    public PslReader(String path) throws FileNotFoundException {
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

        PslFormat psl = new PslFormat();

        try {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                if (line.startsWith("browser")) {
                    psl.appendBrowserLine(line);
                    continue;
                }
                if (line.startsWith("track")) {
                    psl.appendTrackLine(line);
                    continue;
                }

                // Splits on runs of spaces or tabs, so "a  b\tc" gives three fields; trimming
                // first keeps a leading empty field from appearing.
                String[] ss = line.split("\\s+");
                PslLine bl = new PslLine(ss);
                psl.addLine(bl);
            }
        } finally {
            br.close();
        }
        return psl;
    }
}
