package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

/**
 * A class representing the .vcf format and it's components.
 * 
 * VCF格式字符器
 * 
 */
public class VcfFormat extends NGSFormat{

    /** The meta data rows 数据集源文件*/
    private String metaLine = "";

    /** The title rows. 列类别*/
    private String headerLine = "";

    /**
     * Records are kept in the order they are added and written out in that order.
     */
    private ArrayList<VcfLine> lines = new ArrayList<>();

    /**
     * Creates a VcfFormat with meta data lines and 
     * header lines.
     * 
     * @param metaLine The meta data line(s).
     * @param headerLine The header line(s).
     */
    public VcfFormat(String metaLine, String headerLine){
        this.metaLine = metaLine;
        this.headerLine = headerLine;
        suffix = "vcf";
    }
    /**
     * Creates an empty VcfFormat object
     */
    public VcfFormat(){
    	suffix = "vcf";
    }
    /**
     * add line
     * 添加行记录
     * @param line
     *               
     */
	public void addLine(VcfLine line){
    	lines.add(line);
    }

    /**
     * Gets the metadata line.
     * 获取源文件的详细数据集，包括文件格式、参考组信息、基因类型等信息
     * 
     * @return String
     */
    public String getMetaLine() {
        return metaLine;
    }
    
    /**
     * Sets the metadata line.  
     * 设置源文件的详细数据集，包括文件格式、参考组信息、基因类型等信息
     * @param metaLine Meta data line(s). 数据集列表
     */
    public void setMetaLine(String metaLine){
    	this.metaLine = metaLine;
    }

    /**
     * Appends the specified metaline. 添加源文件的详细数据集
     * 
     * @param metaLine The line to append. 需要添加的数据
     */
    public void appendMetaLine(String metaLine) {
        // Always puts a separator first, so appending to an empty metaLine produces a leading
        // empty line.
        this.metaLine += SequenceTrim.LINESEP + metaLine;
    }

    /**
     * Gets the header line.
     * 获取文件中的列类别信息
     * 
     * @return Header lines.
     * 列类别头信息
     */
    public String getHeaderLine() {
        return headerLine;
    }
    
    
    /**
     * Sets the header line.
     * 设置文件中的列类别
     * 
     * @param headerLine The header line.  
     * 列类别头信息
     */
    public void setHeaderLine(String headerLine){
    	this.headerLine = headerLine;
    }

    /**
     * Appends the specified line to the header line.
     * 添加列类别信息
     * @param headerLine The line to append. 需要添加的信息
     */
    public void appendHeaderLine(String headerLine) {
        this.headerLine += SequenceTrim.LINESEP + headerLine;
    }

    /**
     * The String representation of this VcfFormat.
     * VCF格式写入到字符串中进行输出
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
        // The meta and header sections are skipped when empty; each record line ends with LINESEP.
        if (!metaLine.isEmpty())
        	sb.append(metaLine).append(SequenceTrim.LINESEP);
        if (!headerLine.isEmpty())
        	sb.append(headerLine).append(SequenceTrim.LINESEP);
        for(VcfLine line:lines){
        	sb.append(line.toString());
        	sb.append(SequenceTrim.LINESEP);
        }
        return sb.toString();
    }
}
