/*
 * Stores one BED or bedGraph row as an array of column strings, and columns 0, 1 and 2 have named
 * getters. The type field decides which columns getArg and setArg accept: 0 to 11 for TYPE_BED and
 * 0 to 3 for TYPE_BEDGRAPH. toString joins the columns with tabs.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.io.FormatException;

public class BedLine {

    /**
     * Rows built without an array keep 12 slots; unset slots stay null and are not printed.
     */
    private String[] args = new String[12];
    /**
     * Defaults to TYPE_BED, so a row built without an explicit type accepts columns 0 to 11.
     */
    private int type = 0;
    public static final int TYPE_BED = 0;
    public static final int TYPE_BEDGRAPH = 1;

    public BedLine(String chrom, String chromStart, String chromEnd) {
        args[0] = chrom;
        args[1] = chromStart;
        args[2] = chromEnd;
    }

    /**
     * The array is stored as given, so its length sets getColCount and later changes to it show in
     * this row.
     */
    public BedLine(String[] args) {
        this.args = args;
    }
    
    public BedLine(String[] args, int type){
        this.args = args;
        this.type = type;
    }

    public BedLine() {
    }

    public String getChrom() {
        return args[0];
    }

    public String getChromEnd() {
        return args[2];
    }

    public String getChromStart() {
        return args[1];
    }

    public String getArg(int col) throws FormatException {
        // The range check follows the type only. A type other than the two constants skips it, and
        // an array shorter than the allowed range still fails on the array index itself.
        if (type == TYPE_BED) {
            if (col < 0 || col > 11) {
                throw new FormatException("Invalid column in BED file.");
            }
        } else if (type == TYPE_BEDGRAPH) {
            if (col < 0 || col > 3) {
                throw new FormatException("Invalid column in BEDGraph file.");
            }
        }
        return args[col];
    }

    public void setArg(String val, int col) throws FormatException {
        if (type == TYPE_BED) {
            if (col < 0 || col > 11) {
                throw new FormatException("Invalid column in BED file.");
            }
        } else if (type == TYPE_BEDGRAPH) {
            if (col < 0 || col > 3) {
                throw new FormatException("Invalid column in BEDGraph file.");
            }
        }
        args[col] = val;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Counts slots, not filled columns: a row from the three-value constructor reports 12.
     */
    public int getColCount() {
        return args.length;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every column, including the last, is followed by a tab; the row ends at its first unset
        // column.
        for (String e : args) {
            if (e == null) {
                break;
            }
            sb.append(e).append("\t");
        }
        return sb.toString();
    }
}
