/*
 * Copies alignment records between SAM and BAM, keeping the input header. convert chooses the
 * output extension by input extension and calls convertOne for each input. convertOne opens the
 * input stream through CustomReader, reads it with SAMFileReader, and writes each record in order
 * to a writer whose format follows the output extension.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.io.CustomReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatReader;
import cn.edu.lantatec.manager.Manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecord;
import net.sf.samtools.SAMRecordIterator;

/**
 * 转换SAM与BAM文件
 * 公共字段继承自父类
 */
public class SamBamConvert extends Converter{
    
    private final static String PROGRAM_VERSION = "1.0";
    
    public String USAGE = "Convert a BAM file to a SAM file, or BAM to SAM.\n" +
            "Input and output formats are determined by file extension.";
    
    public String INPUT;
    
    public String OUTPUT;
    
    /**
     * Nothing in this class sets it to true; when true, convertOne rejects any header whose sort
     * order is not coordinate.
     */
    public boolean CREATE_INDEX = false;
    
    public SamBamConvert(String[] inputs, String outputDir, String[] args) {
        super(inputs, outputDir, args);
    }
    
    @Override
    public void convertOne(String input, String output, String[] args)
            throws FileNotFoundException, Exception {
        INPUT = input;
        OUTPUT = output;
        FormatReader fr = new CustomReader(INPUT,true);
        final SAMFileReader reader = new SAMFileReader(fr.getGZIPInputStream());
        //The stream reader must be explicitly closed
        final SAMFileWriter writer = new SAMFileWriterFactory().makeSAMOrBAMWriter(reader.getFileHeader(),
        true,
        new File(OUTPUT));
        
        try {
            if (CREATE_INDEX && writer.getFileHeader().getSortOrder() != SAMFileHeader.SortOrder.coordinate) {
                throw new FormatException("Can't CREATE_INDEX unless sort order is coordinate");
            }
            final SAMRecordIterator iterator = reader.iterator();
            while (iterator.hasNext()) {
                final SAMRecord rec = iterator.next();
                writer.addAlignment(rec);
            }
        } finally {
            reader.close();
            writer.close();
        }
    }
    
    /**
     * Returns the text after the last dot, or the whole string when there is no dot, since
     * lastIndexOf gives -1.
     */
    private String getSuffix(String in){
        int dot = in.lastIndexOf('.');
        return in.substring(dot+1);
    }

    @Override
    public int convert() {
        int num = 0;
        String suffix = "";
        for(int i = 0; i < inputs.length; i++){
            // "x.BAM" becomes sam output; any other extension, or none, becomes bam output.
            if(getSuffix(inputs[i]).toLowerCase().equals("bam"))
                suffix = "sam";
            else
                suffix = "bam";
            String path = getOutputName(inputs[i],suffix,outputDir);
            try{
                convertOne(inputs[i], path, args);
                num++;
                this.oneFinish(i);
            }catch (FileNotFoundException ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }catch (Exception ex) {
                Manager.logger.log(Level.SEVERE, ex.getMessage());
                oneFailed(i);
            }
        }
        return num;
    }
}
