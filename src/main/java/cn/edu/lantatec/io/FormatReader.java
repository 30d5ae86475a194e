/*
 * Base of the readers: it keeps a file's path, name, text flag and whether it is gzipped, and
 * opens fresh streams on that file. The constructor checks that the file exists and marks it
 * gzipped by its extension, after which getBufferedReader and getGZIPInputStream decompress
 * transparently. Subclasses supply hasNext and readNext, either reading the whole file per call or
 * holding one record ahead.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public abstract class FormatReader {

    String fileName;
    String path;
    boolean isTextFile;
    boolean isGzipped = false;

    public FormatReader(String path, boolean isText) throws FileNotFoundException {
        this.path = path;
        this.isTextFile = isText;

        this.fileName = new File(path).getName();
        File file = new File(path);
        // Existence is checked at construction, so a missing path fails before any stream is
        // opened.
        if (!file.exists()) {
            throw new FileNotFoundException("file not found!");
        }
        // The test ignores case, so "reads.FQ.GZ" counts as gzipped; the file content is not
        // inspected.
        if (file.getName().toLowerCase().endsWith(".gz")) {
            this.isGzipped = true;
        }
    }

    /**
     * Leaves path null, so the stream getters cannot be used on a reader made this way.
     */
    public FormatReader() {

    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public boolean isText() {
        return isTextFile;
    }

    /**
     * Each call opens a new stream that the caller must close; getFileInputStream below never
     * decompresses, even for a gzipped file.
     */
    public InputStream getGZIPInputStream() throws IOException {
        if (isGzipped) {
            return new GZIPInputStream(new FileInputStream(this.path));
        } else {
            return new FileInputStream(this.path);
        }
    }

    public FileInputStream getFileInputStream() throws FileNotFoundException {
        return new FileInputStream(this.path);
    }

    public BufferedReader getBufferedReader() throws IOException {
        if (isGzipped) {
            return new BufferedReader(new InputStreamReader((new GZIPInputStream(new FileInputStream(this.path)))));
        } else {
            return new BufferedReader(new FileReader(this.path));
        }
    }

    /**
     * Judge whether the file has next record .
     */
    public abstract boolean hasNext();

    /**
     * Get the next record.
     *
     * @throws java.io.FileNotFoundException
     */
    public abstract NGSFormat readNext() throws FileNotFoundException, IOException, FormatException;
}
