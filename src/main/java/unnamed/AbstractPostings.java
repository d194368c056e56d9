package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class AbstractPostings implements Postings {
	protected int position = 0;
	protected int docCount = 0;
	protected int lastDocId;

	protected int size = 0;

	protected int state = 0;

	protected BitStream buffer;

	protected BitStream positionBuffer;

	protected int reserved;

	protected int skipCount;

	/** offset of the postings with respect to the start of the entry */
	protected int skipBase;

	protected int skipDocIds[];

	protected int[] skipOffsets;

	protected ReadContext index;

	protected static Logger logger = Logger.getInstance();

	protected static String errorTag = "BDE";

	public void readFrom(ReadContext index, DataInput dvi) throws java.io.IOException {
		this.index = index;
		readEntry(dvi);
	}

	public int getByteSize() {
		return buffer.byteSize();
	}

	public AbstractPostings() {
		lastDocId = 0;
		skipDocIds = new int[2];
		skipOffsets = new int[2];
		skipCount = 0;

		buffer = new BitStream(256);
		positionBuffer = new BitStream(64);
		reserved = 0;
	}

	public ReadContext getIndex() {
		return index;
	}


	protected void addSkip(int docId, int offset) {
		// grow the skip arrays when full
		if (skipCount + 2 > skipOffsets.length) {
			skipOffsets = TextUtils.copyIntArray(skipOffsets, 2 * skipOffsets.length);
			skipDocIds = TextUtils.copyIntArray(skipDocIds, 2 * skipDocIds.length);

		}
		skipDocIds[++skipCount] = docId;
		skipOffsets[skipCount] = offset;
	}



	public void readHeader(BitStream dvi) {

		// read the doc count
		docCount = dvi.readVarInt();
		lastDocId = dvi.readVarInt();
		skipCount = dvi.readCount() - 1;
		if (skipCount > 0) {
			skipDocIds = new int[skipCount + 1];
			skipOffsets = new int[skipCount + 1];

			// always have a 0 entry for each in the skip data
			int skipDoc = 0;
			int skipOffset = 0;
			// skip the first guy since it is already in place at 0
			for (int i = 1; i <= skipCount; i++) {
				skipDoc += dvi.readVarInt();
				skipOffset += dvi.readVarInt();
				skipDocIds[i] = skipDoc;
				skipOffsets[i] = skipOffset;
			}
			skipBase = dvi.getPosition();
			for (int i = 0; i <= skipCount; i++)
				skipOffsets[i] += skipBase;
		} else {
			skipBase = dvi.getPosition();
		}
	}

	public void appendPostings(Postings seed1, int adjust, int oldToNew[]) {

		AbstractPostings seed = (AbstractPostings) seed1;

		int docNum = 0;
		int newDoc;
		// reconstruct postings and add to myself
		for (int i = 0; i < seed.docCount; i++) {
			docNum += seed.buffer.readVarInt();
			if (oldToNew != null) {
				newDoc = oldToNew[docNum];

				if (newDoc < 0)	{
					// delete the postings, skip posititions
					seed.buffer.readCount();
					seed.buffer.skip(seed.buffer.readVarInt());
					continue;
				}
			} else
				newDoc = docNum;
			newDoc += adjust - 1;
			// store a skip every 10 items
			if (docCount > 0) {
				if ((docCount % 10) == 0)
					addSkip(newDoc, buffer.length());
			}
			docCount++;

			buffer.writeVarInt(newDoc - lastDocId);
			buffer.writeCount(seed.buffer.readCount()); // the lazy way
			int count = seed.buffer.readVarInt();
			buffer.writeVarInt(count);
			buffer.copyBits(seed.buffer, count);

			lastDocId = newDoc;

		}

	}

	/** cook myself up in terms of given someone else's */
	public Postings append(Postings seed1, int adjust) {

		AbstractPostings seed = (AbstractPostings) seed1;

		// add the current buffer to myself
		int offset = buffer.length();

		// rebase our own skip points
		int delta;
		int firstSeedPointer = seed.buffer.getPosition();
		int firstSeedDocId = seed.buffer.readVarInt();
		delta = seed.buffer.getPosition() - firstSeedPointer;
		firstSeedDocId += adjust - 1;
		delta = buffer.writeVarInt(firstSeedDocId - lastDocId) - delta;

		// append its buffer
		buffer.append(seed.buffer);

		lastDocId = seed.lastDocId + adjust - 1;

		// add any doc point of ours
		if (docCount > 0) {
			addSkip(firstSeedDocId, offset);
		}
		docCount += seed.docCount;

		// offset the skips and merge them
		if (seed.skipCount > 0) {
			skipOffsets = TextUtils.copyIntArray(skipOffsets, skipOffsets.length + seed.skipCount + 1);
			skipDocIds = TextUtils.copyIntArray(skipDocIds, skipDocIds.length + seed.skipCount + 1);
			// skip Current guy
			for (int i = 1; i <= seed.skipCount; i++) {
				skipDocIds[++skipCount] = seed.skipDocIds[i] + adjust - 1;
				skipOffsets[skipCount] = seed.skipOffsets[i] - seed.skipBase + offset + delta;
			}
		}
		return this;
	}

	/** merge the postings of the given posting list into myself */
	public abstract void mergeFrom(Postings seed, int adjust, int oldToNew[]);

	public void init(ReadContext index, BitStream pdvi) {
		this.index = index;
		buffer = pdvi;

		readHeader(buffer);

	}

	/** add on phrase semantics */
	public abstract Cursor searchWithFilter(ScoreModel m, int docFilter[], float scorep[]);

	/** add a hit: the term is at the position in the document */
	public abstract int addHit(int docId, int unused1, int unused2, int position, int unused3, int unused4);

	/** write the current entry into the output stream */
	public void writeTo(DataOutput dvo) throws java.io.IOException {
		try {
			buffer.writeTo(dvo);
		} catch (IOException iex) {
			Logger.error(errorTag, 1,
			"Cannot write postings file entry");
			throw iex;
		}

	}

	public int getDocCount() {
		return docCount;
	}

	public abstract void addEntry(int category, int start, int end);

	public abstract Cursor search(ScoreModel scoreModel, float scorep[]);

	public void compact() {
		// copy from buffer to a smaller buffer
		BitStream tmp = new BitStream(buffer.length());

		tmp.writeVarInt(docCount);
		tmp.writeVarInt(lastDocId);

		// store skip array
		tmp.writeCount(skipCount + 1);
		int lastDoc = 0;
		int lastOffset = skipBase;
		for (int i = 1; i <= skipCount; i++) {
			tmp.writeVarInt(skipDocIds[i] - lastDoc);
			tmp.writeVarInt(skipOffsets[i] - lastOffset);

			lastDoc = skipDocIds[i];
			lastOffset = skipOffsets[i];

		}
		tmp.append(buffer);
		buffer = tmp;





	}

	public void readEntry(DataInput dvi) throws java.io.IOException {

		try {
			buffer.readFrom(dvi);
			// set up skips according to the same algorithm done for
			// writes
			readHeader(buffer);
		} catch (IOException iex) {
			Logger.error(errorTag, 1,
			"Cannot read postings file entry:\n "+ iex);
			throw iex;
		}
	}
}
