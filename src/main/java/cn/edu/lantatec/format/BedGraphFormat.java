/*
 * Builds bedGraph text from optional browser and track header strings followed by BedLine rows, in
 * the same layout as BedFormat. Rows can only be added, not read back or replaced. addLine leaves
 * each row's type as it is, and toString prints every row through BedLine.toString.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

public class BedGraphFormat extends NGSFormat {
    
    private ArrayList<BedLine> lines = new ArrayList<>();
    private String browserLine = "";
    private String trackLine = "";

    public BedGraphFormat(String browserLine, String trackLine) {
        this.browserLine = browserLine;
        this.trackLine = trackLine;
        // Each constructor sets the suffix. The no-argument one keeps both headers empty, so
        // toString then starts directly with the rows.
        suffix = "bedgraph";
    }

    public BedGraphFormat() {
        suffix = "bedgraph";
    }

    public String getBrowserLine() {
        return browserLine;
    }

    public void setBrowserLine(String browserLine) {
        this.browserLine = browserLine;
    }
    
    /**
     * Repeated calls build a multi-line header, which toString writes as one block.
     */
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
    
    public void addLine(BedLine bl){
        this.lines.add(bl);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!browserLine.isEmpty()) {
            sb.append(browserLine).append(SequenceTrim.LINESEP);
        }
        if (!trackLine.isEmpty()) {
            sb.append(trackLine).append(SequenceTrim.LINESEP);
        }
        for (BedLine e : lines) {
            sb.append(e.toString());
            sb.append(SequenceTrim.LINESEP);
        }
        return sb.toString();
    }
}
