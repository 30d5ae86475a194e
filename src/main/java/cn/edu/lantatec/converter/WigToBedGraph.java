/*
 * Converts each input wig file into a bedGraph file: convertOne reads the wig with WigReader,
 * turns every data row of each variableStep or fixedStep section into one bedGraph line, and
 * writes the result in one call. convert runs this over all inputs, counting successes and
 * reporting each file through oneFinish or oneFailed. Both row converters shift wig's 1-based
 * positions to 0-based starts and derive each end from the span, which defaults to 1.
 */
package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.BedGraphFormat;
import cn.edu.lantatec.format.BedLine;
import cn.edu.lantatec.format.WigFormat;
import cn.edu.lantatec.format.WigLine;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.io.WigReader;
import cn.edu.lantatec.manager.Manager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * This converter is used to convert WigFormat directly into BedGraphFormat.
 * Every value of a fixedStep or variableStep wig line becomes one
 * bedGraph line.
 * 
 * @see cn.edu.lantatec.format.BedGraphFormat
 * @see cn.edu.lantatec.format.BedFormat
 * @see cn.edu.lantatec.format.WigFormat
 */
public class WigToBedGraph extends Converter
{
	public WigToBedGraph(String[] inputs, String outputDir, String[] args)
	{
		super(inputs, outputDir, args);
	}

	@Override
	public void convertOne(String in, String output, String[] args) throws 
		FileNotFoundException, FormatException,IOException,Exception
	{
		WigReader wr = new WigReader(in);
		WigFormat wig = wr.read();
		BedGraphFormat bedg = new BedGraphFormat();
		//set browser line info
		bedg.setBrowserLine(wig.getBrowserLine());
		// The track line is fixed text, so no track line of the input wig is carried over.
		bedg.setTrackLine(
			"track type=bedGraph name=\"BedGraph Format\" description=\"BedGraph format\" visibility=full"
		);
		
		WigLine [] lines = wig.getLines();
		for(WigLine line : lines)
		{
			//convert wig line into bed lines
			BedLine [] bedLine = null;
			// The line's own flag chooses the parser, because variableStep rows hold a position
			// and a value while fixedStep rows hold only a value.
			if(line.isVariable()) //is variableStep 
			{
				bedLine = convertVariableStep(line);
			}
			else //is fixedStep
			{
				bedLine = convertFixedStep(line);
			}
			
			if(bedLine != null)
			{
				for(int i=0; i<bedLine.length; i++)
				{
					bedg.addLine(bedLine[i]);
				}
			}
		}
		
		FormatWriter fw = new FormatWriter(output, true);
		fw.writeText(bedg.toString());
		fw.close();
	}
	
	private BedLine[] convertVariableStep(WigLine wl) throws NumberFormatException
	{
		ArrayList<BedLine> al  = new ArrayList<BedLine>();
		
		String chrom = wl.getChrom();
		// Keeps the text after the first "=", e.g. "chrom=chr1" gives "chr1"; with no "=" indexOf
		// gives -1 and the whole string is kept.
		chrom = chrom.substring(chrom.indexOf("=")+1);
		int start, span;
		String value;
		
		String spans = wl.getSpan();
		spans = spans.substring(spans.indexOf("=")+1);
		// An empty span after "=" keeps the default of 1, so each value covers one base.
		span = 1;
		if(!spans.isEmpty()) 
			span = Integer.parseInt(spans);
		
		String [] datas = wl.getData();
		for(int i=0; i<datas.length; i++)
		{
			String [] ss = datas[i].split("\\s");
			// With span 10, the row "101 5.0" becomes start 100, end 110, value "5.0"; the value
			// text is copied unparsed.
			start = Integer.parseInt(ss[0]) - 1;
			value = ss[1];
			int end = start + span;
			al.add(new BedLine(new String[]{
				chrom, ""+start, ""+end, value
			}, BedLine.TYPE_BEDGRAPH));
		}
		
		BedLine[] lines = new BedLine[al.size()];
		return al.toArray(lines);
	}
	
	private BedLine[] convertFixedStep(WigLine wl)
	{
		ArrayList<BedLine> al  = new ArrayList<BedLine>();
		
		String chrom = wl.getChrom();
		chrom = chrom.substring(chrom.indexOf("=")+1);
		String value;
		int start, step, span;
		
		String starts = wl.getStart();
		starts = starts.substring(starts.indexOf("=")+1);
		// Example: start=1, step=10, span=5 gives row 2 at pos 0+10*2=20 and end 25.
		start = Integer.parseInt(starts) - 1;
		
		String steps = wl.getStep();
		steps = steps.substring(steps.indexOf("=")+1);
		step = Integer.parseInt(steps);
		
		String spans = wl.getSpan();
		spans = spans.substring(spans.indexOf("=")+1);
		span = 1;
		if(!spans.isEmpty()) 
			span = Integer.parseInt(spans);
		
		String [] datas = wl.getData();
		for(int i=0; i<datas.length; i++)
		{
			value = datas[i];
			int pos = start + step*i;
			int end = pos + span;
			al.add(new BedLine(new String[]{
				chrom, ""+pos, ""+end, value
			}, BedLine.TYPE_BEDGRAPH));
		}
		
		BedLine[] lines = new BedLine[al.size()];
		return al.toArray(lines);
	}
	
	@Override
	public int convert()
	{
		int num = 0;
		for(int i=0; i<inputs.length; i++)
		{
			// A failure marks only that index and the loop goes on; a NumberFormatException from
			// parsing falls to the last catch.
			String path = getOutputName(inputs[i], "bedgraph", outputDir);
			try
			{
				convertOne(inputs[i], path, this.args);
				num++;
				oneFinish(i);
			}
			catch(FileNotFoundException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(FormatException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(IOException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(Exception ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
		}
		return num;
	}

}
