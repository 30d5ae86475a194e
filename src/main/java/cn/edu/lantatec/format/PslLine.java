/*
 * Keeps one PSL row as 21 column strings in the column order listed below, with index checks on
 * the single-column accessors.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.io.FormatException;

public class PslLine {
    
    // match Mismatch   repMatch       nCount  qNumInsert      qBaseInsert     
    // tNumInsert      tBaseInsert     strand  qName   qSize   qStart  qEnd    tName
    // tSize   tStart  tEnd    blockCount      blockSizes      qStarts tStarts

    private String[] args = new String[21];

    public PslLine(String[] args) {
        this.args = args;
    }

    public PslLine() {
    }

    public String getArg(int col) throws FormatException {
        if (col < 0 || col > 20) {
            throw new FormatException("Invalid column in PSL file!");
        }
        return args[col];
    }

    /**
     * Returns the stored array itself, so writes through it change this row without the 0 to 20
     * check.
     */
    public String[] getArgs() {
        return args;
    }

    /**
     * Takes the column first and the value second, the reverse of setArg in BedLine and GffLine.
     */
    public void setArgs(int col, String val) throws FormatException {
        if (col < 0 || col > 20) {
            throw new FormatException("Invalid column in PSL file!");
        }
        args[col] = val;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Unset columns print as "null", and a tab also follows the last column.
        for (String e : args) {
            sb.append(e).append("\t");
        }
        return sb.toString();
    }
}
