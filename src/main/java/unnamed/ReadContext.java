package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One index partition opened for reading: its term and document-key
 * dictionaries, its postings, its saved fields and field ranges, and its
 * deleted-documents bitmap. Documents are numbered 1..docCount.
 */
public class ReadContext implements Comparable {
	protected static String logTag = "RC";

	/** partition id */
	public int id;

	/** number of documents, deleted ones included */
	public int docCount;

	/** created once the partition is no longer used */
	public File removedMarker;

	protected CacheStore store;
	protected int dictionaryType, postingsType;
	protected FileDictionary terms, keys;
	protected RandomAccessFile postings, fields;

	/** field id to saved field */
	protected HashMap saved = new HashMap();

	/** block start offsets of the field range table, its size */
	protected BitStream blockStarts;
	protected int blockSize;

	/** deleted documents, or null */
	protected BitStream deleted;
	protected boolean blocked;

	public ReadContext(int id, CacheStore store, int bufferSize) throws IOException {
		this.id = id;
		this.store = store;
		removedMarker = store.fileFor(id, ".removed");
		postings = new RandomAccessFile(store.fileFor(id, ".post"), "r");
		docCount = postings.readInt();
		dictionaryType = postings.readInt();
		postingsType = postings.readInt();
		terms = FileDictionary.load(dictionaryType, this, store.fileFor(id, ".dict"));
		keys = FileDictionary.load(dictionaryType, this, store.fileFor(id, ".keys"));
		File del = store.fileFor(id, ".del");
		if (del.exists()) {
			RandomAccessFile in = new RandomAccessFile(del, "r");
			deleted = new BitStream(in);
			in.close();
		}
		fields = new RandomAccessFile(store.fileFor(id, ".fields"), "r");
		fields.readUTF();
		fields.readInt();
		long table = fields.readLong();
		fields.seek(fields.readLong());
		fields.readInt();
		blockSize = fields.readInt();
		blockStarts = new BitStream(fields);
		fields.seek(table);
		int n = fields.readInt();
		long[] offsets = new long[n];
		int[] ids = new int[n], types = new int[n];
		for (int i = 0; i < n; i++) {
			ids[i] = fields.readInt();
			types[i] = fields.readInt();
			offsets[i] = fields.readLong();
		}
		for (int i = 0; i < n; i++) {
			fields.seek(offsets[i]);
			saved.put(new Integer(ids[i]), SavedField.createField(types[i], fields));
		}
		if (store.loadFields)
			initCache();
	}

	/** loads the saved int, float and date fields into memory */
	void initCache() throws IOException {
		for (Iterator i = saved.values().iterator(); i.hasNext();) {
			Object f = i.next();
			if (f instanceof IntegerField)
				((IntegerField) f).initCache();
		}
	}

	/** partitions sort by id, that is in the order they were written */
	public int compareTo(Object o) {
		return id - ((ReadContext) o).id;
	}

	public int getDocCount() {
		return docCount;
	}

	public int getSortKey() {
		return docCount;
	}

	public String toString() {
		return "partition " + id;
	}

	/** the term dictionary entry of a document key, or null */
	public BaseHit findHit(String docKey) {
		return keys.getEntry(docKey);
	}

	/** the document keys, as Strings */
	public Iterator docKeys() {
		return keys.terms();
	}

	/** the term dictionary entry of a term, or null */
	public BaseHit findTerm(String term) {
		return terms.getEntry(term);
	}

	/** the postings of a term dictionary entry, or null */
	public Postings postingsFor(BaseHit hit) {
		synchronized (postings) {
			try {
				postings.seek(hit.entryId);
				return EntryFactory.readEntry(this, postingsType, postings);
			} catch (IOException e) {
				Logger.errorCause(logTag, 1, "Error reading postings of " + hit.term, e);
				return null;
			}
		}
	}

	/** the saved value of a field for a document, or null */
	public Object getStoredField(String field, int doc) {
		SavedField f = (SavedField) saved.get(new Integer(store.metaFile.getId(field)));
		if (f == null || doc < 1 || doc > docCount)
			return null;
		try {
			return f.readValue(doc);
		} catch (IOException e) {
			Logger.errorCause(logTag, 1, "Error reading field " + field, e);
			return null;
		}
	}

