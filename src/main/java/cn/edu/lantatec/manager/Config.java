/*
 * Holds one lazily created set of Java properties, loaded from the file named by CONFIG_FILE when
 * getConfig is first called; later changes to CONFIG_FILE do not reload that instance. get returns
 * an empty string for a missing key.
 */
package cn.edu.lantatec.manager;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class Config {

    public static String CONFIG_FILE = "config.ini";
    public static final String OUTPUT = "output";
    public static final String INPUTS = "inputs";
    public static final String SCRIPT = "script";
    public static final String TYPE = "type";
    public static final String ARGS = "args";
    private static Config instance = null;
    private Properties prop = null;

    private Config(){
        load();
    }

    public static Config getConfig(){
        if (instance == null)
            instance = new Config();
        return instance;
    }

    public String get(String key){
        return prop.getProperty(key, "");
    }

    public void set(String key, String value){
        prop.setProperty(key, value);
    }

    private void load(){
        prop = new Properties();
        try{
            FileReader fr = new FileReader(CONFIG_FILE);
            try{
                prop.load(fr);
            } finally{
                fr.close();
            }
        } catch (IOException ex){

        }
    }
    
}
