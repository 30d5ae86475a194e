/*
 * Writes one output file either as text through a BufferedWriter or as raw bytes through a
 * FileOutputStream, picked once by the isText flag; only the matching one of bw and fos is opened.
 * The text and binary write methods flush after each call, while newLine leaves its output
 * buffered until the next flush or close.
 */
package cn.edu.lantatec.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FormatWriter {

    String path;

    boolean isTextFile;
    BufferedWriter bw = null;
    FileOutputStream fos = null;

    public FormatWriter(String outputDir, String name, String suffix, boolean isText) throws IOException {
        // For example "out", "r1" and "fa" give "out/r1.fa" where the separator is '/'.
        this(outputDir + File.separator + name + "." + suffix, isText);
    }

    /**
     * Opening through FileWriter or FileOutputStream replaces any existing file at path.
     */
    public FormatWriter(String path, boolean isText) throws IOException {
        this.path = path;
        this.isTextFile = isText;
        if (isText) {
            FileWriter fw = new FileWriter(path);
            bw = new BufferedWriter(fw);
        } else {
            fos = new FileOutputStream(path);
        }
    }

    public FormatWriter() {

    }

    /**
     * Only for text writers; bw stays null when isText was false.
     */
    public void writeText(String str) throws IOException {
        bw.write(str);
        bw.flush();
    }

    public void writeTextLine(String str) throws IOException {
        bw.write(str);
        bw.newLine();
        bw.flush();
    }

    public void writeBinary(byte[] buf) throws IOException {
        fos.write(buf);
        fos.flush();
    }

    public void newLine() throws IOException {
        bw.newLine();
    }

    public void close() throws IOException {
        if (bw != null) {
            bw.close();
        } else if (fos != null) {
            fos.close();
        }
    }

    public boolean isTextFile() {
        return this.isTextFile;
    }

    public String getPath() {
        return path;
    }

}
