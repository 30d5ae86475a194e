/*
 * Collects Bowtie alignment rows in order and prints each through BowtieLine.toString followed by
 * SequenceTrim.LINESEP. getLines returns a fresh array, and setLines replaces the list with the
 * given rows.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;
import java.util.Arrays;

public class BowtieFormat extends NGSFormat {
    
    private ArrayList<BowtieLine> lines = new ArrayList<>();
    
    public BowtieFormat(){
        suffix="bowtie";
    }

    public void addLine(BowtieLine bl){
        this.lines.add(bl);
    }
    
    public BowtieLine[] getLines(){
        BowtieLine[] bl = new BowtieLine[this.lines.size()];
        return this.lines.toArray(bl);
    }
    
    public void setLines(BowtieLine[] bl){
        lines.clear();
        lines.addAll(Arrays.asList(bl));
    }
    
    
    @Override
    public String toString() {
        // With no rows the result is the empty string.
        String str="";
        for(BowtieLine line : lines){
            str+=line.toString()+SequenceTrim.LINESEP;
        }
        return str;
    }

}
