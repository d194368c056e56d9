/*
 * Keeps one 32-bit int per document id and stores it in chunks of valuesPerChunk values. The file
 * holds the document count, values per chunk, a long pointing to the chunk table, the chunk data,
 * then the chunk count and each chunk's offset. writeBlock and writeBlocks back-patch that long
 * once the data is written. The file constructor reads only the header and table, readIntValue
 * fetches single values chunk by chunk, and initCache can instead load everything into a 1-based
 * array.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class IntegerField extends SavedField {
	protected int[] values;
	protected int valuesPerChunk;
	protected static String logTag = "ISF";

	/**
	 * Only Integer or QueryElement values produce an iterator; anything else returns null.
	 */
	public Cursor createIterator(ReadContext rc, int op, Object value) {
		if (!(value instanceof Integer) && !(value instanceof QueryElement)) {
			return null;
		} else {
			return new FieldIterator(this, rc, op, value);
		}
	}

	public int getType() {
		return 1;
	}

	/**
	 * Merges several fields into one block. A null field contributes dcs[i] zeros; otherwise its
	 * values are read chunk by chunk and copied, except those whose offsets[j+1] is not positive,
	 * while a null offsets keeps them all. Output is flushed every maxBlockSize values, with a
	 * final partial block after the loop.
	 */
	protected void writeBlocks(ArrayList fields, int[][] offs, int[] dcs,
			int curId, RandomAccessFile file) throws IOException {
		int maxBlockSize = MAX_BUFFER_SIZE / 32;
		file.writeInt(curId);
		file.writeInt(maxBlockSize);
		long startFp = file.getFilePointer();
		file.writeLong(0);
		BitStream bs = null;
		BitStream newBuffer = new BitStream();
		int[] offsets;
		int written = 0;
		long fp;
		ArrayList blockFps = new ArrayList();
		for (int i = 0; i < fields.size(); i++) {
			IntegerField f = (IntegerField) fields.get(i);
			offsets = offs[i];
			if (f == null) {
				for (int j = 0; j < dcs[i]; j++) {
					newBuffer.writeBits(0, 32);
					written++;
					if (written % maxBlockSize == 0) {
						blockFps.add(new Long(file.getFilePointer()));
						newBuffer.writeTo(file);
						newBuffer.clear();
					}
				}
			} else {
				for (int j = 0; j < f.count; j++) {
					if (j % f.valuesPerChunk == 0) {
						synchronized (f.file) {
							f.file.seek(f.filePointers[j / f.valuesPerChunk]);
							bs = new BitStream(f.file);
						}
					}
					if (offsets == null || offsets[j + 1] > 0) {
						newBuffer.writeBits(bs.readBits(32), 32);
						written++;
						if (written % maxBlockSize == 0) {
							blockFps.add(new Long(file.getFilePointer()));
							newBuffer.writeTo(file);
							newBuffer.clear();
						}
					} else {
						bs.skipBits(32);
					}
				}
			}
		}
		if (newBuffer.remaining() > 0) {
			blockFps.add(new Long(file.getFilePointer()));
			newBuffer.writeTo(file);
		}
		fp = file.getFilePointer();
		file.seek(startFp);
		file.writeLong(fp);
		file.seek(fp);
		file.writeInt(blockFps.size());
		for (int i = 0; i < blockFps.size(); i++) {
			file.writeLong(((Long) blockFps.get(i)).longValue());
		}
	}

	/**
	 * Writes a value for each id from 1 to curId: values[k] where offsets[k] equals the id,
	 * otherwise 0. This relies on offsets being ascending. The chunk count is curId over
	 * valuesPerChunk rounded up, so 2500 ids at 1000 per chunk give 3.
	 */
	public void writeBlock(int curId, RandomAccessFile file)
			throws IOException {
		valuesPerChunk = MAX_BUFFER_SIZE / 32;
		file.writeInt(curId);
		file.writeInt(valuesPerChunk);
		long startFp = file.getFilePointer();
		file.writeLong(0);
		blockCount = curId / valuesPerChunk;
		if (curId % valuesPerChunk != 0) {
			blockCount++;
		}
		filePointers = new long[blockCount];
		buffer = new BitStream(curId * 32);
		int offsetIndex = 0;
		int blockCounter = 0;
		for (int i = 0; i < curId; i++) {
			// The i > 0 guard stops an empty buffer from being flushed before the first value.
			if (i > 0 && i % valuesPerChunk == 0) {
				filePointers[blockCounter++] = file.getFilePointer();
				buffer.writeTo(file);
				buffer.clear();
			}
			if (offsetIndex < offsets.length && offsets[offsetIndex] == i + 1) {
				buffer.writeBits(values[offsetIndex++], 32);
			} else {
				buffer.writeBits(0, 32);
			}
		}
		if (buffer.remaining() > 0) {
			filePointers[blockCounter++] = file.getFilePointer();
			buffer.writeTo(file);
		}
		if (blockCounter != blockCount) {
			Logger.error(logTag, 1,
					"Incorrect number of chunks written: " + blockCount + " " +
					blockCounter);
		}
		long fp = file.getFilePointer();
		file.seek(startFp);
		file.writeLong(fp);
		file.seek(fp);
		file.writeInt(blockCounter);
		for (int i = 0; i < blockCounter; i++) {
			file.writeLong(filePointers[i]);
		}
	}

	public Object readString(int idx) throws IOException {
		return new Integer(readIntValue(idx));
	}

	/**
	 * i is pre-incremented, so values[1..count] line up with the 1-based indices readIntValue
	 * takes and values[0] stays unused.
	 */
	protected void initCache() throws IOException {
		if (loaded) {
			return;
		} else {
			BitStream bs = new BitStream(1);
			values = new int[count + 1];
			for (int i = 0, j = 0; i < count;) {
				if (i % valuesPerChunk == 0) {
					synchronized (file) {
						file.seek(filePointers[j++]);
						bs = new BitStream(file);
					}
				}
				values[++i] = bs.readBits(32);
			}
			loaded = true;
		}
	}

	/**
	 * Creates a new <code>IntegerField</code> from <code>in</code>.
	 * @param in the stream to read from
	 * @throws IOException if an error occurs while loading the data
	 */
	public IntegerField(RandomAccessFile in) throws IOException {
		file = in;
		count = file.readInt();
		valuesPerChunk = file.readInt();
		long fp = file.readLong();
		file.seek(fp);
		blockCount = file.readInt();
		filePointers = new long[blockCount];
		for (int i = 0; i < blockCount; i++) {
			filePointers[i] = file.readLong();
		}
		// -1 matches no chunk, so the first uncached read always loads one.
		lastIndex = -1;
		buffer = new BitStream(4);
	}

	/**
	 * Appends a value for the given document id.
	 * @param id the id of the document key
	 * @param value the value to store
	 */
	protected void appendIntValue(int id, int value) {
		// values is resized to offsets.length so the two arrays stay parallel after ensureCapacity
		// grows offsets.
		ensureCapacity(count);
		if (offsets.length != values.length) {
			values = TextUtils.copyIntArray(values, offsets.length);
		}
		offsets[count] = id;
		values[count] = value;
		count++;
	}

	public IntegerField(FieldInfo fi) {
		super(fi);
		values = new int[offsets.length];
	}

	/**
	 * A value that Integer.parseInt rejects is logged and stored as 0 instead.
	 */
	public void addValue(int id, String value) {
		try {
			appendIntValue(id, Integer.parseInt(value));
		} catch(NumberFormatException e) {
			Logger.warn(logTag, 2,
					"Non-integer value for INTEGER SAVED field: " +
					value + " \"" + e + "\", using default value");
			appendIntValue(id, 0);
		}
	}

	/**
	 * Indices are 1-based, and 0, negatives or values past count return 0. An uncached read finds
	 * its chunk and bit offset, so index 2501 at 1000 per chunk gives chunk 2 at bit 16000. The
	 * chunk is reread only when it differs from lastIndex, and this happens under the file lock
	 * because buffer and lastIndex are shared.
	 */
	protected int readIntValue(int index) throws IOException {
		if (buffer == null || index <= 0 || index > count) {
			return 0;
		} else if (loaded) {
			return values[index];
		} else {
			int id = index - 1;
			int chunkId = id / valuesPerChunk;
			int bitPosition = (id % valuesPerChunk) * 32;
			synchronized(file) {
				if (chunkId != lastIndex) {
					file.seek(filePointers[chunkId]);
					buffer.readFrom(file);
				}
				lastIndex = chunkId;
				buffer.seek(bitPosition);
				return buffer.readBits(32);
			}
		}
	}

	public Object readValue(int index) throws IOException {
		return readString(index);
	}
}
