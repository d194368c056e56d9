package unnamed;

/**
 * Iterator used to return matches from a word index that have
 * metadata associated with them (i.e., within a structure).
 */
public class PositionIterator extends PostingIterator {
	
	public float getScore() {
		return this.scale;
	}
	
	/**
	 * Advance the iterator to the next match.
	 * @return  Boolean indicating if there was a next match.
	 */
	public boolean next() {
		return advance(-1);
	}
	
    	int [] counts;
    	boolean computed;
    
	/**
	 * Create an iterator for a block of posting entries related to
	 * a structural restriction.
	 * @param wordInfo  Information record for the source index for this block
	 * @param sim  A <code>ScoreModel</code> object used for scoring matches in this
	 *   block.
	 * @param positions  Input stream to read posting information from
	 * @param cat  Per position table, a positive value enables matching against it
	 * @param weight  Weights of the position tables
	 */
	public PositionIterator(WordEntry wordInfo, ScoreModel sim, BitStream positions,
			    int [] cat, float [] weight) {
		super(wordInfo,sim,positions,weight);
		
		this.layout = wordInfo;
		
		this.enabled = cat;
		
		counts = new int [2];
		slots = new int [2];
		offsets = new int [2];

	}
	
    	public int [] getPositions() {
		if (this.computed)
		    return this.buffer;
		if (this.count+1 >= this.buffer.length)
		    this.buffer = new int [this.count+1+16];
		int pos = 0;
		int cursor = 0;
		int bits = 0;
		int matches = 0;
		float finalWeight = 1f;
		boolean [] weighed = new boolean [this.positionTable.length];
		for (int i = 0; i < this.count; i++) {
		    if (i % layout.blockSize == 0) {
			pos = reader.readVInt()-1;
			if (i < this.count-1)
			    bits = reader.readFixed();
		    } else 
			pos = pos + reader.readBits(bits);
		    for (int  j = 0; j < this.positionTable.length; j++) {
			if (enabled[j] > 0) {
			    // match against a position table
			    int [] constraint = this.positionTable[j];
			    for (int p = 1, lim = 2*constraint[0]; p <= lim; p += 2) {
				if (pos >= constraint[p]&&pos <= constraint[p+1]) {
				// match against a start and end; a position in several tables is kept once
				    if (matches == 0 || this.buffer[matches] != pos)
					this.buffer[(++matches)] = pos;
				
				    if (this.weights != null && !weighed[j]) {
					weighed[j] = true;
					finalWeight *= this.weights[j];
				    }
				    break;
				}
			    }
			}
		    }
		}
		// score the matches, scaled by the weight of each table matched, once
        if (super.similarity == null)
            this.scale = matches * finalWeight;
        else
            this.scale = super.similarity.score(docId, matches) * finalWeight;
		this.buffer[0] = matches;
		this.computed = true;
		return this.buffer;
	}
	
        public boolean skipTo(int target) {
		if (!super.skipTo(target))
		    return false;
		this.getPositions();
		return (this.buffer[0] > 0);
	}
	
	public int getFrequency() {
		return this.buffer[0];
	}
    	
    	int activeCount;
    
	protected boolean advance(int targetDoc) {
		if (this.done)
			return false;
			while (!this.done) {
	            
			// move to the next block
			reader.seek(skipPosition);
            this.computed = false;
            this.headerRead = false;
            this.indexBuilt = false;
			// read the document offset
			docId += reader.readVInt();
	        	
		       if (targetDoc > 0) {
                docId = targetDoc;
                targetDoc = -1;
            }
            
            if (docId == layout.lastDocId)
                done = true;
            
			count = reader.readFixed();
			
			
			skipPosition = reader.readVInt()+reader.getPosition();
            
			if (filter == null || !filter.isSet((this.docId))) {
            dataStart = reader.getPosition();
            this.readPositionTable();
            
            activeCount = 0;
            for (int i = 0; i < positionTable.length; i++) {
			    activeCount += positionTable[i][0];
			}
            if (activeCount == 0) continue;
            this.getPositions();
			
			if (this.buffer[0] > 0) {
				return true;
			} 
			}
			
	        	
		}
		return false;
	}
	
	protected int rank;
	int [] offsets, slots;
    protected float scale;
    protected int [] enabled;
    
    private final WordEntry layout;
}
