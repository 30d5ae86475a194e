/*
 * Streams SCARF records one line at a time with one record of lookahead: the constructor's
 * readNext call buffers the first record, and each later call returns the buffered record and
 * buffers the next. Each nonblank line is split on ':'; the first five fields are rejoined as the
 * name, the sixth is the sequence and the seventh the scores.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.ScarfFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ScarfReader extends FormatReader {

    private ScarfFormat next = null;
    BufferedReader br = null;

    public ScarfReader(String path) throws FileNotFoundException, IOException, FormatException {
        super(path, true);
        this.br = this.getBufferedReader();
        this.readNext();
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    /**
     * Closes the file; the records not yet read are not read.
     */
    public void close() throws IOException {
        br.close();
    }

    @Override
    public NGSFormat readNext() throws FileNotFoundException, IOException, FormatException {
        String line = "";
        String name = "";
        String seq = "";
        String score = "";
        ScarfFormat tmp = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // For "M1:1:2:3:4:ACGT:40 40 40 40" the name is "M1:1:2:3:4", the sequence "ACGT" and
            // the scores "40 40 40 40"; any further fields are dropped.
            String[] ss = line.split(":");
            name = ss[0];
            for (int i = 1; i < 5; i++) {
                name += ":" + ss[i];
            }
            seq = ss[5];
            score = ss[6];
            tmp = new ScarfFormat(name, seq, score);
            break;
        }
        ScarfFormat sf = next;
        next = tmp;
        return sf;
    }
}
