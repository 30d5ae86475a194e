/*
 * Reads a whole VCF file into one VcfFormat: each trimmed non-blank line starting with "##" goes
 * to the meta lines, one starting with "#CHROM" to the header, and any other line is split on tabs
 * into a VcfLine. hasNext always returns false.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.VcfFormat;
import cn.edu.lantatec.format.VcfLine;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VcfReader extends FormatReader{

    public VcfReader(String path) 
        throws FileNotFoundException{
        super(path, true);
    }

    @Override
    public boolean hasNext() {
        return false;
    }
    
    @Override
    public NGSFormat readNext() 
        throws FileNotFoundException, IOException, FormatException{
        String line = "";

        BufferedReader br = getBufferedReader();
        VcfFormat vcf = new VcfFormat();

        while((line=br.readLine())!= null){
            //ignore blank line
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("##")){ //meta information
                vcf.appendMetaLine(line);
            } else if (line.startsWith("#CHROM")){ //header
                vcf.appendHeaderLine(line);
            } else{
                // A line beginning with a single "#" other than "#CHROM" also lands here as data.
                String[] ss = line.split("\t");
                VcfLine bl = new VcfLine(ss);
                vcf.addLine(bl);
            }
        }

        br.close();

        return vcf;
    }
    
}
