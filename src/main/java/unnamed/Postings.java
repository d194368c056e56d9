package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A postings list: per-document entries with skip points, kept in a bit stream. */
public interface Postings {

	/** return the size of the list in bytes */
	int getByteSize();

	/** add the range from start to end of the category to the current document */
	void addEntry(int category, int start, int end);

	public int getDocCount();

	/** return something to act as a cursor on the list */
	Cursor search(ScoreModel model, float[] scoreOut);

	void readFrom(ReadContext rc, DataInput dvi) throws IOException;

	/** return the index via which this data set is stored */
	ReadContext getIndex();

	/** store a pre-built postings list in the current entry */
	public void init(ReadContext rc, BitStream buf);

	/** fuse the two lists into me */
	void mergeFrom(Postings list2, int newOffset, int[] oldToNew);

	/** append the list after my own entries, offsetting its doc ids */
	Postings append(Postings list2, int newOffset);

	/** add the entries of the list into my offset docid space, dropping deleted docs */
	void appendPostings(Postings seed, int adjust, int[] oldToNew);

	/** search restricted to the given docs */
	Cursor searchWithFilter(ScoreModel model, int[] allowDocs, float[] scoreOut);

	void compact();


	void writeTo(DataOutput dvo) throws java.io.IOException;

	int addHit(int docId, int unused1, int unused2, int position, int unused3, int unused4);

	String toString();
}
