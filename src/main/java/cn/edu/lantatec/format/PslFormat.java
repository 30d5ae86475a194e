/*
 * Builds PSL text from optional browser and track header strings followed by PslLine rows, in the
 * same layout as BedFormat. The header setters replace the text, and the append methods add a line
 * joined with SequenceTrim.LINESEP. toString writes each non-empty header, then each row, and
 * every part is followed by the separator.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

public class PslFormat extends NGSFormat {

    private String browserLine = "";
    private String trackLine = "";
    private ArrayList<PslLine> lines = new ArrayList<>();

    public PslFormat(String browserLine, String trackLine) {
        this.browserLine = browserLine;
        this.trackLine = trackLine;
        suffix = "psl";
    }

    public PslFormat() {
        suffix = "psl";
    }

    /**
     * Rows are kept in the order added, which is the order toString writes them.
     */
    public void addLine(PslLine bl) {
        lines.add(bl);
    }

    /**
     * Copies the rows into a new array, so changes to the array do not affect this document.
     */
    public PslLine[] getLines() {
        PslLine[] pls = new PslLine[lines.size()];
        return lines.toArray(pls);
    }

    public String getBrowserLine() {
        return browserLine;
    }

    public void setBrowserLine(String browserLine) {
        this.browserLine = browserLine;
    }
    
    public void appendBrowserLine(String browserLine){
        this.browserLine+=SequenceTrim.LINESEP+browserLine;
    }

    public String getTrackLine() {
        return trackLine;
    }

    public void setTrackLine(String trackLine) {
        this.trackLine = trackLine;
    }
    
    public void appendTrackLine(String trackLine){
        this.trackLine+=SequenceTrim.LINESEP+trackLine;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty header is skipped, not printed as a blank line.
        if (!browserLine.isEmpty()) {
            sb.append(browserLine).append(SequenceTrim.LINESEP);
        }
        if (!trackLine.isEmpty()) {
            sb.append(trackLine).append(SequenceTrim.LINESEP);
        }
        for (PslLine e : lines) {
            sb.append(e.toString());
            sb.append(SequenceTrim.LINESEP);
        }
        return sb.toString();
    }
}
