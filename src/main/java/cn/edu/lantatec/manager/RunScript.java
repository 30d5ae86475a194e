package cn.edu.lantatec.manager;

import cn.edu.lantatec.io.FormatException;
import cn.edu.lantatec.util.SystemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunScript{

	public static String[] supportedScripts = {"pl", "py", "exe", "jar"};

	/**
	 * Runs the script on input and writes its merged stdout and stderr to path, one line at a
	 * time, and logs each line as well.
	 */
	public static void run(String script, String input, String path, String[] args)
	throws FormatException{

		String type = getScriptsType(script); //get the environment name
		// A type that maps to no interpreter is rejected.
		if (type==null) throw new FormatException("Unsupported scripts.");
		try{
			ProcessBuilder pb = new ProcessBuilder(SystemInfo.getInstance()
				.getCommand(type, script, args, input));
			pb.redirectErrorStream(true);

			Process pro = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(
				pro.getInputStream()));
			BufferedWriter bw = null;
			String s = "";
			try{
				bw = new BufferedWriter(new FileWriter(path));
				while ((s=br.readLine()) != null){
					Manager.log.info(s);
					bw.write(s);
					bw.newLine();
				}

			} finally{
				if (br != null) br.close();
				if (bw != null) bw.close();
			}
			// Waits for the process only after its output has been fully drained, so the process
			// cannot block on a full pipe.
			pro.waitFor();
		}
		catch(IOException ex){
			// A script that cannot be started or whose output cannot be written fails this input.
			throw new FormatException(ex.getMessage());
		}
		catch (InterruptedException ex){
			throw new FormatException(ex.getMessage());
		}

	}

	/**
	 * Maps a file extension to an interpreter name; jar maps to "java -jar", and exe maps to an
	 * empty string, meaning no interpreter is needed.
	 */
	private static String getScriptsType(String script){
		int dot = script.lastIndexOf(".");
		String suffix = script.substring(dot+1, script.length());
		suffix = suffix.toLowerCase();
		if (suffix.equals("pl")){
			return "perl";
		} else if (suffix.equals("py")){
			return "python";
		} else if (suffix.equals("exe")){
			return "";
		} else if (suffix.equals("jar")){
			return "java -jar";
		}
		return null;
	}

	public static boolean isSupportedScript(String suffix){
		suffix = suffix.toLowerCase();
		for (String s:supportedScripts)
			if (suffix.equals(s)) return true;
		return false;
	}

}
