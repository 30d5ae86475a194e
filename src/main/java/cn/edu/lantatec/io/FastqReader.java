package cn.edu.lantatec.io;

import cn.edu.lantatec.format.FastqFormat;
import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads one record ahead; the constructor buffers the first record so hasNext works before the
 * first readNext.
 */
public class FastqReader extends FormatReader {

    private FastqFormat next = null;
    BufferedReader br = null;

    public FastqReader(String path) throws FileNotFoundException, IOException, FormatException {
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
        String seq = "";
        String score = "";
        FastqFormat tmp = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("@")) {
                des = line.substring(1);

                // Each record takes exactly four lines: '@' header, sequence, a '+' line, and
                // quality. A file that ends partway through is a format error.
                line = recordLine();
                seq = line;

                line = recordLine();
                if (!line.startsWith("+")) {
                    throw new FormatException("Uncorrect Fastq format!");
                }
                line = recordLine();
                score = line;
                tmp = new FastqFormat(des, seq, score);
            } else {
                // Any non-blank line between records that does not start with '@' is rejected.
                throw new FormatException("Uncorrect Fastq format!");
            }
            break;
        }
        FastqFormat ff = next;
        next = tmp;
        return ff;
    }

    /**
     * Reads the next line of a record; the file ending before the record does is a format error.
     */
    private String recordLine() throws IOException, FormatException {
        String line = br.readLine();
        if (line == null) {
            throw new FormatException("Uncorrect Fastq format!");
        }
        return line.trim();
    }
}
