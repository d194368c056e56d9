package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The index manager. An index directory holds the field table (meta), the
 * ids of the active partitions (active), a file touched whenever that list
 * changes (changed), and the files of each partition, named by its id: the
 * term dictionary (.dict), the postings (.post), the document keys (.keys),
 * the field ranges and saved fields (.fields) and the deleted documents
 * (.del).
 */
public class CacheStore {
	public static String LOG_TAG = "CS";

	protected File indexDir;
	protected int postingsType;
	protected MetaFile metaFile;
	protected File activeFile;
	protected int lastId;
	protected int mergeCount;
	protected boolean dirty;
	protected CacheCleaner cleaner;
	protected boolean asyncMerges;
	protected int mergeRate, maxMergeSize;
	protected boolean syncWrites, loadFields;

	int bufferSize = 8192;
	Thread mergeOwner;
	long cleanInterval = 1000;
	File changeMarker;
	LockFile mergeLock, activeLock;

	/** the document key maps handed out */
	Collection listeners = new ArrayList();

	/** ids of the partitions merged away */
	Collection freeIds = new ArrayList();

	/** the active partitions */
	List activeList = new ArrayList();

	/** the partitions that queries read; blocked ones are on their way out */
	List readers = new ArrayList();

	/** a TimedSource for each reader to close */
	Collection expiring = new ArrayList();

	ReentrantLock readLock = new ReentrantLock();

	/**
	 * Opens the index in a directory, creating the directory if asked to, and
	 * starts its cleaner.
	 */
	public static CacheStore open(String dir, int postingsType, boolean create, String lockDir)
		throws IOException
	{
		CacheStore store = new CacheStore();
		store.indexDir = new File(dir);
		if (!store.indexDir.isDirectory() && !(create && store.indexDir.mkdirs()))
			throw new IOException("No index directory: " + dir);
		File locks = lockDir == null ? null : new File(lockDir);
		store.postingsType = postingsType;
		store.metaFile = new MetaFile(locks, new File(store.indexDir, "meta"));
		store.activeFile = new File(store.indexDir, "active");
		store.activeLock = new LockFile(locks, store.activeFile);
		store.mergeLock = new LockFile(locks, new File(store.indexDir, "merge"));
		store.changeMarker = new File(store.indexDir, "changed");
		store.changeMarker.createNewFile();
		try {
			store.metaFile.load();
		} catch (DataException e) {
			throw new IOException(e.message);
		}
		store.activeList.addAll(store.loadLists(false));
		store.readers.addAll(store.activeList);
		store.cleaner = new CacheCleaner(store);
		Thread t = new Thread(store.cleaner, "cleaner-" + dir);
		t.setDaemon(true);
		t.start();
		return store;
	}

	/**
	 * Repairs an index directory after a stop in the middle of a write: drops
	 * the lock files, there and in the lock directory if one is given, and
	 * the files of partitions that are not active.
	 */
	public static void recover(String dir, String lockDir) throws IOException {
		File d = new File(dir);
		List active = readIds(new File(d, "active"));
		String[] names = d.list();
		for (int i = 0; i < names.length; i++) {
			if (names[i].endsWith(".lock") || names[i].matches("\\d+\\..*") && !active.contains(
				new Integer(names[i].substring(0, names[i].indexOf('.')))))
				new File(d, names[i]).delete();
		}
		if (lockDir != null) {
			names = new File(lockDir).list();
			for (int i = 0; i < names.length; i++)
				if (names[i].endsWith(".lock"))
					new File(lockDir, names[i]).delete();
		}
	}

	/** the ids in an active-partitions file */
	protected static List readIds(File f) throws IOException {
		List ids = new ArrayList();
		if (f.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			for (long n = f.length() / 4; n > 0; n--)
				ids.add(new Integer(in.readInt()));
			in.close();
		}
		return ids;
	}

	/** a file of a partition */
	File fileFor(int id, String suffix) {
		return new File(indexDir, id + suffix);
	}

	/** an id no partition in the directory uses */
	synchronized int newPartitionId() {
		String[] names = indexDir.list();
		for (int i = 0; i < names.length; i++)
			if (names[i].matches("\\d+\\..*"))
				lastId = Math.max(lastId, Integer.parseInt(names[i].substring(0, names[i].indexOf('.'))));
		return ++lastId;
	}

