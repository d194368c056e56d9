/*
 * Holds a growable byte buffer with a logical size and a separate read cursor. It serves both as
 * an append-only writer (varints and copies from other sequences) and as a reader (readVarint and
 * skip). Its serialized form is a 32-bit header of size*8-1 followed by the bytes padded to a
 * multiple of four. readFrom, writeTo and encodeTo all use that form.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteSequence implements Cloneable, Persistable {
    /**
     * Backing array, usually longer than size; copyOf makes two sequences share it.
     */
    protected byte data[];
    protected int size = 0;

    /**
     * Index of the next byte readVarint reads; appendFrom advances another sequence's cursor,
     * appendRemaining does not.
     */
    protected int readPos = 0;

    public int bitSize() {
        return 8 * size;
    }

    public void readFrom(DataInput in) throws IOException {
        // The header stores the bit count minus one, so -1 means empty; e.g. header 39 gives 40
        // bits and size 5, and 8 bytes are read after padding to a multiple of four.
        int newBitSize = in.readInt() + 1;
        int newSize = newBitSize / 8;
        int alignMod = newSize % 4;
        size = newSize;
        readPos = 0;
        if (alignMod != 0) newSize += 4-alignMod;
        if (data == null || data.length < newSize) {
            data = new byte[newSize];
        }
        // An empty sequence has no body, so nothing is read.
        if (newBitSize == 0) return;
        in.readFully(data, 0, newSize);
    }
    public final void appendRemaining(ByteSequence b) {
        final int n = b.size - b.readPos;
        ensureCapacity(size + n);
        System.arraycopy(b.data, b.readPos, data, size, n);
        size += n;
    }
    public final int writeVarint(int num) {
        int result = 0;
        // A 32-bit value needs at most five 7-bit groups.
        ensureCapacity(size + 5);
        do {
            byte b = (byte)(num & 0x7f);
            // The continuation bit is set while more groups follow; a negative value also sets it
            // and becomes positive after the unsigned shift, so negatives take five bytes. E.g.
            // 300 writes 0xAC then 0x02 and returns 16.
            if (num > 127 || num < 0) {
                b |= 0x80;
            }
            data[size++] = b;
            num >>>= 7;
            // The return value counts bits written, eight per byte.
            result += 8;
        } while (num > 0);
        return result;
    }
    /**
     * Renders the bits most significant first with a bar after the fourth, then the value of the
     * low seven bits in parentheses.
     */
    protected static String toBits(byte b) {
        byte unsignedByte = b;
        StringBuffer r = new StringBuffer(8);
        for (int i=0; i<8; i++) {
            if (i == 4) r.append("|");
            if ((b & ((byte) 0x80)) != 0) {
                r.append("1");
            }
            else r.append("0");
            b <<= 1;
        }
        r.append(" ("+(unsignedByte&0x7F)+")");
        return r.toString();
    }
    protected static final boolean isZeroByte(final int b) {
      return (b & 0xFF) == 0;
    }

    public int alignedSize() {
        int mod = size % 4;
        if ( mod == 0) return size;
        return size + (4-mod);
    }
    public void writeTo(DataOutput out, boolean header) throws IOException {
        // Mirrors readFrom's header: 5 bytes are written as 39.
        int newSize = this.size * 8 - 1;
        if (header) {
          out.writeInt(newSize);
        }
        if (newSize == -1) return;
        // Grows the array so the padded write stays inside it; the padding bytes are whatever the
        // array holds beyond size.
        ensureCapacity(alignedSize());
        out.write(data, 0, alignedSize());
    }
    public void writeSized(DataOutput out) throws IOException {
        writeTo(out, true);
    }
    public ByteSequence(DataInput in) throws IOException {
        readPos = 0;
        readFrom(in);
    }
    public final int readVarint() {
        int result = 0;
        int i = 0;
        byte b = (byte)0x80;
        // Starts with the continuation bit set so the loop runs at least once, then ORs groups in
        // low first until a byte lacks the bit; readPos must point at a complete varint within
        // data.
        while ((b & 0x80) != 0) {
            b = data[readPos++];
            int value = (b & 0x7f);
            result |= (value << i);
            i += 7;
        }
        return result;
    }
    public final void appendFrom(ByteSequence b, int val) {
        ensureCapacity(size + val);
        System.arraycopy(b.data, b.readPos, data, size, val);
        // Unlike appendRemaining, this consumes val bytes from b.
        b.readPos += val;
        size += val;
    }
    protected void ensureCapacity(int atLeast) {
        // Grows when the array is not strictly longer than atLeast, to double its length or
        // atLeast+1, whichever is larger, keeping old contents.
        if (data.length <= atLeast) {
            byte b[] = new byte[Math.max(2 * data.length, atLeast+1)];
            System.arraycopy(data, 0, b, 0, data.length);
            data = b;
        }
    }
    public int getReadPos() {
        return readPos;
    }
    public void setReadPos(int pos) {
        readPos = pos;
    }
    public void skip(int amount) throws UnsupportedOperationException {
        // No bounds check; readPos may pass size.
        readPos = readPos + amount;
        return;
    }
    public final void reset() {
        // Logical clear only; the array keeps its bytes and capacity.
        readPos = 0;
        size = 0;
    }
    public void rewind() {
        readPos = 0;
    }
    public int getSize() {
        return size;
    }
    public ByteSequence() {
        this(64);
    }
    public void encodeTo(BitStream out) {
        // The local size is the padded byte count, which keeps the four-bytes-per-step loop below
        // in bounds; this.size still gives the header.
        int size = alignedSize();
        int newSize = this.size * 8 - 1;
        ensureCapacity(size);
        // Reserves one word for the header plus one word per four bytes.
        out.ensureWordCapacity(out.wordPos+1+size/4);
        out.words[out.wordPos] =0;
        out.writeBits(newSize, 32);
        if (newSize == -1) return;
        int i = 0;
        while (i < size) {
            // Packs four bytes big-endian into each word, writing straight into the stream's word
            // array.
            out.words[out.wordPos++] = ((data[i++]&0xFF) << 24) | ((data[i++]&0xFF)<<16) | ((data[i++]&0xFF)<<8) | (data[i++]&0xFF);
        }
    }
    public Object clone() {
        ByteSequence c;
        try {
            c = (ByteSequence)super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new InternalError();
        }
        // Unlike copyOf, clone gives the copy its own array.
        c.data = (byte[])data.clone();
        return c;
    }
    public static ByteSequence copyOf(ByteSequence b) {
      ByteSequence result = new ByteSequence(1);
      // Shares b's array until either side grows it, so appends through one can land in bytes the
      // other sees.
      result.data = b.data;
      result.size = b.size;
      result.readPos = b.readPos;
      return result;
    }

    public ByteSequence(int size) {
        if (size < 0) {
            throw new NegativeArraySizeException(Integer.toString(size));
        }
        // The parameter only sets capacity; the logical size field stays 0.
        data = new byte[size+1];
    }
}
