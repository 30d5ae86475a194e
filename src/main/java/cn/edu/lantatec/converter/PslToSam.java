/*
 * Converts the alignment lines of a PSL file into SAM text lines, one output file per input.
 * convert first applies the four optional scoring arguments, then calls convertOne for each input.
 * convertOne reads one PSL record and writes one SAM line per alignment line. convertToSamLine
 * maps PSL columns to the eleven mandatory SAM fields plus an AS score tag, building the CIGAR
 * from the gaps between blocks. The scoring values are static, so they are shared by all
 * instances.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.PslFormat;
import cn.edu.lantatec.format.PslLine;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.io.PslReader;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.util.SequenceTrim;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

/**
 * 读取PSL文件，转换为 SAM 格式文件
 */
public class PslToSam extends Converter{
    
    /**
     * Default weights used in the AS score; setParam may overwrite them.
     */
    private static int matchScore = 1;
    private static int mismatchPenalty = 3;
    private static int gapOpenPenalty = 5;
    private static int gapExtPenalty = 2;

    public PslToSam(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
    }
    
    @Override
    public void convertOne(String input, String output, String[] args) throws FileNotFoundException, IOException, FormatException{
        // readNext is called once, so only the first record returned by the reader is converted.
        PslReader pr = new PslReader(input);
        PslFormat psl = (PslFormat) pr.readNext();
        PslLine[] lines = psl.getLines();
        StringBuilder out = new StringBuilder();
        for(PslLine line : lines)
            out.append(convertToSamLine(line)).append(SequenceTrim.LINESEP);
        FormatWriter fw = new FormatWriter(output,true);
        fw.writeText(out.toString());
        fw.close();
    }
    
    /**
     * Expects exactly four integers: match score, mismatch penalty, gap open penalty and gap
     * extension penalty. With any other count the current values stay.
     */
    private void setParam(String[] args){
        if(args.length == 4){
            matchScore = Integer.parseInt(args[0]);
            mismatchPenalty = Integer.parseInt(args[1]);
            gapOpenPenalty = Integer.parseInt(args[2]);
            gapExtPenalty = Integer.parseInt(args[3]);
        }
    }
    
