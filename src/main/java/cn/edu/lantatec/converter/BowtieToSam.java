package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.BowtieFormat;
import cn.edu.lantatec.format.BowtieLine;
import cn.edu.lantatec.io.BowtieReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.util.SequenceTrim;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Groups consecutive Bowtie lines with the same read name and emits only the alignment with the
 * fewest mismatches for each read.
 */
public class BowtieToSam extends Converter {

    /**
     * These fields are static; convertOne clears the read name, so each file starts with no read
     * seen.
     */
    private static String last = "";
    private static int best_s; //the best score
    /**
     * 1000 acts as "no second alignment seen yet", so a read with one alignment never ties with
     * its best.
     */
    private static int subbest_s = 1000; //the second best score
    private static int best_k = 0;
    private static int k = 1;
    private static String[][] staging = new String[10][];

    public BowtieToSam(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
    }

    @Override
    public void convertOne(String input, String output, String[] args) throws FileNotFoundException, IOException, FormatException, Exception {
        last = "";
        BowtieReader br = new BowtieReader(input);
        BowtieFormat bf = (BowtieFormat) br.readNext();
        BowtieLine[] lines = bf.getLines();
        StringBuilder sb = new StringBuilder();
        for (BowtieLine line : lines) {
            String s = convertToSamLine(line);
            sb.append(s);
            if (!s.isEmpty()) {
                sb.append(SequenceTrim.LINESEP);
            }
        }
        //deal with the last read
        if (!last.isEmpty()) {
            adjustMapq();
            sb.append(printSam(staging[best_k])).append(SequenceTrim.LINESEP);
        }
        FormatWriter mt = new FormatWriter(output, true);
        mt.writeText(sb.toString());
        mt.close();
    }

    /**
     * convert one line to SAM format
     *
     * @param line
     * @return SAM format output
     */
    private String convertToSamLine(BowtieLine line) throws FormatException {

        StringBuilder out = new StringBuilder();
        String sam[] = new String[12];
        String readName = ""; //original read name
        int num = 0; //number of mismatches
        String md = "";
        //original name 
        sam[0] = line.getArgsAt(0).trim();
        readName = sam[0];
        // Strips a trailing "/1" or "/2" mate suffix from the name written out; grouping still
        // compares the unstripped name.
        sam[0] = sam[0].replaceAll("/[12]$", "");

        //seq and quality
        sam[9] = line.getArgsAt(4);
        sam[10] = line.getArgsAt(5);

        //cigar
        sam[5] = sam[9].length() + "M"; //'N' will be needed processing

        //ref chr
        sam[2] = line.getArgsAt(2);

        //position,bowtie out on 0-position, sam on 1-position
        sam[3] = Integer.parseInt(line.getArgsAt(3)) + 1 + "";

        //sam flag
        int flag = 0;
        if (line.getArgsAt(1).equals("-")) {
            flag |= 0x10;
        }
        sam[1] = flag + "";

        //mapq
        if (line.getArgsAt(6).equals("0")) {
            // Field 6 equal to "0" gives MAPQ 25; any other value gives 0. The value may be
            // lowered later when the read is flushed.
            sam[4] = "25";
        } else {
            sam[4] = "0";
        }

        //mpnext and tlen
        sam[6] = "*";
        sam[7] = "0";
        sam[8] = "0";

        //MD tag from the mismatch list
        if (line.hasMismatch()) {
            String[] mis = line.getArgsAt(7).split(",");
            num = mis.length;
            int a = 0;
            for (String s : mis) {
                int m = s.indexOf(":");
                int pos = Integer.parseInt(s.substring(0, m));
                // A descriptor is "offset:reference>read"; MD names the reference base.
                String base = s.substring(m + 1, m + 2);
                // Builds the MD string from 0-based mismatch offsets, for example offsets 3 and 7
                // on a 10-base read give "3X3Y2".
                md = md + (pos - a) + base;
                // Moves a to the base just after this mismatch, so the next run length counts only
                // the matching bases between them.
                a += pos - a + 1;
            }
            md = md + (sam[9].length() - a) + "";
        } else {
            md = sam[9].length() + "";
        }

        String tag = "NM:i:" + num;
        tag = tag + "\tX" + num + ":i:" + (Integer.parseInt(line.getArgsAt(6)) + 1);
        tag = tag + "\tMD:Z:" + md;
        sam[11] = tag;

        // another alignment of the same read
        if (readName.equals(last)) {
            // Grows the staging array ten slots at a time when a read has more alignments than it
            // can hold.
            if (k >= staging.length) {
                String[][] tmp = new String[staging.length + 10][];
                System.arraycopy(staging, 0, tmp, 0, staging.length);
                staging = tmp;
            }
            staging[k] = sam;

            if (best_s > num) {
                subbest_s = best_s;
                best_s = num;
                best_k = k;
            } else if (subbest_s > num) {
                subbest_s = num;
            }
            k++;
        } else {
            //print the last read
            if (!last.isEmpty()) {
                adjustMapq();
                // The read just completed is written only when a new read name appears, so output
                // trails input by one read.
                out.append(printSam(staging[best_k]));
            }

            //initialize values
            k = 1;
            best_s = num;
            subbest_s = 1000;
            best_k = 0;
            //assign first
            staging[0] = sam;
            last = readName;
        }
        return out.toString();
    }

    /**
     * Lowers the best alignment's MAPQ when the read's second best alignment ties with it or is
     * one mismatch behind.
     */
    private void adjustMapq() {
        //mapQ
        if (best_s == subbest_s) {
            staging[best_k][4] = "0";
        } else if (subbest_s - best_s == 1 && Integer.parseInt(staging[best_k][4]) > 15) {
            staging[best_k][4] = "15";
        }
    }

    /**
     * Fields are joined by tabs, and no line separator is added.
     */
    private String printSam(String line[]) {
        StringBuilder sb = new StringBuilder();
        for (String s : line) {
            sb.append(s).append("\t");
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public int convert() {
        int num = 0;
        for (int i = 0; i < inputs.length; i++) {
            String name = getOutputName(inputs[i], "sam", outputDir);
            try {
                convertOne(inputs[i], name, args);
                num++;
                oneFinish(i);
            } catch (FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            } catch (IOException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            } catch (FormatException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            } catch (Exception ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }
        }
        return num;
    }

}
