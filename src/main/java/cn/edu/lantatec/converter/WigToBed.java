package cn.edu.lantatec.converter;

import cn.edu.lantatec.format.BedFormat;
import cn.edu.lantatec.format.BedLine;
import cn.edu.lantatec.format.WigFormat;
import cn.edu.lantatec.format.WigLine;
import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.io.FormatWriter;
import cn.edu.lantatec.io.WigReader;
import cn.edu.lantatec.manager.Manager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Convert WigFormat to BedFormat
 * @see cn.edu.lantatec.format.WigFormat
 * @see cn.edu.lantatec.format.BedFormat
 * 
 * <p>the args are:
 * args[0]: an integer indicates the threshold value of value filtering
 */
public class WigToBed extends Converter
{
	/**
	 * Initialize WigToBed converter.
	 * @param inputs input wig files
	 * @param outputDir  out put dir of bed file
	 * @param args the parameters should be set in this way:
	 * args[0] = an integer indicates the threshold value of value filtering
	 */
	public WigToBed(String[] inputs, String outputDir, String[] args)
	{
		super(inputs, outputDir, args);
	}

	@Override
	public void convertOne(String input, String output, String[] args) throws 
		FileNotFoundException, IOException, FormatException, 
		NumberFormatException, Exception
	{
		WigReader wr = new WigReader(input);
		WigFormat wig = wr.read();
		BedFormat bed = new BedFormat();
		//set browser line
		bed.setBrowserLine(wig.getBrowserLine());
		
		BedLine bl = null;
		WigLine [] lines = wig.getLines();
		//number used to name the bed lines
		int n = 1;
		for(WigLine line : lines)
		{
			String chrom = line.getChrom();
			// The chrom field keeps its "chrom=" prefix from the wig header, so only the text
			// after the first "=" is kept; with no "=", indexOf gives -1 and the whole string is
			// kept.
			chrom = chrom.substring(chrom.indexOf("=")+1);
			//get start, end and score
			float [][] sev = getStartEndValue(line);
			float baseCovered = 0.0f;
			float sum = 0.0f;
			int start = 0, end = 0;
			// args[0] must hold an integer, or this throws before any line is written.
			int threshold = Integer.parseInt(args[0]);
			for(int i=0; i<sev.length; i++)
			{
				// A value below the threshold closes the current run, if the run has covered
				// some bases, and the next value at or above it starts a new run.
				if(sev[i][2] < threshold)
				{
					if(baseCovered != 0)
					{
						bl = new BedLine(
							new String [] { chrom, ""+start,""+end, 
							"name"+n, ""+sum/baseCovered }, BedLine.TYPE_BED
						);
						bed.addLine(bl);
						n++;
						baseCovered = 0;
						sum = 0;
					}
				}
				else 
				{
					if(baseCovered == 0) start = (int) sev[i][0];
					int size = (int) (sev[i][1] - sev[i][0]);
					baseCovered += size;
					// The score is a length-weighted mean: intervals [0,5) value 2 and [5,15)
					// value 4 give (5*2 + 10*4) / 15 = 3.33.
					sum = sum + size*sev[i][2];
					end = (int) sev[i][1];
				}
			}
			
			// The run still open at the end of the wig line is closed here.
			if(baseCovered != 0)
			{
				bl = new BedLine(
					new String [] { chrom, ""+start,""+end, 
					"name"+n, ""+sum/baseCovered }, BedLine.TYPE_BED
				);
				bed.addLine(bl);
				n++;
			}
		}
		
		// The whole bed text is built in memory and written in one call once every wig line has
		// been processed.
		FormatWriter fw = new FormatWriter(output, true);
		fw.writeText(bed.toString());
		fw.close();
	}
	
	/**
	 * Get start, end and score of WigLine
	 * @param wl wig line which need to get value
	 * @return an two dimensions float array, which each item
	 * indicate the start, the end and the score of the wig line
	 * @throws NumberFormatException
	 */
	private float[][] getStartEndValue(WigLine wl) throws 
		NumberFormatException
	{
		float [][] result = null;
		String [] datas = wl.getData();
		result = new float[datas.length][3];
		
		if(wl.isVariable())
		{	
			int start, span;
			float value;
			
			String spans = wl.getSpan();
			spans = spans.substring(spans.indexOf("=")+1);
			// Span defaults to 1 when the span field is empty after its "=".
			span = 1;
			if(!spans.isEmpty()) 
				span = Integer.parseInt(spans);
			
			for(int i=0; i<datas.length; i++)
			{
				String [] ss = datas[i].split("\\s");
				// Wig positions are 1-based while bed is 0-based, so 1 is subtracted; the end is
				// start plus span, exclusive.
				start = Integer.parseInt(ss[0]) - 1;
				value = Float.parseFloat(ss[1]);
				int end = start + span;
				result[i] = new float [] {start, end, value};
			}
		}
		else
		{
			int start, step, span;
			float value;
			
			String starts = wl.getStart();
			starts = starts.substring(starts.indexOf("=")+1);
			start = Integer.parseInt(starts) - 1;
			
			String steps = wl.getStep();
			steps = steps.substring(steps.indexOf("=")+1);
			step = Integer.parseInt(steps);
			
			String spans = wl.getSpan();
			spans = spans.substring(spans.indexOf("=")+1);
			span = 1;
			if(!spans.isEmpty())
				span = Integer.parseInt(spans);
			
			for(int i=0; i<datas.length; i++)
			{
				value = Float.parseFloat(datas[i]);
				// The i-th value of a fixedStep block sits at start + step*i, so start=10 step=5
				// gives 9, 14, 19 after the 1-based shift.
				int pos = start + step*i;
				int end = pos + span;
				result[i] = new float [] { pos, end, value };
			}
		}
		
		return result;
	}
	
	@Override
	public int convert()
	{
		int num = 0;
		
		for(int i=0; i<inputs.length; i++)
		{
			// A failure in one file is logged and reported through oneFailed, and the loop goes on
			// with the next file; only successes are counted.
			String path = getOutputName(inputs[i], "bed", outputDir);
			try
			{
				convertOne(inputs[i], path, args);
				num++;
				oneFinish(i);
			}
			catch(FileNotFoundException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(IOException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(FormatException ex)
			{
				Manager.logger.log(Level.SEVERE, ex.getMessage());
				oneFailed(i);
			}
			catch(NumberFormatException ex)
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
