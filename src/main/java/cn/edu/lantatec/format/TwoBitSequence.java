package cn.edu.lantatec.format;

import cn.edu.lantatec.util.ByteUtil;
import cn.edu.lantatec.util.SequenceTrim;

import java.util.ArrayList;

/**
 * A class representing a DNA sequence in a .2bit file. Encapsulates data into a
 * Java Object, and includes specific methods to help with dealing with this
 * format.
 * 
 * 表示双位文件中的DNA序列类, 将数据封装成对象, 并且包含与此格式一起处理的方法（设置序列、获取序列等）
 */
public class TwoBitSequence {

    /**
     * Each base takes two bits, packed four to a byte with the first base in the highest two bits;
     * getSequence reads the pairs back in that order.
     */
    public static String BASE_T = "00";
    public static String BASE_C = "01";
    public static String BASE_A = "10";
    public static String BASE_G = "11";
    /** The number of bases in the sequence. 片段中序列个数 */
    public int dnaSize;
    /** The number of blocks of Ns. N序列块的个数 */
    public int nBlockCount;
    /** The starting positions of the blocks of Ns. N块起始位置偏移 */
    public int[] nBlockStarts;
    /** The sizes of the blocks of Ns. N块大小 */
    public int[] nBlockSizes;
    /**
     * The number of blocks of DNA in the sequence that should be masked. 片段内需要掩盖的DNA块个数
     */
    public int maskBlockCount;
    /**
     * The starting positions of the blocks of DNA to be masked. 需要掩盖DNA的起始位置偏移
     */
    public int[] maskBlockStarts;
    /**
     * The sizes of the blocks of DNA that should be masked. 需要掩盖的DNA块的大小
     */
    public int[] maskBlockSizes;
    /** All the bases in the sequence. bit的对应顺序T->C->A->G */
    private ArrayList<Byte> dna = new ArrayList<>();
    /**
     * The reserved block in each sequence. A 4-byte integer, alignment of file
     * need to be taken into consideration. 尺寸为4bytes的保留块, 需要考虑到标准文件的对齐
     */
    public int reserved = 0;
    /**
     * Links to the following sequence so that several sequences can be chained together.
     */
    public TwoBitSequence next;

    /**
     * Creates a sequence with all the specified features. 序列构造方法
     * 
     * @param dnaSize           片段中序列的长度
     * @param nBlockCount       N序列个数
     * @param nBlockStarts      N序列起始位置
     * @param nBlockSizes       N序列大小
     * @param maskBlockCount    需要被掩盖的序列个数
     * @param maskBlockStarts   被掩盖序列的起始位置偏移
     * @param maskBlockSizes    被掩盖序列的大小
     * @param reserved          保留的空间
     */
    public TwoBitSequence(int dnaSize, int nBlockCount, int[] nBlockStarts, int[] nBlockSizes, int maskBlockCount,
            int[] maskBlockStarts, int[] maskBlockSizes, int reserved) {
        this.dnaSize = dnaSize;
        this.nBlockCount = nBlockCount;
        this.nBlockStarts = nBlockStarts;
        this.nBlockSizes = nBlockSizes;
        this.maskBlockCount = maskBlockCount;
        this.maskBlockStarts = maskBlockStarts;
        this.maskBlockSizes = maskBlockSizes;
        this.reserved = reserved;
    }

    /**
     * Creates an empty sequence. 无参构造
     */
    public TwoBitSequence() {

    }
    
    /**
     * 获取存储DNA碱基序列的数组
     * @return
     */
    public Byte[] getDNA(){
    	// Returns a copy in a new array, so changing it leaves the stored bytes as they were.
    	Byte[] b = new Byte[this.dna.size()];
    	return this.dna.toArray(b);
    }
    
    /**
     * 往序列字节数组中添加序列字节量
     * @param b
     */
	public void addDNA(Byte b){
    	dna.add(b);
    }

