package cn.edu.lantatec.format;

/**
 * One entry of a 2bit file's index: a sequence name and the offset of its record.
 */
public class TwoBitIndex {

    private String name;
    private int offset;

    public TwoBitIndex() {
    }

    public TwoBitIndex(String name, int offset) {
        this.name = name;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Only the low 8 bits of the length are kept, so names must be at most 255 bytes.
     */
    public byte getNameSize() {
        return (byte) name.getBytes().length;
    }

    /**
     * The entry's size in the file: the name-length byte, the name and the 4-byte offset.
     */
    public int getByteSize() {
        // For the name "s1" this is 1 + 2 + 4 = 7 bytes.
        return 1 + name.getBytes().length + 4;
    }
}
