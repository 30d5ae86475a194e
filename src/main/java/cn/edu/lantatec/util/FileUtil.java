package cn.edu.lantatec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utils for process files
 * 
 */
public class FileUtil {

    /**
     * The result is a path that does not yet exist when checked, not just a bare file name.
     */
    public static String getSafeFileName(String filePath) {
        File file = new File(filePath);
        return getSafeFileName(file);
    }
            
    /**
     * Get non-used file name according to the passed file name.
     * 
     * @param file used file.
     * @return available file name.
     */
    public static String getSafeFileName(File file) {
        String fileName = file.getName();
        int dot = fileName.lastIndexOf(".");

        String name = fileName;
        String suffix = "";

        String pathPrefix ="";
        if (file.getParent() != null){
            pathPrefix = file.getParent() + File.separator ;
        }
        // A dot at index 0 counts as part of the name, so ".cfg" becomes ".cfg_1", not "_1.cfg".
        if (dot > 0) {
            name = fileName.substring(0, dot);
            suffix = fileName.substring(dot);
        }

        // The first free candidate wins: "a.txt" becomes "a_1.txt", then "a_2.txt" and so on. The
        // original path is returned unchanged if it is free.
        int index = 1;
        String safeName = file.getPath();
        while (file.exists()) {
            safeName = pathPrefix + name + "_" + index + (suffix);
            file = new File(safeName);
            index++;
        }
        return safeName;
    }

    /**
     * Copy a file to another file safely.
     */
    public static void copyFile(String srcFile, String tarFile) throws IOException {
        // An existing target is never overwritten, and both early exits return without a sign to
        // the caller.
        File target = new File(tarFile);
        if(target.exists())
            return;
        
        File src = new File(srcFile);
        if(!src.exists())
            return;
        
        byte[] bt = new byte[1024];
        // I/O errors are passed on to the caller, and both files are closed.
        FileInputStream in = new FileInputStream(src); 
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                int count;  
                while ((count = in.read(bt)) != -1) {
                    out.write(bt, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
