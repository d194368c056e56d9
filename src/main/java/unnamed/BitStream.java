package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A growable buffer of bits held in 32-bit words, most significant bit
 * first, with a write length and a read position, both in bits.  Bits past
 * the write length are always zero.
 *
 * The serialised form is an int holding the bit length - 1, then the
 * words that hold the bits (the same form ByteSequence uses).
 */
public class BitStream {
    protected int[] words;

    /** word that holds the next bit written */
    protected int wordPos;

    /** bits used in words[wordPos] */
    protected int bitPos;

    /** next bit to read */
    protected int readPos;

    public BitStream() {
        this(256);
    }

    /** an empty stream with room for about this many bits */
    public BitStream(int bits) {
        words = new int[(bits >>> 5) + 2];
    }

    /** read one serialised stream from the input */
    public BitStream(DataInput in) throws IOException {
        readFrom(in);
    }

    /** bits needed for v above its top bit: 0 for 0 and 1, callers add 1 */
    public static int bitsFor(int v) {
        return 31 - Integer.numberOfLeadingZeros(v | 1);
    }

    public static int bitsNeeded(int v) { return bitsFor(v); }

    public static int bitsForLong(long v) {
        return 63 - Long.numberOfLeadingZeros(v | 1);
    }

    public static int bitsNeededLong(long v) { return bitsForLong(v); }

    /** a reader over the same bits, at position 0 */
    public static BitStream wrap(BitStream b) {
        BitStream r = new BitStream(0);
        r.words = b.words;
        r.wordPos = b.wordPos;
        r.bitPos = b.bitPos;
        return r;
    }

    public static BitStream decode(BitStream b) { return wrap(b); }

    /** a deep copy */
    public static BitStream copyOf(BitStream b) {
        BitStream r = wrap(b);
        r.words = b.words.clone();
        r.readPos = b.readPos;
        return r;
    }

    /** skip one serialised stream in the input */
    public static void skipStream(DataInput in) throws IOException {
        in.skipBytes(((in.readInt() + 32) >>> 5) * 4);
    }

    public void ensureWordCapacity(int n) {
        if (words.length < n) {
            int[] w = new int[Math.max(2 * words.length, n)];
            System.arraycopy(words, 0, w, 0, words.length);
            words = w;
        }
    }

    /** bits written */
    public int length() {
        return (wordPos << 5) + bitPos;
    }

    public int bitLength() { return length(); }

    public int bitCount() { return length(); }

    public int size() { return length(); }

    /** bytes needed for the bits */
    public int byteSize() {
        return (length() + 7) >>> 3;
    }

    /** bytes of the serialised form */
    public int byteLength() {
        return 4 + 4 * ((length() + 31) >>> 5);
    }

    /** bits left to read */
    public int remaining() {
        return length() - readPos;
    }

    public int getPosition() {
        return readPos;
    }

    public void seek(int pos) {
        readPos = pos;
    }

    /** move the read position by n bits */
    public void skip(int n) {
        readPos += n;
    }

    public void seekTo(int n) { skip(n); }

    public void skipBits(int n) { skip(n); }

    public void rewind() {
        readPos = 0;
    }

    /** empty the stream */
    public void reset() {
        java.util.Arrays.fill(words, 0, Math.min(wordPos + 1, words.length), 0);
        wordPos = bitPos = readPos = 0;
    }

    public void clear() { reset(); }

    /** write the low n bits of v, 0 <= n <= 32 */
    public void writeBits(int v, int n) {
        if (n == 0)
            return;
        ensureWordCapacity(wordPos + 2);
        long bits = v & (-1L >>> (64 - n));
        int free = 32 - bitPos;
        if (n <= free) {
            words[wordPos] |= (int) (bits << (free - n));
        } else {
            words[wordPos] |= (int) (bits >>> (n - free));
            words[wordPos + 1] |= (int) (bits << (32 - n + free));
        }
        bitPos += n;
        wordPos += bitPos >>> 5;
        bitPos &= 31;
    }

    /** write the low n bits of v, 0 <= n <= 64 */
    public void writeLongBits(long v, int n) {
        if (n > 32) {
            writeBits((int) (v >>> 32), n - 32);
            n = 32;
        }
        writeBits((int) v, n);
    }

    public void writeLong(long v, int n) { writeLongBits(v, n); }

    public void writeLong(long v) { writeLongBits(v, 64); }

    public void writeFlag(int bit) {
        writeBits(bit, 1);
    }

    public void writeBoolean(boolean b) { writeFlag(b ? 1 : 0); }

    /**
     * write a non-negative integer in the variable-length code (Elias
     * gamma of v+1); returns the bits written
     */
    public int writeCount(int v) {
        long x = (v & 0xFFFFFFFFL) + 1;
        int n = 64 - Long.numberOfLeadingZeros(x);
        writeBits(0, n - 1);
        writeLongBits(x, n);
        return 2 * n - 1;
    }

    public int writeValue(int v) { return writeCount(v); }

    public int writeGap(int v) { return writeCount(v); }

    public int writeVarint(int v) { return writeCount(v); }

    public int writeVarInt(int v) { return writeCount(v); }

    public int writeGamma(int v) { return writeCount(v); }

    public int writeNumber(int v) { return writeCount(v); }

    public int writeSizedNumber(int v) { return writeCount(v); }

