/*
 * Base class for the format holders. It gives each one a public suffix, which its constructors
 * set, and two static tables of format names.
 */
package cn.edu.lantatec.format;

public class NGSFormat {
    
    // 常用序列格式
    // 例如输入fastq，可以输出为sam、fasta两种格式
    public static String[] supportedFormat={
        "FASTA","FASTQ","Qseq","Scarf","2bit",
        "SAM","BAM","PSL","Bowtie","BED","WIG"
    };
    
    /**
     * Parallel to supportedFormat: row i lists the target names for supportedFormat[i]. For
     * example, row 1, "FASTQ", allows "FASTA", "FASTQ" and "SAM".
     */
    public static String[][] convertTo={
        {"FASTQ","FASTA","2bit"}, // FASTA
        {"FASTA","FASTQ","SAM"},  // FASTQ
        {"FASTQ","FASTA"},        // Qseq
        {"FASTQ","FASTA"},        // Scarf
        {"FASTA"},                // 2bit
        {"BAM","FASTA","FASTQ"},  // SAM
        {"SAM","FASTA","FASTQ"},  // BAM
        {"SAM"},                  // PSL
        {"SAM"},                  // Bowtie
        {"Bedgraph"},             // BED
        {"BED","Bedgraph"}        // WIG
    };
    
    public String suffix;
}
