package cn.edu.lantatec.format;

import cn.edu.lantatec.io.FormatException;

/**
 * A class representing a VcfLine
 * 
 * VCF行类，包括VCF行记录的封装
 * 
 */
public class VcfLine {

    /**
     * Columns 0 to 11 are allowed; the constructor that takes an array keeps the caller's array,
     * which may be of another length.
     */
    private String[] args = new String[12];

    public VcfLine(String[] args) {
        this.args = args;
    }

    public VcfLine() {
        
    }

    /**
     * Returns the specified column entry.  
     * 返回指定列值
     * 
     * @param col
     *           指定列
     * @return String 指定列值
     * @throws FormatException
     *                         抛出指定行异常
     */
    public String getArg(int col) throws FormatException {
        // A row may have fewer than 12 columns, so the check also uses its length.
        if (col < 0 || col > 11 || col >= args.length)
            throw new FormatException(
                    "Invalid column in VCF file.");
        else
            return args[col];
    }

    /**
     * Sets the argument to the specified column.
     * 
     * @param val 设置的值
     *            指定列的值
     * @param col 
     *           列位置
     * @throws FormatException 
     *                         抛出文件格式错误异常
     */
    public void setArg(String val, int col) throws FormatException {
        if (col < 0 || col > 11 || col >= args.length)
            throw new FormatException(
                    "Invalid column in VCF file.");
        else
            this.args[col] = val;
    }

    /**
     * Returns a String representation of this line.  
     * 字符串表达方式
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every column, the last included, is followed by a tab, and a null column is written as
        // "null".
        for (String s : args)
            sb.append(s).append("\t");
        return sb.toString();
    }
}
