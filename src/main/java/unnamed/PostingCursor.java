package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The dictionary entries (ScoredResult) found for one query word in the
 * partitions, walked with rewind() and hasNext(). Its value is the word's
 * position in the query.
 */
public class PostingCursor implements IntValueHolder, Comparator, Comparable, Cloneable {
	protected String name;
	protected List entries = new ArrayList();
	protected int current = -1;
	protected int index;
	protected boolean required;
	protected Averager stats;

	public PostingCursor(String name, int index, Averager stats) {
		this.name = name;
		this.index = index;
		this.stats = stats;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return index;
	}

	public void setValue(int value) {
		index = value;
	}

	public int compare(Object o1, Object o2) {
		return ((IntValueHolder) o1).getValue() - ((IntValueHolder) o2).getValue();
	}

	/** the word with the fewer documents first */
	public int compareTo(Object o) {
		return count() - ((PostingCursor) o).count();
	}

	protected int count() {
		int n = 0;
		for (int i = 0; i < entries.size(); i++)
			n += ((ScoredResult) entries.get(i)).getCount();
		return n;
	}

	public Object clone() {
		try {
			PostingCursor c = (PostingCursor) super.clone();
			c.entries = new ArrayList(entries);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/** drop the entries */
	public void init() {
		entries = new ArrayList();
		current = -1;
	}

	public void rewind() {
		current = -1;
	}

	/** rewind once the entries are added */
	public void clear() {
		rewind();
	}

	/** move to the next entry */
	public boolean hasNext() {
		return ++current < entries.size();
	}

	public ReadContext getReadContext() {
		return currentScored().getOwner();
	}

	public Object currentEntry() {
		return entries.get(current);
	}

	public ScoredResult currentScored() {
		return (ScoredResult) entries.get(current);
	}

	public void addScored(ScoredResult entry) {
		entries.add(entry);
	}

	public Object getEntry(int i) {
		return entries.get(i);
	}

	public int size() {
		return entries.size();
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/** the documents of the current entry, the cached cursor if reuse is true */
	public Cursor openCursor(boolean reuse) {
		return reuse ? currentScored().resolve(new TfIdfScoreModel(), stats) : currentScored().compute(new TfIdfScoreModel(), stats);
	}
}
