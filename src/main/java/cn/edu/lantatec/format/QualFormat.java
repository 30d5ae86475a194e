/*
 * Holds one quality record, a description and a score string. It prints as ">" plus the
 * description, SequenceTrim.LINESEP and the scores.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

public class QualFormat extends NGSFormat {

    private String description = "";
    private String score = "";

    public QualFormat(String des, String score) {
        this.description = des;
        this.score = score;
        suffix = "qual";
    }

    public QualFormat() {
        suffix = "qual";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
    
    /**
     * Appends to any existing scores, with a tab after each value. For example, score 40 and
     * length 3 add "40\t40\t40\t". A length of 0 or less adds nothing.
     */
    public void createQual(int score,int length){
        for(int i=0;i<length;i++){
            this.score+=score+"\t";
        }
    }

    @Override
    public String toString() {
        return ">" + description + SequenceTrim.LINESEP + score;
    }
}
