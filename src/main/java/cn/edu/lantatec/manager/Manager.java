/*
 * Starts the converter: main builds a Manager, whose constructor sets the static log, and
 * checkArgs either runs a job from the command line or a config file, prints help, or returns 0 so
 * the GUI opens. start hands the inputs to a RunThread on a new thread and sets status to 1; the
 * running job reports back through Manager.log, whose LogManager writes the status and per-input
 * taskStatus fields of the Manager that created it.
 */
package cn.edu.lantatec.manager;

import cn.edu.lantatec.gui.MainWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Manager{

    public final static String programName = "NGSFormatConverter";
    public final static String version = "1.0";
    public final static String author = "Alex Doe, Sam Roe, Kim Poe";
    public final static String institute = "EXAMPLE INSTITUTE Sequence Lab";
    public final static String scriptDir = "scripts";
    public final static String helpDoc = "NGSFC_Manual.html";
    public final static String guide = "quick_guidance.html";

    public final static Logger logger = Logger.getLogger(Manager.class.getName());
    public final static String TYPE_HELP = "Conversion Type:\n"
	+"-fa2fq    FASTA to FASTQ\n-fa2fa    CSFASTA to FASTA\n"
	+"-fa22bit  FASTA to 2bit\n-fq2fa    FASTQ to FASTA\n"
	+"-fq2fq    Convert FASTQ quality score\n-fq2sam   FASTQ to SAM\n"
	+"-qseq2fq  Qseq to FASTQ\n-qseq2fa  Qseq to FASTA\n"
	+"-sc2fq    Scarf to FASTQ\n-sc2fa    Scarf to FASTA\n"
	+"-2bit2fa  2bit to FASTA\n-sm2bm    SAM to BAM\n"
	+"-sm2fa    SAM to FASTA\n-sm2fq    SAM to FASTQ\n"
	+"-bm2sm    BAM to SAM\n-bm2fa    BAM to FASTA\n"
	+"-bm2fq    BAM to FASTQ\n-psl2sm   PSL to SAM\n"
	+"-bw2sm    Bowtie to SAM\n-bd2bg    BED to BedGraph\n"
	+"-wg2bd    Wig to BED\n-wg2bg    Wig to BedGraph\n";
    private static boolean debug = false;
    /**
     * Replaced by every Manager constructor, so it belongs to the most recently created Manager
     * and setStatus through it changes only that instance's status.
     */
    public static LogManager log = null;
    private int status;
    private int[] taskStatus;

    public Manager(){
        log = new LogManager();
    }

    public static void main(String[] args){
        Manager manager = new Manager();
        // Only a 0 result, from no arguments or a parsing failure, opens the main window; a
        // command-line or config run goes on in its own thread without it.
        if (manager.checkArgs(args) == 0) MainWindow.open(manager);
    }

    public static void debug(Object obj){
	if (debug) System.out.println(obj);
    }

    /**
     * Returns 0 for no arguments or any exception, 1 for a config run, 2 for a command-line run
     * and 3 for help. Options are read as flag-value pairs; the first unknown flag and everything
     * after it become the converter arguments, e.g. "-i a.fq -t -fq2fa -q 33" gives inputs [a.fq],
     * type 100 and args ["-q", "33"]. Without -t the type stays 10000, which RunThread treats as
     * running the script on each input.
     */
    public int checkArgs(String[] args){
        int n = args.length;
        if (n == 0) return 0;
        try{
            if (args[0].equals("-c")){ //config file
                String file = args[1];
                startByConfig(file);
                return 1;
            } else if (args[0].equals("-h")){ //help
                cmdHelp();
                return 3;
            } else{
                List<String> inputs = new ArrayList<>();
                String output = "";
                String script = "";
                int type = 10000;
                String[] arg = new String[0];
                for (int i=0; i<n; i+=2){
                    // A flag with no value after it throws ArrayIndexOutOfBoundsException, caught
                    // below.
                    if (args[i].equals("-i"))
                        inputs.add(args[i+1]);
                    else if(args[i].equals("-o"))
                        output = args[i+1];
                    else if(args[i].equals("-s"))
                        script = args[i+1];
                    else if(args[i].equals("-t"))
                        type = getType(args[i+1]);
                    else{
                        arg = new String[n-i];
                        for (int j=0; j<arg.length; j++)
                            arg[j] = args[j+i];
                        break;}
                }

                start(inputs.toArray(new String[0]), output, script, arg, type);
                return 2;
            } 
        } catch (Exception e){
            log.severe("Arguments error!Start GUI.");
        }
        return 0;
    }

    public void startByConfig(String file){
        // Must be set before Config.getConfig is first called, since Config reads its file only
        // once.
        Config.CONFIG_FILE = file;

        String input = Config.getConfig().get(Config.INPUTS);
        // INPUTS and ARGS are separated by ";"; an absent key gives "" and so an array holding one
        // empty string.
        String[] inputs = input.split(";");
        String script = Config.getConfig().get(Config.SCRIPT);
        String type = Config.getConfig().get(Config.TYPE);
        String[] args = Config.getConfig().get(Config.ARGS).split(";"); 
        String output = Config.getConfig().get(Config.OUTPUT);

        start(inputs, output, script, args, getType(type));
    }

    public void startOnce(String input, String outputDir, String script, String[] args, int type){
        start(new String[]{input}, outputDir, script, args, type);
    }

    public void start(String[] inputs, String outputDir, String script, String[] args, int type){
        RunThread rt = new RunThread(inputs, outputDir, type, script, args);
        // taskStatus is sized before the thread starts, so updateTaskStatus calls from RunThread
        // find one slot per input.
        taskStatus = new int[inputs.length];
        Thread t = new Thread(rt);
        status = 1;
        t.start();
    }

    public void cmdHelp(){
        System.out.println("-c\tStart by config file.\n"+
            "-i\tInput file.\n"+
            "-o\tOutput file."+
            "\n-s	Script file.\n"+
            "-t\tConversion type.\n"+
            "The rest will be arguments\n");
        System.out.println(TYPE_HELP);
    }

    /**
     * get conversion type code
     * @param type conversion option from the command line, e.g. "-fa2fq"
     * @return the conversion type code, 10000 if the option is unknown
     */
    private int getType(String type){
	// Codes are grouped by source format in hundreds, e.g. the FASTQ options are 100 to 102; 10000
	// marks an option not listed.
	int n = 10000;
	switch(type){
	    case "-fa2fq" : n = 0; break;
	    case "-fa2fa" : n = 1; break;
	    case "-fa22bit" : n = 2; break;
	    case "-fq2fa" : n = 100; break;
	    case "-fq2fq" : n = 101; break;
	    case "-fq2sam" : n = 102; break;
	    case "-qseq2fq" : n = 200; break;
	    case "-qseq2fa" : n = 201; break;
	    case "-sc2fq" : n = 300; break;
	    case "-sc2fa" : n = 301; break;
	    case "-2bit2fa" : n = 400; break;
	    case "-sm2bm" : n = 500; break;
	    case "-sm2fa" : n = 501; break;
	    case "-sm2fq" : n = 502; break;
	    case "-bm2sm" : n = 600; break;
	    case "-bm2fa" : n = 601; break;
	    case "-bm2fq" : n = 602; break;
	    case "-psl2sm" : n = 700; break;
	    case "-bw2sm" : n = 800; break;
	    case "-bd2bg" : n = 900; break;
	    case "-wg2bd" : n = 1000; break;
	    case "-wg2bg" : n = 1001; break;
	}
	return n;
    }

    /**
     * Class for recording and show status log
     */
    public class LogManager{
        LogManager(){ 
        }

        /**
         * record information
         * @param	str	information would print and record into {@code Manager.logger}
         */
        public void info(String str){
            logger.info(str);
        }

        /**
         * record warning
         * @param   str warning would print and record into {@code Manager.logger}
         */
        public void warning(String str){
            logger.warning(str);
        }

        /**
         * record severe information
         * @param   str severe information would print and record into {@code Manager.logger}
         */
        public void severe(String str){
            logger.severe(str);
        }

        /**
         * set the program's status
         * @param	st
         * status of program:<br>
         * 1: working<br>
         * 0: none
         */
        public void setStatus(int st){
            status = st;
        }

        /**
         * get the program's status
         */
        public int getStatus(){
            return status;
        }

        /**
         * Indexes outside the input range are ignored; RunThread records 1 for success and -1 for
         * failure.
         */
        public void updateTaskStatus(int n, int status){
            if (n<0 || n>=taskStatus.length) return;
            taskStatus[n] = status;
        }

        /**
         * Returns the live array, not a copy.
         */
        public int[] getTaskStatus(){
            return taskStatus;
        }
    }

}
