/*
 * Passes a path and a text flag to FormatReader; hasNext reports false and readNext returns null,
 * so this reader yields no records.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CustomReader extends FormatReader {

    public CustomReader(String path, boolean isText) throws FileNotFoundException {
        super(path, isText);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public NGSFormat readNext() throws FileNotFoundException, IOException, FormatException {
        return null;
    }
}
