package cn.edu.lantatec.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Get current system info and provide common methods.
 * 
 * Singleton class.
 * 
 */
public class SystemInfo {

    /**
     * Created lazily with no synchronisation.
     */
    private static SystemInfo instance = null;
    private String OS;

    private SystemInfo() {
        // The name is lower-cased once, so the checks below can use "windows".
        OS = System.getProperty("os.name").toLowerCase();
    }

    /**
     * Build system command mainly for process.
     * 
     * @param cmd raw command
     * @return command pack for system.
     */
    public List<String> getCommand(String cmd) {
        List<String> commands = new ArrayList<>();
        // Splitting on whitespace means quoted arguments containing spaces get broken into pieces.
        String[] cmdList = cmd.split("\\s+");

        // On Windows the command runs through cmd.exe /c so shell built-ins work.
        if (this.OS.startsWith("windows")) {
            commands.add("cmd.exe");
            commands.add("/c");
        }

        for (String cmdArg : cmdList) {
            if (!cmdArg.trim().isEmpty()) {
                commands.add(cmdArg);
            }
        }

        return commands;
    }

    /**
     * Build system command mainly for process.
     * 
     * @param type executive type such as java, bash.
     * @param program executive program. 
     * @param args parameters for executive program. 
     * @param outputPath can be useful file or directory. 
     * @return command pack.
     */
    public List<String> getCommand(String type, String program, 
            String[] args, String outputPath) {
        List<String> commands = new ArrayList<>();

        if (this.OS.startsWith("windows")) {
            commands.add("cmd.exe");
            commands.add("/c");
        }

        // An empty type is left out so the program runs directly; a type such as "java -jar"
        // gives one argument per word.
        if (!type.isEmpty()) {
            commands.addAll(Arrays.asList(type.split(" ")));
        }

        commands.add(program);

        for (String arg : args) {
            if (!arg.trim().isEmpty()) {
                // Each arg string may hold several space-separated tokens, and blank tokens are
                // dropped.
                String[] argList = arg.split("\\s+");
                for (String cmdArg : argList) {
                    if (!cmdArg.trim().isEmpty()) {
                        commands.add(cmdArg);
                    }
                }
            }
        }

        // The output path is always the last argument and is never split.
        commands.add(outputPath);
        return commands;
    }

    /**
     * Open system explorer window.
     */
    public void openDirectory(String path) {
        String directory = "";
        String[] command = new String[2];
        if (!this.OS.startsWith("windows")) {
            try {
                // When this fails, the error is logged and nothing else is launched.
                Desktop.getDesktop().open(new File(path));
                return;
            } catch (IOException ex) {
                Logger.getLogger(SystemInfo.class.getName()).log(Level.SEVERE,
                        null, ex);
                return;
            }
        } else {
            command[0] = "explorer";
            try {
                // Explorer expects backslash separators.
                directory = path.replace("/", "\\");
            } catch (Exception e) {
                directory = path;
            }
        }

        command[1] = directory;
        try {
            // Launch failures are ignored.
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
        }
    }

    public String getOS() {
        return OS;
    }

    public static SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }
}
