/*
 * Turns one or two FASTQ files into unmapped SAM/BAM records that all belong to one read group.
 * The constructor reads a positional argument array into the public fields. convert walks every
 * input path and gives each output a sam extension. convertOne takes the unpaired path when no
 * second file was given and the paired path otherwise. Both paths build a header with
 * createFileHeader, turn each FASTQ record into a SAMRecord through createSamRecord, and write it
 * with a writer that is closed in a finally block. In paired mode the same second file is read for
 * every input, and getBaseName checks that mate names agree.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.FastqFormat;
import cn.edu.lantatec.io.FastqReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.manager.Manager;
import cn.edu.lantatec.util.QualityEncoding;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMReadGroupRecord;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMTag;
import net.sf.samtools.util.Iso8601Date;
import net.sf.samtools.util.StringUtil;

public class FastqToSam extends Converter{
    
    public String USAGE = "Extracts read sequences and qualities from the input fastq file " +
        "and writes them into the output file in unaligned BAM " +
        "format. Input files can be in GZip format (end in .gz).\n";
    
    /**
     * Set from the input path at the start of every convertOne call, so it always holds the file
     * currently being read.
     */
    public String FASTQ;
    
    public String FASTQ2;
    
    /**
     * Code of the input quality encoding, passed as the source format to
     * QualityEncoding.QualityConvert.
     */
    public int QUALITY_FORMAT;
    
    public String OUTPUT;
    
    public String READ_GROUP_NAME = "A";
    
    public String SAMPLE_NAME;
    
    public String LIBRARY_NAME;
    
    public String PLATFORM_UNIT;
    
    public String PLATFORM;
    
    public String SEQUENCING_CENTER;
    
    public Integer PREDICTED_INSERT_SIZE;
    
    public String DESCRIPTION;
    
    public Iso8601Date RUN_DATE;
    
    /**
     * Written into the header; because writers are opened with presorted false, the library orders
     * records by read name before writing.
     */
    public SAMFileHeader.SortOrder SORT_ORDER = SAMFileHeader.SortOrder.queryname;
    
    public FastqToSam(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
        loadArgs(args);
    }
    
    /**
     * Needs at least ten entries. Indices 0 and 4 to 9 turn an empty string into null, which makes
     * createFileHeader skip that attribute. Index 1 and a non-empty index 8 must parse as
     * integers, or a NumberFormatException escapes the constructor. Indices 2 and 3 are copied as
     * given.
     */
    private void loadArgs(String[] args){
        // An empty second path selects unpaired conversion in convertOne.
        FASTQ2 = args[0].isEmpty() ? null : args[0];
        QUALITY_FORMAT = Integer.parseInt(args[1]);
        READ_GROUP_NAME = args[2];
        SAMPLE_NAME = args[3];
        LIBRARY_NAME = args[4].isEmpty() ? null : args[4];
        PLATFORM_UNIT = args[5].isEmpty() ? null : args[5];
        PLATFORM = args[6].isEmpty() ? null : args[6];
        SEQUENCING_CENTER = args[7].isEmpty() ? null : args[7];
        PREDICTED_INSERT_SIZE = args[8].isEmpty() ? null : Integer.parseInt(args[8]);
        DESCRIPTION = args[9].isEmpty() ? null : args[9];
    }
    
    @Override
    public void convertOne(String input, String output, String[] args)
            throws FileNotFoundException, IOException, FormatException {
        FASTQ = input;
        OUTPUT = output;
        if (FASTQ2 == null) {
            doUnpaired();
        } else {
            doPaired();
        }
    }
    
    /**
     * Returns the number of records written; the counter is only reached after each record has
     * been added.
     */
    protected int doUnpaired() throws FileNotFoundException, IOException, FormatException{
        FastqReader freader = new FastqReader(FASTQ);
        SAMFileHeader header = createFileHeader();
        SAMFileWriter writer = new SAMFileWriterFactory().makeSAMOrBAMWriter(header, false, new File(OUTPUT));
        int i = 0;
        try {
            while(freader.hasNext()){
                FastqFormat frec = (FastqFormat) freader.readNext();
                SAMRecord srec = createSamRecord(header,getReadName(frec.getDescription()),frec,false);
                // Cleared explicitly because createSamRecord sets no pairing flags when paired is
                // false.
                srec.setReadPairedFlag(false);
                writer.addAlignment(srec);
                i++;
            }
        } finally {
            freader.close();
            writer.close();
        }
        return i;
    }
    
    /**
     * Reads both files in lockstep and returns the number of pairs written, not the number of
     * records.
     */
    protected int doPaired() throws FileNotFoundException, IOException, FormatException{
        FastqReader freader1 = new FastqReader(FASTQ);
        FastqReader freader2 = new FastqReader(FASTQ2);
        SAMFileHeader header = createFileHeader();
        SAMFileWriter writer = new SAMFileWriterFactory().makeSAMOrBAMWriter(header, false, new File(OUTPUT));
        int i = 0;
        try {
            // Stops as soon as either file runs out, so records left in the longer file are never
            // read.
            while(freader1.hasNext() && freader2.hasNext()){
                FastqFormat frec1 = (FastqFormat) freader1.readNext();
                FastqFormat frec2 = (FastqFormat) freader2.readNext();
            
                final String frec1Name = getReadName(frec1.getDescription());
                final String frec2Name = getReadName(frec2.getDescription());
                    // Throws FormatException before anything is written for this pair if the names
                    // disagree; the finally block still closes both readers and the writer.
                    String baseName = getBaseName(frec1Name, frec2Name, freader1, freader2);
            
                // Both mates get the same base name, so queryname sorting keeps them next to each
                // other.
                SAMRecord srec1 = createSamRecord(header, baseName, frec1,true);
                srec1.setFirstOfPairFlag(true);
                srec1.setSecondOfPairFlag(false);
                writer.addAlignment(srec1);
            
                SAMRecord srec2 = createSamRecord(header,baseName,frec2,true);
                srec2.setFirstOfPairFlag(false);
                srec2.setSecondOfPairFlag(true);
                writer.addAlignment(srec2);
                i++;
            }
        } finally {
            freader1.close();
            freader2.close();
            writer.close();
        }
        return i;
    }
    
    /**
     * Every record is marked unmapped and tagged with READ_GROUP_NAME, which must match the read
     * group created in createFileHeader. Qualities are converted from QUALITY_FORMAT to Sanger.
     */
    private SAMRecord createSamRecord(SAMFileHeader header, String baseName, FastqFormat frec, boolean paired) {
        final SAMRecord srec = new SAMRecord(header);
        srec.setReadName(baseName);
        srec.setReadString(frec.getSeq());
        srec.setReadUnmappedFlag(true);
        srec.setAttribute(SAMTag.RG.name(), READ_GROUP_NAME);
        String score = QualityEncoding.QualityConvert(frec.getScore(), QUALITY_FORMAT, QualityEncoding.SANGER);
        srec.setBaseQualityString(score);
        if (paired) {
            srec.setReadPairedFlag(true);
            srec.setMateUnmappedFlag(true);
        }
        return srec;
    }
    
    /**
     * The read group ID is READ_GROUP_NAME, matching the RG tag that createSamRecord sets on every
     * record. SAMPLE_NAME is always set; the other attributes are added only when non-null.
     */
    private SAMFileHeader createFileHeader(){
        final SAMReadGroupRecord rgroup = new SAMReadGroupRecord(READ_GROUP_NAME);
        rgroup.setSample(SAMPLE_NAME);
        if (LIBRARY_NAME != null) rgroup.setLibrary(LIBRARY_NAME);
        if (PLATFORM != null) rgroup.setPlatform(PLATFORM);
        if (PLATFORM_UNIT != null) rgroup.setPlatformUnit(PLATFORM_UNIT);
        if (SEQUENCING_CENTER != null) rgroup.setSequencingCenter(SEQUENCING_CENTER);
        if (PREDICTED_INSERT_SIZE != null) rgroup.setPredictedMedianInsertSize(PREDICTED_INSERT_SIZE);
        if (DESCRIPTION != null) rgroup.setDescription(DESCRIPTION);
        if (RUN_DATE != null) rgroup.setRunDate(RUN_DATE);
        //创建一个SAMFileHeader实例，然后将上面创建的rgroup放到这个实例的ReadGroups器中
        final SAMFileHeader header = new SAMFileHeader();
        header.addReadGroup(rgroup);
        header.setSortOrder(SORT_ORDER);
        return header;
    }
    
    ///从fastq file 中获取将要写入 SAM file 中的base name
    String getBaseName(final String readName1, final String readName2, 
            FastqReader freader1, FastqReader freader2) throws FormatException {
        //去除/1,/2
        String[] toks = getReadNameTokens(readName1, 1, freader1);
        String baseName1 = toks[0];
        String num1 = toks[1];
        toks = getReadNameTokens(readName2, 2, freader2);
        String baseName2 = toks[0];
        String num2 = toks[1];
        if (!baseName1.equals(baseName2)) {
            throw new FormatException(String.format(
                    "In paired mode, read name 1 (%s) does not match read name 2 (%s)",
                    baseName1, baseName2));
        }
        boolean num1Blank = StringUtil.isBlank(num1);
        boolean num2Blank = StringUtil.isBlank(num2);
        if (!num1Blank && !num2Blank) {
            if (!num1.equals("1")) {
                throw new FormatException(error(freader1, "Pair 1 number must be 1 (" + readName1 + ")"));
            }
            if (!num2.equals("2")) {
                throw new FormatException(error(freader2, "Pair 2 number must be 2 (" + readName2 + ")"));
            }
        } else if (!num1Blank) {
            throw new FormatException(error(freader1, "Pair 1 number is missing (" + readName1 + "). " +
                    "Both pair numbers must be present or neither."));
        } else if (!num2Blank) {
            throw new FormatException(error(freader2, "Pair 2 number is missing (" + readName2 + "). " +
                    "Both pair numbers must be present or neither."));
        }
        return baseName1;
    }

    /**
     * 从读名中去除 "/1" or "/2" 字符，并在出现错误时抛出 FormatException 
     */
    private String[] getReadNameTokens(String readName, int pairNum, FastqReader freader)
            throws FormatException {
        if (readName.equals("") ) {
            throw new FormatException(error(freader, "Pair read name " + pairNum + " cannot be empty: " + readName));
        }
        int idx = readName.lastIndexOf("/");
        String[] result = new String[2];
        if (idx == -1) {
            // no slash
            result[0] = readName;
            result[1] = null;
        } else {
            // at least one slash
            result[1] = readName.substring(idx + 1, readName.length());
            if (!result[1].equals("1") && !result[1].equals("2")) {
                // part after last slash is not 1 or 2: treat whole string as read name
                result[0] = readName;
                result[1] = null;
            } else {
                // treat part after last slash as pair number
                result[0] = readName.substring(0, idx);
            }
        }
        return result;
    }
    
    private String error(FastqReader freader, final String str) {
        return str + " in file " + freader.getFileName();
    }
    
    /**
     * Keeps the text before the first space, so "read7/1 len=50" becomes "read7/1"; a header
     * without a space is returned whole.
     */
    private String getReadName(final String fastqHeader) {
        final int idx = fastqHeader.indexOf(" ");
        return (idx == -1) ? fastqHeader : fastqHeader.substring(0, idx);
    }
    
    /**
     * Returns the count of inputs that converted without a caught exception. Each index is
     * reported through either oneFinish or oneFailed, and a failure does not stop the later
     * inputs.
     */
    @Override
    public int convert() {
        int num = 0;
        for(int i = 0; i < inputs.length; i++){
            String output = getOutputName(inputs[i],"sam",outputDir);
            try{
                convertOne(inputs[i],output,args);
                num++;
                this.oneFinish(i);
            }catch(FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }catch (IOException ex) {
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