    /**
     * Uses PSL columns: 0 matches, 1 mismatches, 8 strand, 9 query name, 10 query size, 11 and 12
     * query start and end, 13 target name, 15 target start, 17 block count, 18 to 20 comma lists
     * of block sizes, query starts and target starts.
     */
    private static String convertToSamLine(PslLine line) {
        String[] samFields = new String[12];
        String cigar = "";
        boolean isPositive = true;
        String[] cols = line.getArgs();
        // check if sequence is reversed or forward
        if ((cols[8].equals("-")) || (cols[8].charAt(0) == '-')) {
            isPositive = false;
            //反向链：将索引[11],[12]换算为正向坐标
            String tmp = cols[11];
            // Mirrors the query range onto the forward strand. With size 100, start 5 and end 80,
            // the new start is 100-80=20 and the new end is 100-5=95; tmp keeps the old start
            // because cols[11] is overwritten first.
            cols[11] = String.valueOf(Integer.parseInt(cols[10]) - Integer.parseInt(cols[12]));
            cols[12] = String.valueOf(Integer.parseInt(cols[10]) - Integer.parseInt(tmp));
        }
        // 开始写入前12列并且赋默认值
            samFields[0] = cols[9];
        if (isPositive) {
            samFields[1] = "0";
        } else {
            // SAM flag 16 marks the read as reverse complemented.
            samFields[1] = "16";
        }
            samFields[2] = cols[13];
            // PSL target starts are 0-based and SAM positions are 1-based, hence the +1.
            samFields[3] = String.valueOf(Integer.parseInt(cols[15]) + 1);
            samFields[4] = "0";
            samFields[6] = "*";
            samFields[7] = "0";
            samFields[8] = "0";
            samFields[9] = "*";
            samFields[10] = "*";
        //1.开头 clip 写入H
        //2.针对区块间的空隙写入“M\I\D”
        //3.结束后针对后续 clip 写入H
        if (Integer.parseInt(cols[11]) > 0) {
            cigar += cols[11] + "H";
        }
        int blockCount = Integer.parseInt(cols[17]);
        // get block sizes and starts
        String[] blockSizeStrs = cols[18].split(",");
        String[] qStartStrs = cols[19].split(",");
        String[] tStartStrs = cols[20].split(",");
        int[] blockSizes = new int[blockCount];
        for (int j = 0; j < blockCount; j++) {
            blockSizes[j] = Integer.parseInt(blockSizeStrs[j]);
        }
        int[] qStarts = new int[blockCount];
        for (int j = 0; j < blockCount; j++) {
            qStarts[j] = Integer.parseInt(qStartStrs[j]);
        }
        int[] tStarts = new int[blockCount];
        for (int j = 0; j < blockCount; j++) {
            tStarts[j] = Integer.parseInt(tStartStrs[j]);
        }
        int qPos = qStarts[0];
        int tPos = tStarts[0];  //用于记录M\I\D区域long
        int gapOpen = 0;
        int gapExt = 0;
        for (int i = 1; i < blockCount; i++) {
            final int qGap = qStarts[i] - qStarts[i - 1] - blockSizes[i - 1];
            final int tGap = tStarts[i] - tStarts[i - 1] - blockSizes[i - 1];
            // Example: block sizes 10,20, query starts 0,15 and target starts 100,110 give qGap 5
            // and tGap 0. That is the insertion branch, which writes 10M5I; with a query end of 35
            // the final step adds 20M. When both gaps are equal nothing is written and qPos stays,
            // so that stretch is later counted as M.
            if (qGap < tGap) {
                gapOpen += 1;
                gapExt += (tGap - qGap);
                // D
                cigar += (qStarts[i] - qPos) + "M";
                cigar += (tGap - qGap) + "D";
                qPos = qStarts[i];
                tPos = tStarts[i];
            } else if (tGap < qGap) {
                gapOpen += 1;
                gapExt += (qGap - tGap);
                // I
                cigar += (tStarts[i] - tPos) + "M";
                cigar += (qGap - tGap) + "I";
                qPos = qStarts[i];
                tPos = tStarts[i];
            }
        }
        // Covers everything from the last recorded query position to the query end.
        cigar += (Integer.parseInt(cols[12]) - qPos) + "M";
        // Trail
        final int qSize = Integer.parseInt(cols[10]);
        final int qEnd = Integer.parseInt(cols[12]);
        if (qSize != qEnd) {
            cigar += (qSize - qEnd) + "H";
        }
            samFields[5] = cigar;
        // With default weights, 50 matches, 2 mismatches and one 5-base gap score 50-6-5-10=29.
        int score = matchScore * Integer.parseInt(cols[0]) - mismatchPenalty * Integer.parseInt(cols[1])
                - gapOpenPenalty * gapOpen - gapExtPenalty * gapExt;
            //如果score为负
        if(score < 0) score = 0;
            samFields[11] = "AS:i:" + score;
        final StringBuilder sb = new StringBuilder();
        // Fields are separated by tabs.
        for (String s : samFields) {
            sb.append(s).append("\t");
        }
        // Drops the tab appended after the last field.
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public int convert() {
        int num = 0;
        // A bad number fails every input at once, and no file is converted.
        if(args.length == 4)
            try{
                setParam(args);
            }catch(NumberFormatException ex){
                // Scores that are not integers fail every input.
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                for(int i = 0; i < inputs.length; i++)
                    oneFailed(i);
                return num;
            }
        for(int i = 0; i < inputs.length; i++){
            String path = getOutputName(inputs[i], "sam", outputDir);
            try{
                convertOne(inputs[i],path,args);
                num++;
                this.oneFinish(i);
            }catch(FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }catch(IOException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }catch(FormatException ex){
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }
        }
        return num;
    }
}
