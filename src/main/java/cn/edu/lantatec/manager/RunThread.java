package cn.edu.lantatec.manager;

import cn.edu.lantatec.converter.Converter;
import cn.edu.lantatec.io.FormatException;

import java.util.logging.Level;

/**
* The Class to run conversion
*/
public class RunThread implements Runnable{

	public String script = "";
	private String[] inputs;
	private String[] args;
	private String outputDir;
	private int type;

	/**
	* Data needed:<br>
	* inputs: input paths<br>
	* outputDir: output directory<br>
	* type: convert type
	*/
	public RunThread(String[] inputs, String outputDir, int type, String[] args){
		this(inputs, outputDir, type, "", args);
	}

	public RunThread(String[] inputs, String outputDir, int type, String script, String[] args){
		this.inputs = inputs;
		this.outputDir = outputDir;
		this.type = type;
		this.script = script;
		this.args = args;
	}

	@Override
	public void run(){
		long time1 = System.nanoTime();
		int num = 0; //number of finish files

		// 10000 is the code getType returns for an unknown option, so a script runs on each input
		// instead of a built-in conversion.
		if (type == 10000){ //run the script on each input file
			for (int i=0; i<inputs.length;i++){
				try{
					runScript(inputs[i], args);
					num += 1;
					Manager.log.updateTaskStatus(i, 1);
				} catch(FormatException ex){
					Manager.logger.log(Level.SEVERE,ex.getMessage());
					Manager.log.updateTaskStatus(i, -1);
				}
			}
		} else{
			Converter c = Converter.getConverter(type,
			    inputs, outputDir, args);
			// No converter exists for this type code; the status is reset to 0 so the run is no
			// longer shown as working.
			if (c == null){
				Manager.log.severe("Invalid conversion.");
			    Manager.log.setStatus(0);
				return;
			}

			num = c.convert();
		}

		long time2 = System.nanoTime();
		Manager.log.info(num+" file(s) Finished.");
		Manager.log.info("time: "+getTime(time1, time2)+"s");

		Manager.log.setStatus(0);
	}

	private void runScript(String input, String[] args)
	throws FormatException{
		if (script == null) throw new FormatException("No scripts found!");
		RunScript.run(script, input, Converter.getOutputName(input,
		    "scriptout", outputDir), args);
	}

	/**
	* Get running time in seconds
	* @param time1 the start time
	* @param time2 the end time
	* @return the time used in seconds
	*/
	public static double getTime(long time1, long time2){
		long t = time2-time1;
		// Converts nanoseconds to seconds: 1500000000 ns gives 1.5 s.
		return t / 1000000000.0;
	}
}
