/*
 * Checked exception the readers throw when input does not match its expected format.
 */
package cn.edu.lantatec.io;

public class FormatException extends Exception {

    public FormatException(String msg) {
        super(msg);
    }

    public FormatException() {
    }
}
