/*
 * Streams FASTA-style quality records with one record of lookahead: nextName carries the header
 * line that ended the previous call, and each call gathers the value lines up to the next ">"
 * header. Value lines are joined with single spaces, and the record built is buffered in next
 * while the one buffered before is returned.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.QualFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class QualReader extends FormatReader {

    private QualFormat next = null;
    private String nextName = "";
    BufferedReader br = null;

    public QualReader(String path) throws FileNotFoundException, IOException, FormatException {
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
        QualFormat ff = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (nextName.isEmpty()) {
                if (line.startsWith(">")) {
                    des = line.substring(1);
                    nextName = des;
                }
                continue;
            }
            if (line.startsWith(">")) {
                nextName = line.substring(1);
                break;
            }
            // Values wrapped over several lines stay separated.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(line);
        }

        if (!sb.toString().isEmpty()) {
            // next is null on the constructor's call, when the header has just been read into des;
            // later calls use the header saved by the previous call. For ">r1", "40 40", ">r2",
            // "30": the constructor buffers r1, the first call returns r1 and buffers r2 with
            // "30", and the next call returns r2 and buffers nothing.
            if (next == null) {
                ff = new QualFormat(des, sb.toString());
            } else {
                ff = new QualFormat(currentName, sb.toString());
            }
        }
        QualFormat tmp = next;
        next = ff;
        return tmp;
    }
}
