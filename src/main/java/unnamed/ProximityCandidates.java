package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The candidate documents of one partition for an unordered proximity
 * search, those holding the most query words first.
 */
public class ProximityCandidates implements Comparable {
	protected int count;
	protected int index;
	/** document ids */
	protected int[] docIds;
	/** number of query words in each document */
	protected int[] wordCounts;
	/** summed word scores of each document */
	protected float[] scores;
	/** per word, a cursor for each of its entries */
	protected List[] columnLists;
	protected PostingCursor[] cursors;
	protected ReadContext readContext;
	protected ColumnAccumulator accumulator;
	/** the words that are stopwords */
	protected boolean[] stopwordFlags;
	/** debugging lead */
	protected int debugLead;

	public ProximityCandidates(ReadContext root, ColumnAccumulator column, ColumnAccumulator cached,
			PostingCursor[] cursors, List[] levels) {
		readContext = root;
		accumulator = column;
		this.cursors = cursors;
		columnLists = levels;
		stopwordFlags = new boolean[cursors.length];
		final Map tally = new HashMap();
		for (int n = 0; n < cursors.length; n++) {
			if (cursors[n] == null)
				continue;
			SparseScores s = column.collect(cursors[n]).scores;
			for (int j = 0; j < s.sortLength; j++) {
				float[] t = (float[]) tally.get(new Integer(s.keys[j]));
				if (t == null)
					tally.put(new Integer(s.keys[j]), t = new float[2]);
				t[0]++;
				t[1] += s.weights[j];
			}
			for (cursors[n].rewind(); cursors[n].hasNext(); ) {
				Cursor c = cursors[n].openCursor(true);
				c.reset();
				levels[n].add(c);
			}
		}
		if (cached != null) {
			Map kept = new HashMap();
			for (int j = 0; j < cached.scores.sortLength; j++) {
				Integer doc = new Integer(cached.scores.keys[j]);
				if (tally.containsKey(doc))
					kept.put(doc, tally.get(doc));
			}
			tally.clear();
			tally.putAll(kept);
		}
		Integer[] docs = (Integer[]) tally.keySet().toArray(new Integer[0]);
		Arrays.sort(docs, new Comparator() {
			public int compare(Object a, Object b) {
				int c = (int) (((float[]) tally.get(b))[0] - ((float[]) tally.get(a))[0]);
				return c != 0 ? c : ((Integer) a).intValue() - ((Integer) b).intValue();
			}
		});
		count = docs.length;
		docIds = new int[count];
		wordCounts = new int[count];
		scores = new float[count];
		for (int j = 0; j < count; j++) {
			float[] t = (float[]) tally.get(docs[j]);
			docIds[j] = docs[j].intValue();
			wordCounts[j] = (int) t[0];
			scores[j] = t[1];
		}
	}

	/** flag the words found in the stopword map */
	public void setStopwords(Map stopwords) {
		for (int n = 0; n < cursors.length; n++)
			stopwordFlags[n] = stopwords != null && cursors[n] != null && stopwords.containsKey(cursors[n].getName());
	}

	/** move to the next document */
	public boolean hasMore() {
		return ++index < count;
	}

	/** the candidate whose current document holds more words comes first */
	public int compareTo(Object o) {
		ProximityCandidates other = (ProximityCandidates) o;
		return other.wordCounts[other.index] - wordCounts[index];
	}
}
