/*
 * Keeps one Bowtie alignment row as its column strings and prints them separated by tabs.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.io.FormatException;

public class BowtieLine {

    private String[] args=new String[8];

    public BowtieLine(String[] args) {
        this.args = args;
    }

    public BowtieLine() {
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }
    
    /**
     * Accepts indices 0 to 7 whatever the stored array's length.
     */
    public String getArgsAt(int n) throws FormatException{
        if(n<0 || n>7){
            throw new FormatException("Invalid bowtie format!");
        }
        return args[n];
    }

    public boolean hasMismatch(){
        // A row with fewer than eight columns counts as having no mismatch. Otherwise column 7
        // decides, and an empty string there also means none.
        if(args.length<8){
            return false;
        }
        if(args[7].isEmpty()){
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        // Unlike the BED rows, no tab follows the last column.
        String str=args[0];
        for(int i=1;i<args.length;i++){
            str+="\t"+args[i];
        }
        return str;
    }
}
