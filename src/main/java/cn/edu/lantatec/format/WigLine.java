package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

/**
 * A class representing a wig entry.
 * Wig文件中一行记录位置封装
 * 
 */
public class WigLine {

    private boolean isVariable;

    private String trackLine = "";

    private String chrom = "";

    private String start = "";
    
    private String step = "";
    
    private String span = "";

    private ArrayList<String> data = new ArrayList<>();

    public WigLine(boolean isVariable, String chrom) {
        this.isVariable = isVariable;
        this.chrom = chrom;
    }
    public WigLine(){
    	
    }


    /**
     * Gets the track line. 
     * 获取轨迹线，用于覆盖数据在恒定步长还是可变步长｛step Feature line｝
     * 
     * @return String
     */
    public String getTrackLine() {
        return trackLine;
    }
    
    /**
     * Sets the track line.  
     * 设置追踪行
     * @param trackLine
     *                  追踪线 
     */
    public void setTrackLine(String trackLine){
    	this.trackLine = trackLine;
    }

    /**
     * Appends the specified trackLine. 
     * 添加追踪行
     * @param trackLine 需要添加的数据集
     */
    public void appendTrackLine(String trackLine) {
        this.trackLine += SequenceTrim.LINESEP + trackLine;
    }

    /**
     * Gets the chromosome. 
     * 获取参考基因组
     * 
     * @return String 
     * 参考基因组名称
     */
    public String getChrom() {
        return chrom;
    }
    
    /**
     * Sets the chromosome.  
     * 设置参考基因组名称
     * @param chrom 
     *              基因组名称
     */
    public void setChrom(String chrom){
    	this.chrom = chrom;
    }

    /**
     * The data for this wig line.
     * 获取Wig文件中的数据，每一行为一个长度为span的参考序列
     * 
     * @return String[]
     * 数据集
     */

    public String[] getData() {
        String[] d = new String[data.size()];
        return data.toArray(d);
    }

    /**
     * Adds data to this wig line.
     * 设置Wig文件中的数据，每一行为一个长度为span的参考序列
     * @param data 需要添加的数据集
     */
    public void addData(String data) {
        this.data.add(data);
    }

    /**
     * @return True if this is a variablestep file, false if it is a fixedstep
     *         file.
     *         
     * 判断Wig文件是否可变步长
     * 
     * @return Boolean 
     * 返回是否为可变步长文件
     */
    public boolean isVariable() {
        return isVariable;
    }

    
    /**
     * Sets whether this file is variable or not.
     * 设置文件是否为可变步长
     * @param isVariable If this is a variable step <code>wig</code> file. 
     *                       可变步长文件
     */
    public void setIsVariable(boolean isVariable){
    	this.isVariable = isVariable;
    }
    
    /**
     * Returns the set span value
     * @return String
     * 获取数据设定跨度值
     */

    public String getSpan() {
        return span;
    }
    
    /**
     * Sets the span value for this data. Implies that all data has the same span.
     * 设置数据设定跨度值
     * @param span 设置跨度值
     */
    public void setSpan(String span){
    	this.span = span;
    }
    
    /**
     * Gets the start position of this wig file.  
     * 在固定步长文件中，获取开始位置
     * @return String 
     */
    public String getStart(){
    	return this.start;
    }
    
    /**
     * Sets the start position of this wig file.  
     * 在固定步长文件中，设置开始位置
     * @param start 设置开始位置
     */
    public void setStart(String start){
    	this.start = start;
    }
    
    /**
     * Returns the step value in a fixed step file.
     * 固定步长文件中，数据插入步长
     * @return String
     * 数据插入步长
     */
    public String getStep(){
    	return this.step;
    }
    
    public void setStep(String step){
    	this.step = step;
    }

    /**
     * An entry counts as empty only when chrom is empty; the data is not checked.
     */
    public boolean isEmpty() {
        return chrom.isEmpty();
    }


    /**
     * Returns a String representation of this wig entry.  
     * 字符串方式表达行
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!trackLine.isEmpty())
            sb.append(this.trackLine).append(SequenceTrim.LINESEP);
        // A variableStep header writes only chrom, while fixedStep also writes start and step,
        // each preceded by a tab.
        if (isVariable) {
            sb.append("variableStep\t").append(chrom);
        } else {
            sb.append("fixedStep\t").append(chrom);
            sb.append("\t").append(start);
            sb.append("\t").append(step);
        }
        // Span is written only when it is set, so it can be left out of either step type.
        if(!span.isEmpty()){
        	sb.append("\t").append(span);
        }
        sb.append(SequenceTrim.LINESEP);
        // Each data item goes on its own line, in the order it was added.
        for (String s : data)
            sb.append(s).append(SequenceTrim.LINESEP);
        return sb.toString();
    }
}
