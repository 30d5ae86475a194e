/*
 * Reads the 2bit sequence format in two stages. readNext parses the header and index into a
 * TwoBitFormat: it picks the byte order from the signature, requires a zero version, then reads
 * each sequence's name and file offset. readSequence takes that TwoBitFormat, reopens the file at
 * one indexed offset and decodes the record: base count, N blocks, mask blocks, a reserved word
 * and the packed bases. Each read opens and closes its own stream on path, and the isSwapped flag
 * found by readNext decides byte swapping in the later reads.
 */
package cn.edu.lantatec.io;

import cn.edu.lantatec.format.NGSFormat;
import cn.edu.lantatec.format.TwoBitFormat;
import cn.edu.lantatec.format.TwoBitIndex;
import cn.edu.lantatec.format.TwoBitSequence;
import cn.edu.lantatec.util.ByteUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TwoBitReader extends FormatReader{

    public TwoBitReader(String path)
        throws FileNotFoundException{
            super(path, false);
    }

    /**
     * Holds one block list from a sequence record: count entries as parallel starts and sizes
     * arrays, both null when count is zero or negative.
     */
    class Block{
        public int count;
        public int[] starts;
        public int[] sizes;

        public Block(int count, int[] starts, int[] sizes){
            this.count = count;
            this.starts = starts;
            this.sizes = sizes;
        }
    }

    public TwoBitSequence readSequence(TwoBitFormat tbf, int index)
        throws FileNotFoundException, FormatException, IOException{
        if (tbf.getFile().isEmpty()) throw new FormatException("No file found!");
        if (index>=tbf.getIndex().length) 
            throw new FormatException("Index out of bounds!");
        FileInputStream fis = new FileInputStream(path);

        try {
            // The stored offset is counted from the file start, so the freshly opened stream skips
            // it directly.
            int offset = tbf.getIndex()[index].getOffset();
            boolean isSwapped = tbf.isSwapped;
            fis.skip(offset);
            byte[] buf = new byte[4];
            fis.read(buf);
            if (isSwapped) buf = ByteUtil.byteSwap(buf);
            int dnaSize = ByteUtil.bytes2Int(buf);
            // Order follows the record layout: the N block list, then the mask block list.
            Block nBlock = readBlock(fis, isSwapped);
            Block maskBlock = readBlock(fis, isSwapped);
            fis.read(buf); //reserved
            int reserved = ByteUtil.bytes2Int(buf);

            // Rejects a negative size, and a size whose packed bytes exceed what is left in the
            // file, before allocating the buffer; e.g. 1000 bases need 250 bytes, so 200 remaining
            // bytes throws.
            if (dnaSize < 0 || dnaSize / 4L > remaining(fis)){
                throw new FormatException("Invalid 2bit file!");
            }

            // Rounds up to whole bytes: 10 bases give 3 bytes, and 8 bases give exactly 2.
            buf = new byte[(int) ((dnaSize + 3L) / 4)];
            fis.read(buf); //raw data array
            TwoBitSequence tbs = new TwoBitSequence(dnaSize, nBlock.count, 
                    nBlock.starts, nBlock.sizes, maskBlock.count, maskBlock.starts, 
                    maskBlock.sizes, reserved);
            // Hands each packed byte to addDNA in file order.
            for (int j=0; j<buf.length;j++){
                tbs.addDNA(buf[j]);
            }
            return tbs;
        } finally {
            fis.close();
        }
    }

    /**
     * Decodes every indexed sequence in index order; each call reopens the file, and the first
     * failing record aborts the whole call.
     */
    public TwoBitSequence[] readAllSequence(TwoBitFormat tbf)
        throws FileNotFoundException, FormatException, IOException{
        int n = tbf.getIndex().length;
        TwoBitSequence[] tbss = new TwoBitSequence[n];
        for (int i=0; i<n; i++){
            tbss[i] = readSequence(tbf, i);
        }
        return tbss;
    }

    /**
     * Reads a count, then count starts, then count sizes, each a 4-byte integer swapped when
     * isSwapped is set. The count is checked against remaining bytes as count times 8, in long
     * arithmetic so a huge count cannot overflow; 3 entries need 24 bytes.
     */
    private Block readBlock(FileInputStream in, boolean isSwapped)
        throws IOException{
            byte[] buf = new byte[4];
            in.read(buf);
            if (isSwapped) buf = ByteUtil.byteSwap(buf);
            int count = ByteUtil.bytes2Int(buf);
            int[] starts;
            int[] sizes;
            if(count<=0){
                starts = null;
                sizes = null;
            } else{
                if ((long) count * 8 > remaining(in))
                    throw new IOException("Invalid 2bit file!");
                starts = new int[count];
                sizes = new int[count];
                for (int i=0;i<count;i++){
                    in.read(buf);
                    if (isSwapped) buf = ByteUtil.byteSwap(buf);
                    starts[i] = ByteUtil.bytes2Int(buf);
                }
                for (int i=0;i<count;i++){
                    in.read(buf);
                    if (isSwapped) buf = ByteUtil.byteSwap(buf);
                    sizes[i] = ByteUtil.bytes2Int(buf);
                }
            }
            return new Block(count, starts, sizes);

    }

    /**
     * Bytes left in the file, measured on the stream's channel, whose position moves with reads
     * made through the stream.
     */
    private static long remaining(FileInputStream in) throws IOException{
        return in.getChannel().size() - in.getChannel().position();
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public NGSFormat readNext() 
        throws FileNotFoundException, IOException, FormatException{
        FileInputStream fis = getFileInputStream();
        try {
            TwoBitFormat tbf = new TwoBitFormat(path);

            boolean isSwapped = false;
            //read signature
            byte[] buf = new byte[4];
            int bytesRead = fis.read(buf);
            if (bytesRead!=4) throw new FormatException("Invalid 2bit file!");
            // The signature is compared unswapped; any value other than the expected one marks the
            // file as byte-swapped.
            int sig = ByteUtil.bytes2Int(buf);
            if (sig != TwoBitFormat.getSignature())
                isSwapped = true;
            tbf.isSwapped = isSwapped;

            //check version
            bytesRead = fis.read(buf);
            if (bytesRead!=4) throw new FormatException("Invalid 2bit file!");
            // All four version bytes must be zero, so this check holds in either byte order.
            for (byte b: buf)
                if (b!=0) throw new FormatException("2bit file version is not 0!");

            //sequence count
            bytesRead = fis.read(buf);
            if (bytesRead!=4) throw new FormatException("Invalid 2bit file!");
            if (isSwapped) buf = ByteUtil.byteSwap(buf);
            int sequenceCount = ByteUtil.bytes2Int(buf);
            tbf.setSequenceCount(sequenceCount);

            //read in index
            bytesRead = fis.read(buf); //'reserved'
            if (bytesRead!=4) throw new FormatException("Invalid 2bit file!");
            for (int i=0; i<sequenceCount; i++){
                buf = new byte[1];
                fis.read(buf);
                // The length byte is signed, so lengths from 128 up read as negative and are
                // rejected; e.g. 0x80 becomes -128.
                int nameSize = buf[0];
                if (nameSize < 0) throw new FormatException("Invalid 2bit file.");
                buf = new byte[nameSize];
                fis.read(buf);
                String name = new String(buf);
                buf = new byte[4];
                fis.read(buf);
                if (isSwapped) buf = ByteUtil.byteSwap(buf);
                // Each index entry becomes one TwoBitIndex, added in file order so its position
                // matches the index that readSequence later takes.
                int offset = ByteUtil.bytes2Int(buf);
                TwoBitIndex tbi = new TwoBitIndex(name, offset);
                tbf.addIndex(tbi);
            }

            return tbf;
        } finally {
            fis.close();
        }
    }
}
