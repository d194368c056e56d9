package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The last stage of an indexing pipeline. It takes the tokenizer's events,
 * collects the postings of each term, the document keys, the field ranges
 * and the saved values in memory, and writes them to the index as a new
 * partition when its memory budget is used up, at each flush and at
 * shutdown.
 */
public class PostingsIndexer extends TokenizerConfig {
	protected static String logTag = "PI";

	/** terms in dictionary order */
	protected static Comparator termOrder = new Comparator() {
		public int compare(Object a, Object b) {
			char[] x = ((BaseHit) a).term.toCharArray();
			char[] y = ((BaseHit) b).term.toCharArray();
			return TextUtils.compareRegionFolded(x, 0, x.length, y, 0, y.length, false);
		}
	};

	protected int dictionaryType;
	protected CacheStore store;
	protected int memoryBudget, memoryUsed;
	protected IndexWriter writer;

	/** term to its BaseHit, which holds its postings */
	protected HashMap terms = new HashMap();

	/** document key to its BaseHit; a key indexed again replaces its document */
	protected HashMap keys = new HashMap();

	/** the documents of this partition replaced by a later one with their key, or null */
	protected BitStream replaced;

	/** the document key, saved as a field of each document */
	protected static FieldInfo keyField = new FieldInfo(Constants.DOCKEY_FIELD, 4, 5);

	/** the current document, the last word position in it */
	protected int docId, position;

	public PostingsIndexer(TokenizerConfig parent, int dictionaryType, CacheStore store,
		int memoryBudget)
	{
		super(parent);
		this.dictionaryType = dictionaryType;
		this.store = store;
		this.memoryBudget = memoryBudget;
		writer = new IndexWriter(store.metaFile);
	}

	public void handle(int kind, int type, int begin, int end, Object payload) {
		if (kind == 1 && type == 8)
			writer.assignMetaId((FieldInfo) payload);
		else if (kind == 3 && type == 1) {
			BaseHit key = new BaseHit();
			key.term = (String) payload;
			key.firstDoc = ++docId;
			key.docCount = 1;
			BaseHit old = (BaseHit) keys.put(key.term, key);
			if (old != null) {
				if (replaced == null)
					replaced = new BitStream();
				replaced.set(old.firstDoc);
			}
			writer.startBlock(docId);
			writer.allocateIndex(keyField);
			writer.setLabel(key.term);
			writer.processQueue();
			position = 0;
		} else if (kind == 3 && type == 33)
			writer.allocateIndex((FieldInfo) payload);
		else if (kind == 4 && type == 33)
			writer.processQueue();
		else if (kind == 5 && type == 0 && writer.ready) {
			TextValue word = (TextValue) payload;
			position++;
			addWord(word.getNormalized());
			if (!word.isUnchanged())
				addWord(word.getOriginal());
		}
		else if (kind == 5 && type == 2)
			writer.setLabel((String) payload);
		else if (kind == 4 && type == 1 && memoryUsed + writer.totalSize() / 8 > memoryBudget
			|| kind == 1 && (type == 7 || type == 4))
			dump();
	}

	/**
	 * Adds a posting of a term at the current word position. A word is posted
	 * under its lower-case form and, when it differs, under its own form too.
	 */
	protected void addWord(String term) {
		BaseHit hit = (BaseHit) terms.get(term);
		if (hit == null) {
			hit = new BaseHit();
			hit.term = term;
			hit.firstDoc = docId;
			hit.postings = EntryFactory.createEntry(store.postingsType);
			terms.put(term, hit);
			memoryUsed += 64 + 2 * term.length();
		}
		hit.postings.addHit(docId, 0, 0, position, 0, 0);
		writer.addEntry(hit, position);
		memoryUsed += 4;
	}

	/** writes the documents indexed so far as a new partition */
	protected void dump() {
		if (docId == 0)
			return;
		try {
			int id = store.newPartitionId();
			writer.writeIndexFile(store.fileFor(id, ".fields"), docId);
			writePartition(store, id, dictionaryType, docId, terms.values(), keys.values());
			if (replaced != null) {
				RandomAccessFile del = new RandomAccessFile(store.fileFor(id, ".del"), "rw");
				replaced.writeTo(del);
				if (store.syncWrites)
					del.getFD().sync();
				del.close();
			}
			store.deleteDocs(new ArrayList(keys.keySet()));
			store.addPartition(id);
		} catch (IOException e) {
			Logger.errorCause(logTag, 1, "Error writing partition", e);
		}
		terms.clear();
		keys.clear();
		replaced = null;
		docId = 0;
		memoryUsed = 0;
		writer = new IndexWriter(store.metaFile);
	}

	/** writes the postings and the dictionaries of partition id, which holds docId documents */
	static void writePartition(CacheStore store, int id, int dictionaryType, int docId,
		Collection terms, Collection keys) throws IOException
	{
		RandomAccessFile post = new RandomAccessFile(store.fileFor(id, ".post"), "rw");
		post.writeInt(docId);
		post.writeInt(dictionaryType);
		post.writeInt(store.postingsType);
		BaseHit[] hits = sorted(terms);
		for (int i = 0; i < hits.length; i++) {
			hits[i].postings.compact();
			hits[i].entryId = post.getFilePointer();
			hits[i].docCount = hits[i].postings.getDocCount();
			hits[i].postings.writeTo(post);
		}
		if (store.syncWrites)
			post.getFD().sync();
		post.close();
		writeDictionary(dictionaryType, hits, store.fileFor(id, ".dict"), docId, store.syncWrites);
		writeDictionary(dictionaryType, sorted(keys), store.fileFor(id, ".keys"), docId, store.syncWrites);
	}

	protected static BaseHit[] sorted(Collection hits) {
		BaseHit[] result = (BaseHit[]) hits.toArray(new BaseHit[hits.size()]);
		Arrays.sort(result, termOrder);
		return result;
	}

	protected static void writeDictionary(int dictionaryType, BaseHit[] hits, java.io.File file,
		int docId, boolean sync) throws IOException
	{
		FileDictionary dict = FileDictionary.create(dictionaryType, file, docId);
		for (int i = 0; i < hits.length; i++)
			dict.add(hits[i]);
		dict.save();
		if (sync) {
			RandomAccessFile f = new RandomAccessFile(file, "rw");
			f.getFD().sync();
			f.close();
		}
	}

	/** events are handed to handle() by the pipeline's thread */
	public void process() {
	}
}
