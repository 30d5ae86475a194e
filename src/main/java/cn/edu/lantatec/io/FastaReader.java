package cn.edu.lantatec.io;

import cn.edu.lantatec.format.FastaFormat;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads one record ahead: the constructor fills next, and each readNext returns that buffered
 * record and loads the one after it.
 */
public class FastaReader extends FormatReader {

    /**
     * A null value means no record is buffered, which is what hasNext reports.
     */
    private FastaFormat next = null;
    /**
     * Header of the record not yet returned; it is empty only before the first header is seen.
     */
    private String nextName = "";
    BufferedReader br = null;

    public FastaReader(String path) throws FileNotFoundException, IOException, FormatException {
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
        String des = "";
        // header of the record read in this call, seen by the previous call
        String currentName = nextName;
        StringBuilder sb = new StringBuilder();
        FastaFormat ff = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Anything before the first '>' line is skipped, and the first header is stored here.
            if (nextName.isEmpty()) {
                if (line.startsWith(">")) {
                    des = line.substring(1);
                    nextName = des;
                }
                continue;
            }
            // A new header ends the current sequence and is kept for the next call.
            if (line.startsWith(">")) {
                nextName = line.substring(1);
                break;
            }
            sb.append(line);
        }

        // A header with no sequence lines still gives a record when another header follows it.
        if (!sb.toString().isEmpty() || line != null) {
            // Before anything is buffered, the header comes from des, which is set only by the
            // first '>' line.
            if (next == null) {
                ff = new FastaFormat(des, sb.toString());
            } else {
                ff = new FastaFormat(currentName, sb.toString());
            }
        }
        FastaFormat tmp = next;
        next = ff;
        return tmp;
    }
}