    /**
     * Sets the DNA sequence that this TwoBitSequence represents. DNA序列的获取
     * 
     * @param seq 字符序列
     */
    public void setSequence(String seq) {
        // Clearing first means a second call replaces the packed bases instead of adding to them.
        dna.clear();
        String s = SequenceTrim.allToUpperCase(seq);
        dnaSize = s.length();
        // Rounds up to whole bytes: 5 bases give 2 bytes, and 8 bases give 2 bytes.
        byte[] bytes = new byte[(s.length() + 3) / 4];
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case 'T':
            case 'U':
                sb.append(BASE_T);
                break;
            case 'C':
                sb.append(BASE_C);
                break;
            case 'A':
                sb.append(BASE_A);
                break;
            case 'G':
                sb.append(BASE_G);
                break;
            // N and every other letter are stored as T bits; only the N-block arrays record where
            // the real Ns are.
            default:// 其他字符（包含N）按照T处理
                sb.append(BASE_T);
                break;
            }
            // After every fourth base the eight bits make one byte; the padding loop only has work
            // to do on the final partial group.
            if ((i + 1) % 4 == 0) {
                while (sb.length() < 8) {
                    sb.append(BASE_T);
                }
                // Parsing as an int and then narrowing keeps all eight bits, so "11000000" turns
                // into the negative byte -64.
                byte b = Integer.valueOf(sb.toString(), 2).byteValue();
                bytes[index++] = b;
                sb = new StringBuilder();
            }
        }
        // A length that is not a multiple of four leaves 2, 4 or 6 bits; they are padded with T
        // bits, and the padding is removed later by the dnaSize cut.
        if (!sb.toString().isEmpty()) {
            while (sb.length() < 8) {
                sb.append(BASE_T);
            }
            byte b = Integer.valueOf(sb.toString(), 2).byteValue();
            bytes[index++] = b;
        }
        for (byte b : bytes) {
            dna.add(b);
        }
    }

    /**
     * Reads the bases in the sequence as an alphabetic character string.
     * 
     * @return The String representing this DNA sequence 获取DNA序列中的所有字符
     */
    public String getSequence() {
        StringBuilder seq = new StringBuilder();
        for (Byte b : dna) {
            // Each byte decodes to four bases, so the string built here is a multiple of four long
            // before it is trimmed.
            String s = ByteUtil.byte2bits(b);
            for (int i = 0; i < 4; i++) {
                String base = s.substring(2 * i, 2 * i + 2);
                if (base.equals(BASE_T)) {
                    seq.append("T");
                } else if (base.equals(BASE_C)) {
                    seq.append("C");
                } else if (base.equals(BASE_A)) {
                    seq.append("A");
                } else if (base.equals(BASE_G)) {
                    seq.append("G");
                }
            }
        }
        // Add in N blocks
        for (int i = 0; i < nBlockCount; i++) {
            int start = nBlockStarts[i];
            int len = nBlockSizes[i];
            for (int j = 0; j < len; j++) {
                seq.replace(start + j, start + j + 1, "N");
            }
        }
        //考虑到2bit存储的字节块是4的倍数，所以太长的需要删除
        return seq.substring(0, dnaSize);
    }

    /**
     * Sets the sequence and N-blocks from a single string.
     * 通过序列字符串的设置来设置N区域信息
     * 
     * @param seq Sequence with Ns.
     * 序列字符串
     */
    public void setSeqAndNBlock(String seq) {
        // Scans once for runs of n or N, recording the index where each run starts and its length;
        // characters that fail isLegal also count as N.
        boolean blockStart = false;//个数累计标记
        int size = 0;//N序列长度
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<Integer> sizes = new ArrayList<>();
        char c;
        for (int i = 0; i < seq.length(); i++) {
            c = seq.charAt(i);
            //如果序列中有别的字符，为保证文件格式，需将它们统一为N（外部应该进行处理）
            if (!SequenceTrim.isLegal(c))
                c = 'N';

            if (c == 'n' || c == 'N') {
                if (!blockStart) {
                    blockStart = true;
                    size++;
                    starts.add(i);
                } else {
                    size++;
                }
            } else if (blockStart) {
                blockStart = false;
                sizes.add(size);
                size = 0;
            }
        }
        // A run that reaches the end of the string is never closed inside the loop, so its size is
        // added here, keeping starts and sizes the same length.
        if (blockStart)
            sizes.add(size);
        nBlockCount = starts.size();
        nBlockStarts = getInts(starts);
        nBlockSizes = getInts(sizes);
        // Packs the bases after the blocks are found; this also sets dnaSize.
        setSequence(seq);
    }

    /**
     * Utility method, converts the arraylist to an array.
     * ArrayList转为int数组
     * @param al
     * int数据
     * @return int[]
     * 整数数组
     */
    private int[] getInts(ArrayList<Integer> al) {
        int[] tmp = new int[al.size()];
        for (int i = 0; i < al.size(); i++) {
            tmp[i] = al.get(i);
        }
        return tmp;
    }
}
