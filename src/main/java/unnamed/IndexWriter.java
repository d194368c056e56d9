/*
 * Collects per-block range data for indexed fields and writes it, together with stored-field data,
 * into one random-access index file. allocateIndex queues a pending group and makes it the target
 * of addEntry and setLabel; processQueue flushes each queued group into the next and records its
 * position range. startBlock and flushBlock turn the accumulated ranges of every field into one
 * bitmap stream per block number. writeIndexFile then groups those bitmaps 256 at a time behind a
 * pointer table and appends the sorted stored fields.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class IndexWriter extends FileStorage {
    protected BitStream currentBits;
    /**
     * Indexed by block number; writeIndexFile reads slots 1 to blocks.
     */
    protected BitStream bitmaps[];
    protected HashMap metaByKey;
    protected long bytesWritten;
    protected int currentBlock;
    /**
     * Indexed by field id; flushBlock skips slot 0.
     */
    protected RangeBuilder ranges[];
    protected int activeCount;
    protected static int blockSize = 256;
    protected MetaFile metaFile;
    protected PendingGroup pending;
    protected Queue queue;
    /**
     * True once a block has been started and not yet flushed.
     */
    protected boolean dirty;
    protected boolean ready;
    protected static String metaLogTag = "MFS";

    protected static void writeBlock(RandomAccessFile out, int baseOffset, int blocks, int blockOffsets[], BitStream pointers, BitStream blockData) throws IOException {
        // Records where this group starts in the file, for the pointer table.
        pointers.writeLong(out.getFilePointer(), 64);

        BitStream block = new BitStream(blockData.bitCount());
        block.writeBits(baseOffset, 32);
        block.writeBits(blocks, 32);

        for (int i = 0; i < blocks; i++) {
            // Offsets become relative to the group start by adding the header size in bits (base,
            // count and one word per entry); e.g. with 3 entries the header is 5 words, so data
            // bit 0 is stored as 160.
            block.writeBits(blockOffsets[i] + (2+blocks)*32, 32);
        }

        block.append(blockData);
        block.writeTo(out);
        // Clears the shared buffer so the caller can fill the next group.
        blockData.clear();
    }
    protected int lookupMetaId(String name, int kind) {
        // Stays 0 when the meta file cannot be read or locked, which puts the field in slot 0, a
        // slot flushBlock does not write.
        int result = 0;
        try {
            result = metaFile.defineField(name, kind);
        } catch (IOException ioex) {
            Logger.error(metaLogTag, 1, "Error accessing meta file: " + ioex);
        } catch (DataException lex) {
            Logger.error(metaLogTag, 1, "Error locking meta file: " + lex);
        }
        return result;
    }
    public int assignMetaId(FieldInfo fieldDesc) {
       int type = fieldDesc.type;
       // Types outside 1 to 5 are treated as 5.
       if (type <= 0 || type >= 6) {
          type = 5;
       }
       int metaId = lookupMetaId(fieldDesc.name, type);
       fieldDesc.id = metaId;
       return metaId;
    }
    public void processQueue() {
       if (queue.isEmpty()) {
           ready = true; return;
       }
       PendingGroup group = (PendingGroup)queue.dequeue();
       // The next queued group becomes the addEntry target, and the dequeued group is flushed into
       // it.
       pending = (PendingGroup)queue.peek();
       group.flushInto(pending);
       // A negative first position means no range is recorded for the group.
       if (group.firstPos >= 0) {
           ranges[group.config.id].addRange(group.firstPos, group.lastPos);
       }
       // ready stays true only when no group follows or the next group's field has flag bit 2, the
       // same rule allocateIndex applies.
       if (pending == null || ((pending.config.flags & 2) != 0)) {
           ready = true;
       }
       else ready = false;
    }
    public void startBlock(int offset) {
       // Closes the previous block first so its ranges are not counted toward the new one.
       if (dirty) {
           flushBlock();
       }
       currentBlock = offset;
       dirty = true;
       ready = true;
    }
    public void addEntry(BaseHit entry, int position) {
       // Entries arriving with no allocated field are dropped.
       if (pending != null) {
           pending.addEntry(entry, position);
       }
    }
    protected void clearAll() {
       this.metaByKey.clear();
       pending = null;
       bytesWritten = 0;
    }
    public void writeIndexFile(File out, int blocks) throws IOException {
       if (dirty) {
           flushBlock();
       }
       RandomAccessFile index = new RandomAccessFile(out, "rw");
       // Layout: header string, block count, two longs patched later, grouped bitmap data, group
       // count, group size, pointer table, then the stored-field section.
       index.writeUTF((FileStorage.HEADER));
       index.writeInt(blocks);
       final int wordBlocks = blocks / blockSize;
       final int extra = blocks % blockSize;
       final int n = extra > 0 ? 1 : 0;
       // Number of groups, rounding up; e.g. 600 blocks give 2 full groups plus 88 left over, so
       // 3.
       final int allBlocks = n + wordBlocks;
       long start = index.getFilePointer();
       index.writeLong(0);  // placeholders, rewritten below
       index.writeLong(0);
       BitStream pointers = new BitStream(allBlocks * 64);
       final int buffered[] = new int[blockSize];
       BitStream blockData = new BitStream();
       int off = 0;
       int base = 1;
       // Block numbers run 1 to blocks, so the array needs blocks+1 slots.
       if (bitmaps.length <= blocks) {
           bitmaps = Arrays.copyOf(bitmaps, blocks + 1);
       }

       for (int i = 1; i <= blocks; i++) {

           // A full group is written before the next bitmap is added, and the next group's base
           // becomes this block number.
           if (off == blockSize) {
               writeBlock(index, base, off, buffered, pointers, blockData);
               off = 0;
               base = i;
           }
           buffered[off++] = blockData.bitCount();
           // Blocks never flushed get a bitmap holding 1, the value flushBlock writes for a block
           // with zero active fields.
           if (bitmaps[i] == null) {
               bitmaps[i] = new BitStream();
               bitmaps[i].writeNumber(1);
           }
           blockData.append(bitmaps[i]);
       }

       if (blockData.bitCount() > 0) {
           writeBlock(index, base, off, buffered, pointers, blockData);
       }
       long end = index.getFilePointer();

       index.writeInt(allBlocks);
       index.writeInt(blockSize);
       pointers.writeTo(index);

       long fileSize = index.getFilePointer();
       index.seek(start);
       // The first placeholder gets the offset just after the pointer table, where the
       // stored-field section begins; the second gets the end of the block data.
       index.writeLong(fileSize);
       index.writeLong(end);

       index.seek(fileSize);
       SavedField field[] = new SavedField[metaByKey.size()];
       // Fields are written in SavedField's natural order, so SavedField must be Comparable.
       Arrays.sort(metaByKey.values().toArray(field));
       index.writeInt(field.length);
       start = index.getFilePointer();
       long offsets[] = new long[field.length];
       // A directory of id, type and offset per field is reserved here and filled in once each
       // field's data is written and its offset known.
       for (int i = 0; i < field.length; i++) {
           index.writeInt(0);  // metaId
           index.writeInt(0);  // type
           index.writeLong(0); // offset
       }
       for (int i = 0; i < field.length; i++) {
           offsets[i] = index.getFilePointer();
           field[i].writeBlock(blocks, index);
       }
       index.seek(start);
       for (int i = 0; i < field.length; i++) {
           index.writeInt(field[i].info.id);
           index.writeInt(field[i].info.type);
           index.writeLong(offsets[i]);
       }
       index.getFD().sync();
       index.close();
    }
    public IndexWriter(MetaFile metaFile) {
        this.metaFile = metaFile;
        this.queue = new Queue();
        metaByKey  = new HashMap();
        ranges     = new RangeBuilder[16];
        bitmaps    = new BitStream[1024];
        pending    = null;
        bytesWritten = 0;
    }
    public void setLabel(String label) {
       if (pending != null) {
           pending.setLabel(label);
       }
    }
    public void flushBlock() {
       // Grows by 1024 slots when the block number falls outside the array.
       if (currentBlock >= bitmaps.length) {
           BitStream target[] = new BitStream[bitmaps.length+1024];
           System.arraycopy(bitmaps, 0, target, 0, bitmaps.length);
           bitmaps = target;
       }

       currentBits = new BitStream();
       bitmaps[currentBlock] = currentBits;
       activeCount = 0;
       for (int i = 1; i < ranges.length; i++) {
           RangeBuilder r = ranges[i];
           if (r != null && r.rangeCount >  0) {
               activeCount++;
           }
       }
       // Writes the number of fields with ranges plus one, so an empty block is encoded as 1;
       // bytesWritten sums the values these writes return and the appended buffers' bit counts.
       bytesWritten += currentBits.writeNumber(activeCount+1);
       for (int i = 1; i < ranges.length; i++) {
           RangeBuilder r = ranges[i];
           if (r != null && r.rangeCount > 0) {
               // For each active field: its id, its range count, then the raw range bits; the
               // builder is reset for the next block.
               bytesWritten += currentBits.writeNumber(i);
               bytesWritten += currentBits.writeSizedNumber(r.rangeCount);
               currentBits.append(r.buffer);
               bytesWritten += r.buffer.bitCount();
               r.reset();
           }
       }

       // Drains every queued group so a flushed block leaves no pending work.
       while (! queue.isEmpty()) {
           processQueue();
       }

       ready = true;
       dirty = false;
    }
    public int allocateIndex(FieldInfo fieldDesc) {
       assignMetaId(fieldDesc);
       PendingGroup group;
       if (fieldDesc.id >= ranges.length) {
           RangeBuilder item[] = new RangeBuilder[fieldDesc.id+2];
           System.arraycopy(ranges, 0, item, 0, ranges.length);
           ranges = item;
       }
       if (ranges[fieldDesc.id] == null) {
           ranges[fieldDesc.id] = new RangeBuilder(fieldDesc.id);
       }
       // Flag bit 2 makes the writer ready at once; otherwise it waits for processQueue.
       if ((fieldDesc.flags & 2) == 0) {
           ready = false;
       }
       else ready = true;
       // Flag bit 4 marks a stored field; one SavedField per id is kept across allocations and
       // shared by their groups.
       if ((fieldDesc.flags & 4) != 0) {
           Integer key = new Integer(fieldDesc.id);
           SavedField f  = (SavedField)metaByKey.get(key);
           if (f == null) {
               f = SavedField.createField(fieldDesc);
               metaByKey.put(key, f);
           }
           group = new PendingGroup(this, f);
       }
       else {
           group = new PendingGroup(this, fieldDesc);
       }
       // The new group becomes the addEntry target and joins the end of the queue.
       pending = group;
       queue.enqueue(group);
       return fieldDesc.id;
    }
    protected long totalSize() {
        long result = 0;
        for (Iterator item = metaByKey.values().iterator();
             item.hasNext();) {
           SavedField f = (SavedField)(item.next());
           // Adds stored-field sizes in bits to bytesWritten.
           result +=  f.getSizeInBits();
       }
       result += bytesWritten;
       return result;
    }
}
