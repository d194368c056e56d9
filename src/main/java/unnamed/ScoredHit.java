package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.kt.search.PHLP;

/**
 * One ranked document of a result set: its score, document id and partition.
 */
public class ScoredHit {

	/** the hit comes from a positional evaluation */
	public boolean detailed;

	protected Posting posting;

	public ScoredHit(Posting posting) {
		this.posting = posting;
	}

	/** the partition of the document */
	public ReadContext getIndex() {
		return posting.readContext;
	}

	public int getDocId() {
		return posting.docId;
	}

	public float getScore() {
		return posting.score;
	}

	public String getIndexName() {
		return posting.label;
	}

	/** the saved value of a field, or null */
	public Object getField(String name) {
		return posting.readContext.getStoredField(name, posting.docId);
	}

	/** the saved fields of the document, as entries from field name to value */
	public Iterator getFieldIterator() {
		Map fields = new LinkedHashMap();
		String[] names = posting.readContext.store.metaFile.getNames();
		for (int i = 0; i < names.length; i++) {
			Object value = names[i] == null ? null : getField(names[i]);
			if (value != null)
				fields.put(names[i], value);
		}
		return fields.entrySet().iterator();
	}

	/** the passage highlighter set up for this hit */
	protected PHLP passages;

	public void setupPassages(PHLP ph) {
		passages = ph;
	}

	/** the passages of the document, best first, as Snippets */
	public Iterator getPassageIterator(PHLP ph, int maxNum, int maxLen) {
		return ph.getPassageIterator(this, maxNum, maxLen);
	}

	/** the passages of each field added, as lists of Snippets by field name; null if not set up */
	public Map getPassageMap(boolean defaultIfEmpty, int lookaroundWords, int maxNum,
			int maxFieldChars, boolean completePartialWords) {
		return passages == null ? null : passages.getPassageMap(this, defaultIfEmpty,
				lookaroundWords, maxNum, maxFieldChars, completePartialWords);
	}

	public int countPassages() {
		return passages.countPassages(this);
	}

	public void addPassageField(String key, int lookaroundWords, int marginChars,
			int maxPassages, boolean completePartialWords) {
		passages.addPassageField(this, key, lookaroundWords, marginChars, maxPassages,
				completePartialWords);
	}
}