	/** a cursor over the documents whose saved field compares to value by op, or null */
	public Cursor find(String field, int op, Object value) {
		SavedField f = (SavedField) saved.get(new Integer(store.metaFile.getId(field)));
		return f == null ? null : f.createIterator(this, op, value);
	}

	/**
	 * The field ranges of a document, as triples (first position, last
	 * position, field id), or null.
	 */
	public int[] positionsOf(int doc) {
		if (doc < 1 || doc > docCount)
			return null;
		synchronized (fields) {
			try {
				blockStarts.seek(((doc - 1) / blockSize) * 64);
				fields.seek(blockStarts.readLongBits(64));
				BitStream block = new BitStream(fields);
				int base = block.readBits(32);
				block.seek(64 + (doc - base) * 32);
				block.seek(block.readBits(32));
				int n = block.readNumber() - 1, count = 0;
				int[] result = new int[0];
				for (int i = 0; i < n; i++) {
					int field = block.readNumber();
					int ranges = block.readSizedNumber();
					result = TextUtils.copyIntArray(result, result.length + 3 * ranges);
					for (int j = 0; j < ranges; j++) {
						int first = block.readCount() - 1;
						result[count++] = first;
						result[count++] = first + block.readCount() - 1;
						result[count++] = field;
					}
				}
				return result;
			} catch (IOException e) {
				Logger.errorCause(logTag, 1, "Error reading ranges of " + doc, e);
				return null;
			}
		}
	}

	/** the field ranges of a document: per field id, the count then the first and last positions */
	public PositionIndex getPositionIndex(int doc) {
		int[] ranges = positionsOf(doc);
		if (ranges == null)
			return null;
		int[][] row = new int[store.metaFile.size() + 1][];
		for (int i = 0; i < row.length; i++)
			row[i] = new int[1];
		for (int i = 0; i < ranges.length; i += 3) {
			int[] r = TextUtils.copyIntArray(row[ranges[i + 2]], row[ranges[i + 2]].length + 2);
			r[0]++;
			r[r.length - 2] = ranges[i];
			r[r.length - 1] = ranges[i + 1];
			row[ranges[i + 2]] = r;
		}
		return new PositionIndex(doc, new int[][][] { row });
	}

	/** a zeroed count per field id */
	public int[] createCounts(int[] reuse) {
		int n = store.metaFile.size() + 1;
		if (reuse == null || reuse.length < n)
			return new int[n];
		java.util.Arrays.fill(reuse, 0);
		return reuse;
	}

	/** the weight of each field id: the boost of the named fields, 1 for the others */
	public float[] loadWeights(String[] names, float[] boosts) {
		float[] weights = new float[store.metaFile.size() + 1];
		java.util.Arrays.fill(weights, 1);
		for (int i = 0; i < names.length; i++)
			weights[store.metaFile.getId(names[i])] = boosts[i];
		return weights;
	}

	public boolean isDeleted(int doc) {
		return deleted != null && deleted.isSet(doc);
	}

	/** the deleted-documents bitmap, or null when none is deleted */
	public BitStream getDeletedFilter() {
		return deleted;
	}

	/** a copy of the deleted-documents bitmap, or null */
	public BitStream copyDeleted() {
		return deleted == null ? null : BitStream.copyOf(deleted);
	}

	/**
	 * Old to new document numbers once the documents in the bitmap are
	 * dropped; deleted documents map to -1 and [0] holds the count kept.
	 * Null for a null bitmap.
	 */
	public int[] offsetsFor(BitStream bits) {
		if (bits == null)
			return null;
		int[] map = new int[docCount + 1];
		for (int i = 1; i <= docCount; i++)
			map[i] = bits.isSet(i) ? -1 : ++map[0];
		return map;
	}

	/** marks a document deleted */
	public synchronized void markDeleted(int doc) {
		if (deleted == null)
			deleted = new BitStream();
		deleted.set(doc);
	}

	/** saves the deleted-documents bitmap */
	public synchronized void saveDeleted() throws IOException {
		if (deleted == null)
			return;
		RandomAccessFile out = new RandomAccessFile(store.fileFor(id, ".del"), "rw");
		out.setLength(0);
		deleted.writeTo(out);
		if (store.syncWrites)
			out.getFD().sync();
		out.close();
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/** closes the files of the partition */
	public void expire() {
		try {
			postings.close();
			fields.close();
		} catch (IOException e) {
			Logger.warn(logTag, 2, "Error closing " + this);
		}
	}
}