	/** makes a written partition active and hands it to the key maps */
	void addPartition(int id) throws IOException {
		ReadContext rc = new ReadContext(id, this, bufferSize);
		try {
			activeLock.acquire();
			synchronized (activeList) {
				activeList.add(rc);
				saveActiveList(activeList);
			}
			activeLock.release();
		} catch (DataException e) {
			throw new IOException(e.message);
		}
		synchronized (listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((DocKeyMap) i.next()).addKeyMap(rc);
		}
		markDirty(true);
		if (asyncMerges && mergeOwner == null && activeList.size() >= Math.max(mergeRate, 2))
			new Thread("merge-" + indexDir) {
				public void run() {
					MergeTask task = createMerge(nextMergeId());
					if (task != null)
						task.execute();
				}
			}.start();
	}

	/** readers for the partitions in the active file, read without the lock that a stopped writer may leave */
	List loadLists(boolean lock) throws IOException {
		List ids = readIds(activeFile);
		List result = new ArrayList();
		for (Iterator i = ids.iterator(); i.hasNext();)
			result.add(new ReadContext(((Integer) i.next()).intValue(), this, bufferSize));
		return result;
	}

	/**
	 * Writes the ids of the partitions in the list, dropping the freed ones;
	 * those that never reached the readers go to the cleaner at once.
	 */
	void saveActiveList(List list) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(activeFile));
		for (Iterator i = list.iterator(); i.hasNext();) {
			ReadContext rc = (ReadContext) i.next();
			if (freeIds.contains(new Integer(rc.id))) {
				i.remove();
				if (!readers.contains(rc))
					synchronized (expiring) {
						expiring.add(new TimedSource(this, rc, System.currentTimeMillis() + cleanInterval));
					}
			} else
				out.writeInt(rc.id);
		}
		out.close();
		changeMarker.setLastModified(System.currentTimeMillis());
		cleaner.lastSeen = changeMarker.lastModified();
	}

	/** notes that the readers no longer match the active list */
	void markDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** brings the readers up to date with the active partitions */
	public void prepare() {
		synchronized (readers) {
			if (!dirty)
				return;
			synchronized (activeList) {
				for (Iterator i = readers.iterator(); i.hasNext();) {
					ReadContext rc = (ReadContext) i.next();
					if (!activeList.contains(rc))
						rc.setBlocked(true);
				}
				for (Iterator i = activeList.iterator(); i.hasNext();) {
					Object rc = i.next();
					if (!readers.contains(rc))
						readers.add(rc);
				}
			}
			dirty = false;
		}
	}

	/** the partitions to search */
	public ReadContext[] getReader() {
		List live = new ArrayList();
		synchronized (readers) {
			for (Iterator i = readers.iterator(); i.hasNext();) {
				ReadContext rc = (ReadContext) i.next();
				if (!rc.blocked)
					live.add(rc);
			}
		}
		return (ReadContext[]) live.toArray(new ReadContext[live.size()]);
	}

	/** moves the blocked readers to the expiring ones */
	void housekeep() {
		synchronized (readers) {
			for (Iterator i = readers.iterator(); i.hasNext();) {
				ReadContext rc = (ReadContext) i.next();
				if (rc.blocked) {
					i.remove();
					synchronized (expiring) {
						expiring.add(new TimedSource(this, rc, System.currentTimeMillis() + cleanInterval));
					}
				}
			}
		}
	}

	/** the number of documents not deleted */
	public int documentCount() {
		int n = 0;
		synchronized (activeList) {
			for (Iterator i = activeList.iterator(); i.hasNext();) {
				ReadContext rc = (ReadContext) i.next();
				for (int d = 1; d <= rc.docCount; d++)
					if (!rc.isDeleted(d))
						n++;
			}
		}
		return n;
	}

	/** marks the document with this key deleted in every partition */
	public void deleteDoc(String key) {
		synchronized (activeList) {
			for (Iterator i = activeList.iterator(); i.hasNext();) {
				ReadContext rc = (ReadContext) i.next();
				BaseHit hit = rc.findHit(key);
				if (hit != null && hit.getDocNumber() > 0) {
					rc.markDeleted(hit.getDocNumber());
					try {
						rc.saveDeleted();
					} catch (IOException e) {
						Logger.errorCause(LOG_TAG, 1, "Error saving deletions of " + rc, e);
					}
				}
			}
		}
	}

	public void deleteDocs(List keys) {
		for (Iterator i = keys.iterator(); i.hasNext();)
			deleteDoc((String) i.next());
	}

	/** a read-only map from document key to the saved value of a field */
	public Map getDocKeys(String field) {
		DocKeyMap map;
		synchronized (activeList) {
			map = new DocKeyMap(activeList, field);
		}
		synchronized (listeners) {
			listeners.add(map);
		}
		return map;
	}

	/**
	 * Writes the partitions, less the documents set in their bitmaps of
	 * deleted documents, as one new partition. Returns its id, -2 when no
	 * document is left, -1 on error.
	 */
	int mergePartitions(List parts, BitStream[] deleted) {
		int docs = 0;
		int[][] maps = new int[parts.size()][];
		for (int p = 0; p < maps.length; p++) {
			ReadContext rc = (ReadContext) parts.get(p);
			maps[p] = rc.offsetsFor(deleted[p]);
			docs += maps[p] == null ? rc.docCount : maps[p][0];
		}
		if (docs == 0)
			return -2;
		int id = newPartitionId();
		HashMap terms = new HashMap();
		List keys = new ArrayList();
		IndexWriter writer = new IndexWriter(metaFile);
		try {
			for (int p = 0, base = 0; p < maps.length; p++) {
				ReadContext rc = (ReadContext) parts.get(p);
				for (Iterator i = rc.terms.terms(); i.hasNext();) {
					String term = (String) i.next();
					BaseHit hit = (BaseHit) terms.get(term);
					if (hit == null) {
						hit = new BaseHit();
						hit.term = term;
						hit.postings = EntryFactory.createEntry(postingsType);
						terms.put(term, hit);
					}
					hit.postings.mergeFrom(rc.postingsFor(rc.findTerm(term)), base + 1, maps[p]);
				}
				for (Iterator i = rc.docKeys(); i.hasNext();) {
					BaseHit key = rc.findHit((String) i.next());
					int d = maps[p] == null ? key.firstDoc : maps[p][key.firstDoc];
					key.firstDoc = base + d;
					if (d > 0)
						keys.add(key);
				}
				for (int d = 1; d <= rc.docCount; d++) {
					int nd = base + (maps[p] == null ? d : maps[p][d]);
					if (nd <= base)
						continue;
					writer.startBlock(nd);
					int[] r = rc.positionsOf(d);
					for (int k = 0; k < r.length; k += 3) {
						if (writer.ranges.length <= r[k + 2])
							writer.ranges = Arrays.copyOf(writer.ranges, r[k + 2] + 1);
						if (writer.ranges[r[k + 2]] == null)
							writer.ranges[r[k + 2]] = new RangeBuilder(r[k + 2]);
						writer.ranges[r[k + 2]].addRange(r[k], r[k + 1]);
					}
					for (Iterator i = rc.saved.entrySet().iterator(); i.hasNext();) {
						Map.Entry e = (Map.Entry) i.next();
						SavedField f = (SavedField) e.getValue();
						SavedField to = (SavedField) writer.metaByKey.get(e.getKey());
						if (to == null) {
							FieldInfo info = new FieldInfo(metaFile.getName(((Integer) e.getKey()).intValue()), 4, f.getType());
							info.id = ((Integer) e.getKey()).intValue();
							info.width = f instanceof ByteField ? ((ByteField) f).maxCount : 0;
							writer.metaByKey.put(e.getKey(), to = SavedField.createField(info));
						}
						if (f instanceof IntegerField)
							((IntegerField) to).appendIntValue(nd, ((IntegerField) f).readIntValue(d));
						else
							to.addValue(nd, (String) f.readString(d));
					}
				}
				base += maps[p] == null ? rc.docCount : maps[p][0];
			}
			writer.writeIndexFile(fileFor(id, ".fields"), docs);
			for (Iterator i = terms.values().iterator(); i.hasNext();)
				if (((BaseHit) i.next()).postings.getDocCount() == 0)
					i.remove();
			PostingsIndexer.writePartition(this, id, ((ReadContext) parts.get(0)).dictionaryType, docs,
				terms.values(), keys);
			return id;
		} catch (IOException e) {
			Logger.errorCause(LOG_TAG, 1, "Error merging " + parts, e);
			return -1;
		}
	}

	public int nextMergeId() {
		return ++mergeCount;
	}

	/** a merge of the smallest partitions, or null when there is nothing to merge */
	public MergeTask createMerge(int id) {
		if (!lockMerge())
			return null;
		List parts = new ArrayList();
		synchronized (activeList) {
			SortEntry[] entries = new SortEntry[activeList.size()];
			for (int i = 0; i < entries.length; i++)
				entries[i] = new SortEntry(this, (ReadContext) activeList.get(i));
			Arrays.sort(entries);
			int size = 0;
			for (int i = 0; i < entries.length && parts.size() < Math.max(mergeRate, 2); i++) {
				size += entries[i].key;
				if (maxMergeSize > 0 && size > maxMergeSize)
					break;
				parts.add(entries[i].source);
			}
		}
		return mergeOf(parts);
	}

	/** merges every active partition into one */
	public void optimize() {
		MergeTask task = null;
		if (lockMerge())
			synchronized (activeList) {
				task = mergeOf(activeList);
			}
		if (task != null)
			task.execute();
	}

	/**
	 * Takes the merge lock, so that the partitions to merge are chosen once
	 * no other merge is running; false if the lock stays taken.
	 */
	protected boolean lockMerge() {
		try {
			mergeLock.acquire();
		} catch (Exception e) {
			Logger.warn(LOG_TAG, 2, "Merge lock taken: " + mergeLock);
			return false;
		}
		mergeOwner = Thread.currentThread();
		return true;
	}

	/** a merge of the partitions, or null, giving the merge lock back, when there are fewer than two */
	protected MergeTask mergeOf(List parts) {
		if (parts.size() >= 2)
			return new MergeTask(this, parts);
		mergeOwner = null;
		try {
			mergeLock.release();
		} catch (DataException e) {
			Logger.warn(LOG_TAG, 2, "Error releasing " + mergeLock);
		}
		return null;
	}

	/** drops every partition */
	public void purge() {
		try {
			activeLock.acquire();
			synchronized (activeList) {
				for (Iterator i = activeList.iterator(); i.hasNext();)
					freeIds.add(new Integer(((ReadContext) i.next()).id));
				saveActiveList(activeList);
			}
			activeLock.release();
		} catch (Exception e) {
			Logger.errorCause(LOG_TAG, 1, "Error purging " + indexDir, e);
		}
		synchronized (listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();)
				((DocKeyMap) i.next()).keyMaps = new ObjectCache[0];
		}
		markDirty(true);
	}

	public void setCaching(boolean caching) {
	}

	public void setSyncWrites(boolean syncWrites) {
		this.syncWrites = syncWrites;
	}

	public void setAsyncMerges(boolean asyncMerges) {
		this.asyncMerges = asyncMerges;
	}

	/** with loadFields, the saved int, float and date fields of each partition are held in memory */
	public void setLoadFields(boolean loadFields) {
		this.loadFields = loadFields;
		if (loadFields)
			synchronized (activeList) {
				for (Iterator i = activeList.iterator(); i.hasNext();) {
					ReadContext rc = (ReadContext) i.next();
					try {
						rc.initCache();
					} catch (IOException e) {
						Logger.errorCause(LOG_TAG, 1, "Error loading the fields of " + rc, e);
					}
				}
			}
	}

	public void setMergeRate(int mergeRate) {
		this.mergeRate = mergeRate;
	}

	public void setMaxMergeSize(int maxMergeSize) {
		this.maxMergeSize = maxMergeSize;
	}

	/** stops the cleaner and closes the readers */
	public void shutdown() throws IOException {
		cleaner.stop();
		synchronized (readers) {
			for (Iterator i = readers.iterator(); i.hasNext();)
				((ReadContext) i.next()).expire();
		}
	}
}
