/*
 * Parses a wiggle file into a WigFormat, with read opening the file itself, through
 * GZIPInputStream when isGzipped is set, and readNext taking its reader from getBufferedReader;
 * past that the two parsers are the same. Lines are trimmed, blanks and lines starting with "#"
 * are skipped, and browser lines are stored on the WigFormat. A track, variableStep or fixedStep
 * line closes the current WigLine unless it is empty and starts the next, and every other line is
 * added as data to the current one. hasNext always returns false.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.WigFormat;
import cn.edu.lantatec.format.WigLine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class WigReader extends FormatReader{

    public WigReader(String path)
        throws FileNotFoundException{
        super(path, true);
    }

    public WigFormat read() throws IOException, FormatException{
        // chrom, start, step and span only carry a token from the split line to a WigLine setter.
        String line = "";
        String chrom = "";
        String start = "";
        String step = "";
        String span = "";
        BufferedReader br;
        if (isGzipped){
            br = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(new FileInputStream(path))));
        } else{
            br = new BufferedReader(new FileReader(path));
        }

        WigFormat wig = new WigFormat();
        WigLine wl = new WigLine();
        try {
            while ((line=br.readLine()) != null){
                line = line.trim();
                //ignore blank lines
                if (line.isEmpty()) continue;
                //check comment lines
                if (line.startsWith("#")) continue;
                //start line
                if (line.startsWith("browser")){
                    wig.appendBrowserLine(line);
                } else if (line.startsWith("track")){
                    // The current record is handed to wig only when isEmpty is false; otherwise it
                    // is reused for this declaration.
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    wl.appendTrackLine(line);
                } else if (line.startsWith("variableStep")){
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    // Splits on single whitespace characters and stores whole tokens, so
                    // "variableStep chrom=chr1 span=25" sets chrom to "chrom=chr1" and span to
                    // "span=25"; the span token is optional.
                    String[] ss = line.split("\\s");
                    chrom = ss[1];
                    wl.setIsVariable(true);
                    wl.setChrom(chrom);
                    if (ss.length > 2){
                        span = ss[2];
                        wl.setSpan(span);
                    }
                } else if (line.startsWith("fixedStep")){
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    // fixedStep needs chrom, start and step tokens in that order, so fewer than
                    // four tokens throws ArrayIndexOutOfBoundsException; a fifth token is taken as
                    // the span.
                    String[] ss = line.split("\\s");
                    chrom = ss[1];
                    start = ss[2];
                    step = ss[3];
                    wl.setIsVariable(false);
                    wl.setChrom(chrom);
                    wl.setStart(start);
                    wl.setStep(step);
                    if (ss.length > 4){
                        span = ss[4];
                        wl.setSpan(span);
                    }
                } else{
                    // Any other line, such as a position-value pair or a lone value, is added
                    // unparsed to the current record.
                    wl.addData(line);
                }    
            }
        } finally {
            br.close();
        }

        // The last record is passed to addLine after the loop without the isEmpty check, so a file
        // with no declarations still gives wig one WigLine.
        wig.addLine(wl);

        return wig;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public NGSFormat readNext() 
        throws FileNotFoundException, IOException, FormatException{
        String line = "";
        String chrom = "";
        String start = "";
        String step = "";
        String span = "";
        BufferedReader br = getBufferedReader();

        WigFormat wig = new WigFormat();
        WigLine wl = new WigLine();
        try {
            while ((line=br.readLine()) != null){
                line = line.trim();
                //ignore blank lines
                if (line.isEmpty()) continue;
                //check comment lines
                if (line.startsWith("#")) continue;
                //start line
                if (line.startsWith("browser")){
                    wig.appendBrowserLine(line);
                } else if (line.startsWith("track")){
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    wl.appendTrackLine(line);
                } else if (line.startsWith("variableStep")){
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    String[] ss = line.split("\\s");
                    chrom = ss[1];
                    wl.setIsVariable(true);
                    wl.setChrom(chrom);
                    if (ss.length > 2){
                        span = ss[2];
                        wl.setSpan(span);
                    }
                } else if (line.startsWith("fixedStep")){
                    if (!wl.isEmpty()){
                        wig.addLine(wl);
                        wl = new WigLine();
                    }
                    String[] ss = line.split("\\s");
                    chrom = ss[1];
                    start = ss[2];
                    step = ss[3];
                    wl.setIsVariable(false);
                    wl.setChrom(chrom);
                    wl.setStart(start);
                    wl.setStep(step);
                    if (ss.length > 4){
                        span = ss[4];
                        wl.setSpan(span);
                    }
                } else{
                    wl.addData(line);
                }    
            }
        } finally {
            br.close();
        }

        wig.addLine(wl);

        return wig;
    }
}
