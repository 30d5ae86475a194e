/*
 * Keeps a BED document as optional browser and track header text plus an ordered list of BedLine
 * rows, and rebuilds the text in toString. The setters replace header text. The append methods add
 * to it, joined by SequenceTrim.LINESEP. Rows are added one at a time or replaced as a whole
 * array. toString writes each non-empty header, then every row, and each part is followed by the
 * separator.
 */
package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;
import java.util.Arrays;

public class BedFormat extends NGSFormat {

    private ArrayList<BedLine> lines = new ArrayList<>();
    private String browserLine = "";
    private String trackLine = "";

    public BedFormat(String browserLine, String trackLine) {
        this.browserLine = browserLine;
        this.trackLine = trackLine;
        suffix = "bed";
    }

    public BedFormat() {
        suffix = "bed";
    }

    public void addLine(BedLine bl) {
        lines.add(bl);
    }

    /**
     * Returns a new array sized to the current rows, so writing into it does not change the stored
     * list.
     */
    public BedLine[] getLines() {
        BedLine[] bls = new BedLine[lines.size()];
        return lines.toArray(bls);
    }

    public void setLines(BedLine[] bls) {
        // Clearing first makes this a replacement. The elements are copied into the list, so later
        // writes to the passed array do not reach it.
        lines.clear();
        lines.addAll(Arrays.asList(bls));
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
        // An empty header is skipped entirely rather than written as a blank line.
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
