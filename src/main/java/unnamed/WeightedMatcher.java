package unnamed;

/**
 *  reads the hits for a search term in a document.
 **/

public class WeightedMatcher extends ScoredCursor {

	protected int weight; 		// weight of the current document
	protected int[] active; 	// nonzero entries mark the active categories
	boolean cached;				// true when the positions of the current document are loaded

	/** source of the hits **/

	private final AWordEntry source;

	/**
	 * advances a reader on the same document or to the next document.
	 * 
	 * @param  docid		if positive, the number of the document to 
	 * 						go to, otherwise, go to the next document
	 * @param  testWeight	flag to test the weight of the document to 
	 *                      determine if it should be skipped.
	 * @return				true if a valid docid was found, otherwise false
	 *                      indicating the end of search has been reached
	 */

	protected boolean advance(int docid, boolean testWeight) {

		// check to see if the search reached the supposed end already

		if (exhausted) {
			return false;
		}

		// examine documents and select ones that pass any tests applied

		while (!exhausted) {
			// go to the next docId.  If a positive value was passed
			// then jump to that document instead.

			reader.setReadPos(offset);
			docId = docId + reader.readVarint();

			if (docid > 0) {
				docId = docid;
				docid = -1;
			}

			if (docId == source.lastDocId) {
				exhausted = true;
			}

			// after new docID, load the document info 

			frequency = reader.readVarint();
			offset = reader.readVarint() + reader.getReadPos();
			cached = false;
			countsLoaded = false;

			// if this document is skipped, go to the next one. Note
			// that skipping the document must occur before loading
			// the mark because the positions won't be read.

			if (skipSet != null && skipSet.contains(docId)) {
				continue;
			}

			// because positions aren't interpreted until the document
			// is actually accessed, capture the mark once the document
			// is known actually valid.

			mark = reader.getReadPos();

			// if no weight test is applied, successfully return

			if (!testWeight) {
				return true;
			}

			// when the weight test passes, successfully return.  Otherwise
			// continue with the next record.

			if (computeWeight() > 0) {
				return true; // doc has a nonzero weight
			}
		}
		return false;
	}

	/**
	 *  Skips ahead in the search to the target document-id or the next larger
	 *  document-id. Note that skipTo does NOT put the data in the cache
	 *  used by getScore(), getPositions() or the countxxx methods.
	 *
	 *  @param   docid  the number of the document to skip to
	 *  @return  true if a valid document was found, otherwise false
	 */

	public boolean skipTo(int docid) {

		if (super.skipTo(docid)) {
			return (computeWeight() > 0);
		}

		return false;
	}

	/**
	 *  reads in the location of the matching text in the  document. Note that
	 *  the positions are all returned in one integer array. The first value in
	 *  the array indicates the number of positions matching the term. Each
	 *  value after that is an offset to the start of a match.
	 *
	 *  @return  integer array of positions.
	 */

	public int[] getPositions() {
		int readerPosition, resultIndex;
		int[] cats;

		// can we use the cache

		if (cached)
			return positions;

		// if there are no category lists, then no position can match.

		getCategoryLists();
		if (categoryLists == null) {
			positions[0] = 0;
			return positions;
		}

		// make sure the position array is large enough

		if (frequency + 1 >= positions.length)
			positions = new int[(frequency + 1) * 2]; // 2 x more positions
		// than hits

		// read each position and keep it when it lies within a range
		// of an active category.

		resultIndex = 0;
		readerPosition = 0;

		for (int i = 0; i < frequency; i++) {
			readerPosition += reader.readVarint(); // next position

			for (int c = 1; c < categoryLists.length; c++)
				if (active[c] != 0) // only try active rules
				{
					cats = categoryLists[c];
					int ac = cats[0] * 2;
					// if any range entry passes the position test,
					// then tag the entry in the position array, once for
					// all the categories that hold it
					for (int ix = 1; ix <= ac; ix += 2)
						if (readerPosition >= cats[ix]
								&& readerPosition <= cats[ix + 1]) {
							if (resultIndex == 0 || positions[resultIndex] != readerPosition)
								positions[++resultIndex] = readerPosition;
							break;
						}
				}
		}

		positions[0] = resultIndex;
		cached = true; // note that position data is loaded
		return positions;
	}

	/**
	 * returns the score for a document.
	 */

	public float getScore() {
		float scale;

		scale = 1.0f;

		// if weights are in use, then modify the weight returned
		// according to the matching categories list in the active
		// rules list

		if (weights != null) {
			getCategoryCounts(); // make sure counts exists
			for (int i = 0; i < active.length; i++) {
				if (active[i] != 0) {
					if (categoryCounts[i] > 0) {
						scale *= weights[i];
					}
				}
			}
		}

		return ((scorer == null ? weight : scorer.score(docId, weight)) * scale);
	}

	/**
	 * Calculates the  weight of the current document, looking
	 * at all active categories and adding their counts together.
	 * The final weight is a value from 0 upwards, where 0 value
	 * is a non-match.
	 */
	protected int computeWeight() {
		getCategoryCounts();

		weight = 0;
		for (int j = 0; j < active.length; j++) {
			if (active[j] != 0) {
				weight += categoryCounts[j];
			}
		}

		return weight;

	}

	/**
	 * WeightedMatcher constructor.
	 * Creates a matcher given the origin source, its scorer, the active
	 * categories and the weights for the source. The two boolean flags
	 * are not used.
	 */
	public WeightedMatcher(AWordEntry src, ScoreModel scorer, ByteSequence data,
			int[] active, float[] weights, boolean lower, boolean trimmer) {
		super(src, scorer, data, weights);
		this.source = src;
		this.active = active;
	}
}
