package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

/**
 * This class represents a Wig file.
 * 
 * 普通Wig文件封装类
 */
public class WigFormat extends NGSFormat{

    
    private String browserLine = "";
    
	private ArrayList<WigLine> lines = new ArrayList<>();
    

    

    /**
     * Creates a wig format with the specified browser line.
     * 构造Wig文件
     * 
     * @param browserLine 浏览器中特别标记
     */
    public WigFormat(String browserLine){
    	this.browserLine = browserLine;
    	suffix = "wig";
    }
    public WigFormat(){
    	suffix = "wig";
    }
    /**
     * 添加行
     * 
     * @param line
     *               
     */
	public void addLine(WigLine line){
    	lines.add(line);
    }
    
    /**
     * 获取所有行记录
     * 
     * @return WigLine[] 数据集
     */
    public WigLine[] getLines(){
    	WigLine[] wigLines = new WigLine[lines.size()];
    	// Returns a new array, so the caller cannot add lines through it.
    	return lines.toArray(wigLines);
    }
    
    /**
     * Gets the browser line line.
     * 获取浏览器特殊标记
     * 
     * @return String
     */
    public String getBrowserLine() {
        return browserLine;
    }
    
    /**
     * Sets the browserline line.  
     * 设置浏览器已标记数据集
     * @param browserLine 浏览器标记数据集
     */
    public void setBrowserLine(String browserLine){
    	this.browserLine = browserLine;
    }

    /**
     * Appends the specified browserLine. 添加浏览器已标记数据集
     * 
     * @param browserLine 需要添加的数据集
     */
    public void appendBrowserLine(String browserLine) {
        // Always puts a separator first, even when browserLine is empty.
        this.browserLine += SequenceTrim.LINESEP + browserLine;
    }


    /**
     * Returns a string representation of the wig format.  
     * 字符串方式表达WigFormat
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
        if (!browserLine.isEmpty())
        	sb.append(browserLine).append(SequenceTrim.LINESEP);
        
        // An empty line is always written between the browser line and the entries.
        sb.append(SequenceTrim.LINESEP);
        
        // No separator is added between entries, because each WigLine.toString already ends with
        // LINESEP.
        for(WigLine wigLine:lines)
        	sb.append(wigLine.toString());
        
        return sb.toString();
    }

}
