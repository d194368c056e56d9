/*
 * Round-trips values through BitStream and ByteSequence. Integer codes and fixed-width fields must
 * read back in the order they were written, with nothing left over. Streams serialised one after
 * another to a file must each read back in turn. Single bits set across word boundaries must test
 * and iterate correctly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class BitStreamTest {

    @Test
    public void integerCodeRoundTripsWithFixedWidthFields() {
        BitStream b = new BitStream(1);
        // The write methods return a count here: 1 for the count 0 and 3 for the gamma code of 1.
        assertEquals(1, b.writeCount(0));
        b.writeBits(-5, 32);
        assertEquals(3, b.writeGamma(1));
        b.writeBits(5, 3);
        b.writeVarInt(Integer.MAX_VALUE);
        b.writeLongBits(1L << 40, 64);
        b.writeValue(1000);

        // Reads pair with writes under other names: writeGamma with readVInt and writeVarInt with
        // readIndex. Each read follows the order of the writes, and remaining of 0 shows every
        // written bit was consumed.
        BitStream r = BitStream.wrap(b);
        assertEquals(0, r.readCount());
        assertEquals(-5, r.readBits(32));
        assertEquals(1, r.readVInt());
        assertEquals(5, r.readBits(3));
        assertEquals(Integer.MAX_VALUE, r.readIndex());
        assertEquals(1L << 40, r.readLongBits(64));
        assertEquals(1000, r.readValue());
        assertEquals(0, r.remaining());
    }

    @Test
    public void serialisedStreamsReadBackOneAfterTheOther() throws Exception {
        File f = File.createTempFile("bits", ".bin");
        f.deleteOnExit();
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        BitStream a = new BitStream();
        a.writeChars("term".toCharArray());
        a.writeTo(raf);
        BitStream b = new BitStream();
        b.writeCount(7);
        BitStream buffer = new BitStream();
        b.appendTo(buffer);
        // An empty stream is appended as well, and reading it back gives null from readChars.
        new BitStream().appendTo(buffer);
        ByteSequence seq = new ByteSequence();
        seq.writeVarint(300);
        seq.encodeTo(buffer);
        buffer.writeTo(raf, false);
        assertEquals(a.byteLength() + b.byteLength() + 4 + 8, raf.length());

        raf.seek(0);
        assertEquals("term", new String(new BitStream(raf).readChars()));
        assertEquals(7, new BitStream(raf).readCount());
        assertNull(new BitStream(raf).readChars());
        assertEquals(300, new ByteSequence(raf).readVarint());
        // The file pointer sitting at the end shows the four reads consumed exactly what was
        // written.
        assertEquals(raf.length(), raf.getFilePointer());
        raf.close();
    }

    @Test
    public void bitmapSetsAndTestsAcrossWordBoundaries() {
        BitStream b = new BitStream(1);
        b.writeBits(0, 5);
        b.set(31);
        b.setBit(32);
        b.set(70);
        assertTrue(b.isSet(31) && b.isSet(32) && b.contains(70));
        assertFalse(b.isSet(4) || b.isSet(33) || b.isSet(71));
        // length is one past the highest bit set, which is 70.
        assertEquals(71, b.length());
        b.skip(31);
        assertTrue(b.nextBit());
        assertTrue(b.nextBit());
        assertFalse(b.nextBit());
        // skip(31) plus three nextBit calls reach bit 34, leaving 71 - 34 = 37.
        assertEquals(37, b.remaining());
    }

    @Test
    public void byteSequenceWritesNegativeVarintsAndAFullBuffer() throws Exception {
        ByteSequence seq = new ByteSequence();
        seq.writeVarint(-5);
        for (int i = 0; i < 119; i++)
            seq.writeVarint(1);
        seq.writeVarint(Integer.MAX_VALUE);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        seq.writeTo(new java.io.DataOutputStream(out), true);
        ByteSequence read = new ByteSequence(new java.io.DataInputStream(new java.io.ByteArrayInputStream(out.toByteArray())));
        assertEquals(-5, read.readVarint());
        // Skipping 119 lands on Integer.MAX_VALUE, so each of the written ones occupies one unit
        // that skip counts.
        read.skip(119);
        assertEquals(Integer.MAX_VALUE, read.readVarint());
        assertEquals(read.getSize(), read.getReadPos());
    }
}