    public int reserve(int v) { return writeCount(v); }

    /** write each char in 16 bits */
    public void writeChars(char[] c, int off, int len) {
        for (int i = off; i < off + len; i++)
            writeBits(c[i], 16);
    }

    public void writeChars(char[] c) { writeChars(c, 0, c.length); }

    /** read n bits, 0 <= n <= 32 */
    public int readBits(int n) {
        if (n == 0)
            return 0;
        int w = readPos >>> 5;
        long two = ((long) words[w] << 32)
                | (w + 1 < words.length ? words[w + 1] & 0xFFFFFFFFL : 0);
        long r = (two << (readPos & 31)) >>> (64 - n);
        readPos += n;
        return (int) r;
    }

    public int readDelta(int n) { return readBits(n); }

    /** read n bits, 0 <= n <= 64 */
    public long readLongBits(int n) {
        long r = 0;
        if (n > 32) {
            r = (readBits(n - 32) & 0xFFFFFFFFL) << 32;
            n = 32;
        }
        return r | (readBits(n) & 0xFFFFFFFFL);
    }

    public long readLong() { return readLongBits(64); }

    /** read an integer written by writeCount */
    public int readCount() {
        int z = 0;
        while (readBits(1) == 0)
            z++;
        return (int) (((1L << z) | readLongBits(z)) - 1);
    }

    public int readValue() { return readCount(); }

    public int readVInt() { return readCount(); }

    public int readVarInt() { return readCount(); }

    public int readIndex() { return readCount(); }

    public int readFixed() { return readCount(); }

    public int readId() { return readCount(); }

    public int readNumber() { return readCount(); }

    public int readSizedNumber() { return readCount(); }

    /** the chars left to read, 16 bits each, or null if none */
    public char[] readChars() {
        int n = remaining() / 16;
        if (n == 0)
            return null;
        char[] c = new char[n];
        for (int i = 0; i < n; i++)
            c[i] = (char) readBits(16);
        return c;
    }

    public char[] unpack() { return readChars(); }

    public boolean nextBit() {
        return readBits(1) != 0;
    }

    public boolean advance() { return nextBit(); }

    /** copy n bits from src's read position, advancing it */
    public void copyBits(BitStream src, int n) {
        for (; n > 32; n -= 32)
            writeBits(src.readBits(32), 32);
        writeBits(src.readBits(n), n);
    }

    /** append src from its read position to its end */
    public void append(BitStream src) {
        copyBits(src, src.remaining());
    }

    public void appendStream(BitStream src) { append(src); }

    /** append this stream in its serialised form to out */
    public void appendTo(BitStream out) {
        out.writeBits(length() - 1, 32);
        for (int i = 0; i < (length() + 31) >>> 5; i++)
            out.writeBits(words[i], 32);
    }

    /** set bit i, growing the stream to hold it */
    public void set(int i) {
        if (i >= length()) {
            ensureWordCapacity((i >>> 5) + 2);
            wordPos = (i + 1) >>> 5;
            bitPos = (i + 1) & 31;
        }
        words[i >>> 5] |= 1 << (31 - (i & 31));
    }

    public void setBit(int i) { set(i); }

    public boolean isSet(int i) {
        return i >= 0 && i < length() && (words[i >>> 5] & (1 << (31 - (i & 31)))) != 0;
    }

    public boolean contains(int i) { return isSet(i); }

    /** or the bits of b into this stream */
    public void or(BitStream b) {
        ensureWordCapacity(b.wordPos + 2);
        for (int i = 0; i <= b.wordPos; i++)
            words[i] |= b.words[i];
        if (b.length() > length()) {
            wordPos = b.wordPos;
            bitPos = b.bitPos;
        }
    }

    /** write the serialised form, or with header false only the words */
    public void writeTo(DataOutput out, boolean header) throws IOException {
        if (header)
            out.writeInt(length() - 1);
        int n = (length() + 31) >>> 5;
        byte[] b = new byte[4 * n];
        for (int i = 0; i < n; i++) {
            b[4 * i] = (byte) (words[i] >>> 24);
            b[4 * i + 1] = (byte) (words[i] >>> 16);
            b[4 * i + 2] = (byte) (words[i] >>> 8);
            b[4 * i + 3] = (byte) words[i];
        }
        out.write(b);
    }

    public void writeTo(DataOutput out) throws IOException { writeTo(out, true); }

    public void writeAllTo(DataOutput out) throws IOException { writeTo(out, true); }

    /** write the serialised form and empty the stream */
    public void flushTo(DataOutput out) throws IOException {
        writeTo(out);
        reset();
    }

    /** replace the contents with one serialised stream read from in */
    public void readFrom(DataInput in) throws IOException {
        int len = in.readInt() + 1;
        int n = (len + 31) >>> 5;
        byte[] b = new byte[4 * n];
        in.readFully(b);
        words = new int[n + 1];
        for (int i = 0; i < n; i++)
            words[i] = (b[4 * i] << 24) | ((b[4 * i + 1] & 0xFF) << 16)
                    | ((b[4 * i + 2] & 0xFF) << 8) | (b[4 * i + 3] & 0xFF);
        wordPos = len >>> 5;
        bitPos = len & 31;
        readPos = 0;
    }

    public void fill(DataInput in) throws IOException { readFrom(in); }
}
