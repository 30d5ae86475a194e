package cn.edu.lantatec.format;

import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

public class GffFormat extends NGSFormat {

    public static final int GTF = 0;
    public static final int GFF3 = 1;

    private int version = 3;
    /**
     * Starts as an empty FastaFormat whose sequence is null. This keeps the FASTA block out of the
     * output until setFasta supplies a record with a sequence.
     */
    private FastaFormat fasta = new FastaFormat();
    private ArrayList<GffLine> lines = new ArrayList<>();
    private String browserLine = "";
    private String trackLine = "";
    private String pragmaLine = "";

    public GffFormat(String pragmaLine) {
        this.pragmaLine = pragmaLine;
        suffix = "gff" + version;
    }

    /**
     * Passing GTF gives the suffix "gtf", and GFF3 gives "gff3".
     */
    public GffFormat(int version) {
        this.version = version;
        // Any other value is appended to "gff", so 2 gives "gff2".
        suffix = version == GTF ? "gtf" : version == GFF3 ? "gff3" : "gff" + version;
    }

    /**
     * Sets no suffix, unlike the other constructors, and keeps the default version 3.
     */
    public GffFormat() {
    }

    public int getVersion() {
        return version;
    }

    /**
     * Changing the version later does not update the suffix, which the constructor fixed.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public FastaFormat getFasta() {
        return fasta;
    }

    public void setFasta(FastaFormat fasta) {
        this.fasta = fasta;
    }

    public void addLine(GffLine line) {
        lines.add(line);
    }

    public String getPragmaLine() {
        return pragmaLine;
    }

    public void setPragmaLine(String pragmaLine) {
        this.pragmaLine = pragmaLine;
    }
    
    public void appendPragmaLine(String pragmaLine) {
        this.pragmaLine += SequenceTrim.LINESEP + pragmaLine;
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
        if (!pragmaLine.isEmpty()) {
            sb.append(pragmaLine).append(SequenceTrim.LINESEP);
        }
        if (!browserLine.isEmpty()) {
            sb.append(browserLine).append(SequenceTrim.LINESEP);
        }
        if (!trackLine.isEmpty()) {
            sb.append(trackLine).append(SequenceTrim.LINESEP);
        }
        for (GffLine e : lines) {
            sb.append(e.toString());
            sb.append(SequenceTrim.LINESEP);
        }

        if (!pragmaLine.isEmpty() && fasta.getSeq() != null) {
            sb.append("##FASTA").append(SequenceTrim.LINESEP);
            sb.append(fasta.toString());
        }
        return sb.toString();
    }
}
