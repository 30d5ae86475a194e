/*
 * Converts BED files to bedGraph text. convert walks the inputs, names each output with a
 * .bedgraph suffix, and calls convertOne. convertOne reads the whole BED file as one record,
 * rewrites its track line and data lines into a BedGraphFormat, and writes that text out. Each
 * input's success or failure is reported by its index, and a failure is logged rather than
 * stopping the loop.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.BedFormat;
import cn.edu.lantatec.format.BedGraphFormat;
import cn.edu.lantatec.format.BedLine;
import cn.edu.lantatec.io.BedReader;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.manager.Manager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

public class BedToBedgraph extends Converter {
	
	

	public BedToBedgraph(String[] inputs, String outputDir, String[] args) {
		super(inputs, outputDir, args);
	}
	
        
	@Override
	public int convert() {
		int num = 0;
		// num counts only the files whose convertOne returned normally, and it is the value
		// returned.
		for(int i=0;i<inputs.length;i++) {
			String path = getOutputName(inputs[i],"bedgraph",outputDir);
			try {
				convertOne(inputs[i],path,args);
				num++;
				oneFinish(i);
			} catch(FileNotFoundException ex) {
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			} catch(IOException ex) {
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			} catch(FormatException ex) {
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			} catch(Exception ex) {
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
		}
		return num;
	}

	@Override
	public void convertOne(String input, String output, String[] args)
			throws FileNotFoundException, IOException, FormatException,
			Exception {
		BedReader br = new BedReader(input);
		BedFormat bed = (BedFormat)br.readNext();
		BedGraphFormat bedg = new BedGraphFormat();
		
		bedg.setBrowserLine(bed.getBrowserLine().trim());
		String track = bed.getTrackLine().trim();
		if(track.isEmpty()) {
			track = "track type=bedGraph";
		} else {
			// The type is inserted after the first five characters, which assumes the trimmed line
			// starts with the word track: "track name=x" becomes "track type=bedGraph name=x".
			track = track.substring(0, 5) + " type=bedGraph" + track.substring(5);
		}
		bedg.setTrackLine(track);
		
		for(BedLine line : bed.getLines()) {
			// The value at column index 4 moves to index 3, and every column from 4 on is blanked,
			// so only the first four columns carry data.
			line.setArg(line.getArg(4), 3);
			for(int i=4;i<line.getColCount();i++) {
				line.setArg("", i);
			}
			
			bedg.addLine(line);
		}
		
		FormatWriter fw = new FormatWriter(output,true);
		fw.writeText(bedg.toString());
		fw.close();
	}

}
