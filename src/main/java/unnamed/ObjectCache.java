package unnamed;

/**
 * Looks up stored values by external doc id; fetched documents are marked
 * so that they are returned only once.
 */
public class ObjectCache {
	protected int fetchedCount;
	protected ReadContext index;
	protected String name;
	protected BitStream fetched;

	/** return the value for this doc id without marking it */
	public Object lookup(String docNumber) {
		int num = resolveId(docNumber);
		if (num > 0)
			return index.getStoredField(name, num);
		return null;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/** number available: neither fetched nor deleted */
	public int size() {
		int n = 0;
		for (int d = 1; d <= index.getDocCount(); d++)
			if (!fetched.isSet(d) && !index.isDeleted(d))
				n++;
		return n;
	}


	/** return the value for this doc id and mark it as fetched */
	public synchronized Object fetch(String docNumber) {
		int num = resolveId(docNumber);
		if (num > 0) {
			fetched.set(num);
			fetchedCount++;
			return index.getStoredField(name, num);
		}
		return null;
	}

	protected boolean hasKey(String key) {
		return resolveId(key) > 0;
	}

	protected boolean containsValue(Object value) {
		Cursor c = index.find(name, 32, value);
		return c != null && c.next();
	}

	/** construct around a particular index */
	public ObjectCache(ReadContext index, String name) {
		this.index = index;
		this.name = name;
		fetched = new BitStream();
	}

	/** return the doc number from the external doc id, or -1 */
	protected int resolveId(String key) {
		BaseHit hit = index.findHit(key);
		if (hit == null)
			return -1;
		int num = hit.getDocNumber();
		if (num == 0)
			return -1;
		if (fetched.isSet(num))
			return -1;
		if (index.isDeleted(num))
			return -1;
		return num;
	}
}
