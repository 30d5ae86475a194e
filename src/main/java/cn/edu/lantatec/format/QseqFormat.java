/*
 * Holds one Qseq read record of eleven fields: machine, position and read identifiers, sequence,
 * quality string and filter flag. The full constructor is the only way to set the values, and
 * getters read them. toString prints them as one tab-separated line.
 */
package cn.edu.lantatec.format;

public class QseqFormat extends NGSFormat {

    private String machineName;
    private int runNum;
    private int laneNum;
    private int tileNum;
    private int x;
    private int y;
    private int index;
    private int readNum;
    private String seq;
    private String score;
    private int filter;

    public QseqFormat(String machineName, int runNum, int laneNum, int tileNum, 
            int x, int y, int index, int readNum, String seq, String score, int filter) {
        this.machineName = machineName;
        this.runNum = runNum;
        this.laneNum = laneNum;
        this.tileNum = tileNum;
        this.x = x;
        this.y = y;
        this.index = index;
        this.readNum = readNum;
        this.seq = seq;
        this.score = score;
        this.filter = filter;
        suffix = "qseq";
    }

    /**
     * Leaves the strings null and the numbers 0, which toString prints as "null" and "0".
     */
    public QseqFormat() {
        suffix = "qseq";
    }

    public int getFilter() {
        return filter;
    }

    public int getIndex() {
        return index;
    }

    public int getLaneNum() {
        return laneNum;
    }

    public String getMachineName() {
        return machineName;
    }

    public int getReadNum() {
        return readNum;
    }

    public int getRunNum() {
        return runNum;
    }

    public String getScore() {
        return score;
    }

    public String getSeq() {
        return seq;
    }

    public int getTileNum() {
        return tileNum;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        // No trailing tab or line separator is added. For example, machine "M1", the seven numbers
        // 1 to 7, seq "ACGT", score "BBBB" and filter 1 give M1, 1, 2, 3, 4, 5, 6, 7, ACGT, BBBB,
        // 1 with tabs between them.
        return machineName + "\t" + runNum + "\t" + laneNum + "\t" 
                + tileNum + "\t" + x + "\t" + y + "\t" + index + "\t" 
                + readNum + "\t" + seq + "\t" + score + "\t" + filter;
    }

}
