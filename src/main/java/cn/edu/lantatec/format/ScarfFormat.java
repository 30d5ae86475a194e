/*
 * Holds one Scarf read as name, sequence and quality string, set only through the constructor.
 */
package cn.edu.lantatec.format;

public class ScarfFormat extends NGSFormat {

    private String name;
    private String seq;
    private String score;

    public ScarfFormat(String name, String seq, String score) {
        this.name = name;
        this.seq = seq;
        this.score = score;
        suffix = "scarf";
    }

    public ScarfFormat() {
        suffix = "scarf";
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        // Joins with colons, so "r1", "ACGT" and "IIII" give "r1:ACGT:IIII".
        return name + ":" + seq + ":" + score;
    }
}
