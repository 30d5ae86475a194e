/*
 * Stores one GFF row as column strings, and getArg and setArg accept columns 0 to 9.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.io.FormatException;

public class GffLine {

    private String[] args = new String[10];

    public GffLine() {
    }

    public GffLine(String[] args) {
        this.args = args;
    }

    public String getArg(int col) throws FormatException {
        if (col < 0 || col > 9) {
            throw new FormatException("Invalid column in Gff file.");
        }
        return args[col];
    }

    public void setArg(String val, int col) throws FormatException {
        if (col < 0 || col > 9) {
            throw new FormatException("Invalid column in Gff file.");
        }
        args[col] = val;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every slot is written with a tab after it, so an unset column prints as "null" instead
        // of ending the row as in BedLine.
        for (String e : args) {
            sb.append(e).append("\t");
        }
        return sb.toString();
    }
}
