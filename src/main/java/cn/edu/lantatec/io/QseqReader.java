/*
 * Streams Qseq records one line at a time with one record of lookahead: the constructor's readNext
 * call fills next, and each later call parses the next nonblank line, returns the record buffered
 * before and buffers the new one. hasNext is true while a record is buffered, so it turns false
 * once readNext has returned the last record. The reader stays open until close is called.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.QseqFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class QseqReader extends FormatReader {

    private QseqFormat next = null;
    BufferedReader br = null;

    public QseqReader(String path) throws FileNotFoundException, IOException, FormatException {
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
        String machineName = "";
        QseqFormat tmp = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Eleven tab-separated fields are read; a line with fewer makes indexing throw
            // ArrayIndexOutOfBoundsException, and a non-numeric number field makes parseInt throw
            // NumberFormatException.
            String[] str = line.split("\t");
            machineName = str[0];
            int runNum = Integer.parseInt(str[1]);
            int laneNum = Integer.parseInt(str[2]);
            int tileNum = Integer.parseInt(str[3]);
            int x = Integer.parseInt(str[4]);
            int y = Integer.parseInt(str[5]);
            int index = Integer.parseInt(str[6]);
            int readNum = Integer.parseInt(str[7]);
            // Dots become N, so "AC.T" is stored as "ACNT".
            String seq = str[8].replace('.', 'N');
            String score = str[9];
            int filter = Integer.parseInt(str[10]);
            tmp = new QseqFormat(machineName, runNum, laneNum, tileNum, x, y, index, readNum, seq, score, filter);
            break;
        }

        QseqFormat qf = next;
        next = tmp;
        return qf;
    }

}
