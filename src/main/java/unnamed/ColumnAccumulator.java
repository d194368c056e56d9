package unnamed;

import java.util.List;

/**
 * The scored documents of one index partition inside an AccumulatorSet,
 * kept in a SparseScores sorted by document id.
 */
public class ColumnAccumulator implements Cloneable {

	/** the partition of the documents */
	protected ReadContext readContext;

	/** document ids (-1 for removed rows) and their scores */
	protected SparseScores scores;

	/** label given to the hits */
	protected String label;

	/** the column holds the documents a negative subquery rejects */
	protected boolean negated;

	/** only the top score of each document is ranked */
	protected boolean scoreOnly;

	/** labels of the columns */
	protected List labels;

	/** document frequency of the column */
	protected float docFreq;

	/** the cursors of the key filters filterCursors() made: the first keep of them must match */
	protected int keep;

	public ColumnAccumulator(ReadContext readContext) {
		this.readContext = readContext;
		scores = new SparseScores(this, 0);
	}

	public Object clone() {
		try {
			ColumnAccumulator c = (ColumnAccumulator) super.clone();
			c.scores = (SparseScores) scores.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	protected SparseScores newScores(int capacity) {
		return new SparseScores(this, capacity);
	}

	protected void addScore(int row, int doc, float score) {
		scores.setIfGreater(row, doc, score);
	}

	/** the normaliser of a document's score: the document frequency of the column */
	protected float docCount(int doc) {
		return scores.count;
	}

	/** push the best postings of the column that pass the key filters into the heap, keeping n */
	protected void pushTop(ComparableHeap heap, List keys, List keyFilter, int n, boolean topScore,
			boolean reversed, String[] fieldNames, boolean[] ascending) {
		Cursor[] cursors = filterCursors(keys, keyFilter);
		for (int j = 0; j < scores.sortLength; j++) {
			int doc = scores.keys[j];
			if (doc == -1 || !passesFilters(cursors, doc))
				continue;
			Posting posting = new Posting(this, doc, scores.weights[j]);
			posting.reversed = reversed;
			if (!topScore)
				posting.loadSortValues(ascending, fieldNames);
			if (heap.size() < n)
				heap.add(posting);
			else if (((Posting) heap.peek()).compareTo(posting) < 0) {
				heap.pop();
				heap.add(posting);
			}
		}
	}

	/** cursors over the documents passing the field filters of keys, then over those of keyFilter */
	protected Cursor[] filterCursors(List keys, List keyFilter) {
		int n = keys == null ? 0 : keys.size();
		Cursor[] cursors = new Cursor[n + (keyFilter == null ? 0 : keyFilter.size())];
		for (int j = 0; j < cursors.length; j++) {
			QueryElement filter = (QueryElement) (j < n ? keys.get(j) : keyFilter.get(j - n));
			cursors[j] = readContext.find(filter.getFieldNames()[0], filter.getFieldId(), filter.args[2]);
		}
		keep = n;
		return cursors;
	}

	/** whether a document (taken in ascending order) is in every keep cursor and in no other */
	protected boolean passesFilters(Cursor[] cursors, int doc) {
		for (int j = 0; j < cursors.length; j++) {
			boolean in = cursors[j] != null && cursors[j].skipTo(doc) && cursors[j].getDocId() == doc;
			if (in != j < keep)
				return false;
		}
		return true;
	}

	/** set the column to the postings of the cursor, or to those it shares with them */
	protected void setPostings(PostingCursor cursor, int mode, boolean negative) {
		if (scores.sortLength == 0)
			addPostings(cursor, mode, negative);
		else
			mergeFrom(collect(cursor), mode);
	}

	/** add the postings of the cursor to the column */
	protected void addPostings(PostingCursor cursor, int mode, boolean negative) {
		unionWith(collect(cursor), mode);
	}

	/** the documents of the cursor's entries in this partition, scores summed */
	protected ColumnAccumulator collect(PostingCursor cursor) {
		ColumnAccumulator c = new ColumnAccumulator(readContext);
		int n = 0;
		cursor.rewind();
		while (cursor.hasNext()) {
			Cursor docs = cursor.openCursor(true);
			if (docs == null)
				continue;
			docs.reset();
			while (docs.next()) {
				if (n == c.scores.keys.length)
					c.scores.grow(2 * n + 16);
				c.scores.keys[n] = docs.getDocId();
				c.scores.weights[n++] = docs.getScore();
			}
		}
		SparseScores s = c.scores;
		TextUtils.sortIntsWithFloats(s.keys, s.weights, 0, n);
		int out = 0;
		for (int j = 0; j < n; j++) {
			if (out > 0 && s.keys[out - 1] == s.keys[j])
				s.weights[out - 1] += s.weights[j];
			else {
				s.keys[out] = s.keys[j];
				s.weights[out++] = s.weights[j];
			}
		}
		s.sortLength = s.count = out;
		c.docFreq = out;
		return c;
	}

	/**
	 * keep the documents of both columns, scores summed; where one column is
	 * negative, keep the documents of the other that it does not hold
	 */
	protected void mergeFrom(ColumnAccumulator other, int mode) {
		combine(other, negated ? 2 : other.negated ? 1 : 4);
	}

	/** the documents of either column, scores summed */
	protected void unionWith(ColumnAccumulator other, int mode) {
		combine(other, 7);
	}

	/**
	 * merge with the rows of another column: which is the sum of 1 to keep the
	 * documents found only here, 2 for those found only there, 4 for those of both
	 */
	protected void combine(ColumnAccumulator other, int which) {
		SparseScores a = scores, b = other.scores;
		SparseScores c = newScores(a.count + b.count);
		int i = 0, j = 0, out = 0;
		while (i < a.sortLength || j < b.sortLength) {
			int x = i < a.sortLength ? a.keys[i] : Integer.MAX_VALUE;
			int y = j < b.sortLength ? b.keys[j] : Integer.MAX_VALUE;
			if (x == -1 || y == -1) {
				i += x == -1 ? 1 : 0;
				j += y == -1 ? 1 : 0;
				continue;
			}
			int side = x < y ? 1 : x > y ? 2 : 4;
			if ((which & side) != 0) {
				c.keys[out] = Math.min(x, y);
				c.weights[out++] = (x <= y ? a.weights[i] : 0) + (y <= x ? b.weights[j] : 0);
			}
			i += x <= y ? 1 : 0;
			j += y <= x ? 1 : 0;
		}
		c.sortLength = c.count = out;
		scores = c;
		docFreq = Math.max(docFreq, other.docFreq);
	}

	public String toString() {
		return label + ": " + scores;
	}
}
