/*
 * Defines the common shape of every format converter. A converter holds input paths, an output
 * directory and extra arguments; convert processes the inputs and returns how many succeeded,
 * while convertOne handles a single input. Shared helpers build output names that do not collide
 * with existing files and report per-input status to Manager.log. The static getConverter factory
 * picks a concrete converter from a numeric type code.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.manager.Manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @Description convert data format.
 */
public abstract class Converter {

    /**
     * These fields are package-private so that subclasses in this package read them directly. The
     * setters replace them, so a convert call made after a setter sees the new values.
     */
    String[] inputs;
    String[] args;
    String outputDir;

    public Converter(String[] inputs, String outputDir, String[] args) {
        this.inputs = inputs;
        this.outputDir = outputDir;
        this.args = args;
    }

    /**
     * @return the number of converted files
     */
    public abstract int convert();

    public abstract void convertOne(String input, String output, String args[]) throws FileNotFoundException, IOException, FormatException, Exception;

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String[] getInputs() {
        return inputs;
    }

    public void setInputs(String[] inputs) {
        this.inputs = inputs;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * Status 1 marks input n as done and -1 marks it as failed, where n is the input's index in
     * inputs.
     */
    void oneFinish(int n) {
        Manager.log.updateTaskStatus(n, 1);
    }

    void oneFailed(int n) {
        Manager.log.updateTaskStatus(n, -1);
    }

    /**
     * Drops the last extension, places the name in outputDir and adds the suffix; if that file
     * exists, it tries _1, _2 and so on. For "/data/reads.fq" with suffix "sam" and outputDir
     * "out", the result is "out/reads.sam", or "out/reads_1.sam" if that exists. Nothing is
     * created, so two calls made before any write return the same name.
     */
    public static String getOutputName(String inputFile, String suffix, String outputDir) {
        File f = new File(inputFile);
        String name = f.getName();
        int dot = name.lastIndexOf(".");
        // A name without a dot is kept whole, while a name starting with a dot, such as ".fa",
        // leaves an empty base.
        if (dot == -1) {
            dot = name.length();
        }
        name = name.substring(0, dot);

        name = outputDir + File.separator + name;
        String output = name + "." + suffix;
        File out = new File(output);
        int i = 1;
        if (out.exists()) {
            String base = name;
            name = base + "_" + i;
            i++;
            output = name + "." + suffix;
            out = new File(output);
            while (out.exists()) {
                name = base + "_" + i;
                i++;
                output = name + "." + suffix;
                out = new File(output);
            }
        }
        return output;
    }

    /**
     * converter factory
     *
     * @param type convert type
     * @param inputs input files
     * @param outputDir output dir
     * @param args others
     * @return Converter instance
     */
    public static Converter getConverter(int type, String[] inputs, String outputDir, String[] args) {
        
        // For the SequenceConverter cases, the hundreds digit picks the input kind: 0 FASTA, 100
        // FASTQ, 200 QSEQ, 300 SCARF. The 500 and 600 blocks build the same three classes. An
        // unknown code returns null, so callers must check the result.
        switch (type) {
            case 0:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.FASTA,SequenceConverter.FASTQ,args);
            case 1:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.FASTA,SequenceConverter.FASTA,args);
            case 2:
            	return new FastaToTwoBit(inputs,outputDir,args);
            case 100:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.FASTQ,SequenceConverter.FASTA,args);
            case 101:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.FASTQ,SequenceConverter.FASTQ,args);
            case 102:
            	return new FastqToSam(inputs,outputDir,args);
            case 200:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.QSEQ,SequenceConverter.FASTQ,args);
            case 201:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.QSEQ,SequenceConverter.FASTA,args);
            case 300:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.SCARF,SequenceConverter.FASTQ,args);
            case 301:
            	return new SequenceConverter(inputs,outputDir,SequenceConverter.SCARF,SequenceConverter.FASTA,args);
            case 400:
            	return new TwoBitToFasta(inputs,outputDir,args);
            case 500:
            	return new SamBamConvert(inputs,outputDir,args);
            case 501:
            	return new SamToFasta(inputs,outputDir,args);
            case 502:
            	return new SamToFastq(inputs,outputDir,args);
            case 600:
            	return new SamBamConvert(inputs,outputDir,args);
            case 601:
            	return new SamToFasta(inputs,outputDir,args);
            case 602:
            	return new SamToFastq(inputs,outputDir,args);
            case 700:
            	return new PslToSam(inputs,outputDir,args);
            case 800:
            	return new BowtieToSam(inputs, outputDir, args);
            case 900:
            	return new BedToBedgraph(inputs,outputDir,args);
            case 1000:
                return new WigToBed(inputs,outputDir,args);
            case 1001:
                return new WigToBedGraph(inputs,outputDir,args);
            default:
                return null;
        }
    }
}
