/*
 * Holds the header data of a 2bit file, its index entries, its sequences and the file path it came
 * from. Index entries and sequences are added one at a time and returned as new arrays.
 * sequenceCount is set separately and is not derived from either list.
 */
package cn.edu.lantatec.format;

import java.util.ArrayList;

public class TwoBitFormat extends NGSFormat {
    
    // 2bit file signature
    private static int signature = 0x1A412743;
    /**
     * No setter exists, so version and reserved stay 0.
     */
    private int version = 0;
    private int sequenceCount;
    private int reserved = 0;
    private ArrayList<TwoBitIndex> index = new ArrayList<>();
    private ArrayList<TwoBitSequence> sequence = new ArrayList<>();
    /**
     * Public and false by default, and nothing in this class reads it.
     */
    public boolean isSwapped = false;
    private String file = null;


    /**
     * Only this constructor records a path. After the no-argument one, getFile returns null.
     */
    public TwoBitFormat(String file) {
        this.file = file;
        suffix = "2bit";
    }

    public TwoBitFormat() {
        suffix = "2bit";
    }

    public String getFile() {
        return file;
    }

    public TwoBitIndex[] getIndex() {
        TwoBitIndex[] tbi = new TwoBitIndex[index.size()];
        return index.toArray(tbi);
    }
    
    public void addIndex(TwoBitIndex index){
        this.index.add(index);
    }

    public TwoBitSequence[] getSequence() {
        TwoBitSequence[] tbs = new TwoBitSequence[sequence.size()];
        return sequence.toArray(tbs);
    }
    
    public void addSequence(TwoBitSequence sequence){
        this.sequence.add(sequence);
    }

    public int getSequenceCount() {
        return sequenceCount;
    }

    public void setSequenceCount(int sequenceCount) {
        this.sequenceCount = sequenceCount;
    }

    public int getReserved() {
        return reserved;
    }

    public static int getSignature() {
        return signature;
    }

    public int getVersion() {
        return version;
    }
}
