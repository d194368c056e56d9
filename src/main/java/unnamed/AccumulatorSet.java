package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Holds a value and a set of doc ID's with relevance scores.
 * Used to compute operations on the query term occurrences.
 * Is passed through the query tree as each node is evaluated.<P>
 *
 * Stores positive and negative query terms in separate sets.
 * Positions are added to the set when needed.<P>
 *
 */

public class AccumulatorSet implements IntValueHolder, Comparator, Cloneable  {
	
	/** term occurrence list for each query term */
	protected ColumnAccumulator columns[];
	
	/** List of ReadContexts that were combined into this group */
	protected ReadContext terms[];
	
	/** conditions used for final ranking */
	protected SortKey fieldSpecs[];
	
	/** derived from fieldSpecs for convenience */
	protected String fieldNames[];
	protected boolean ascending[];

	/** group has a single score */
	protected boolean singleScore;

	/** scale the min,avg,max when normalizing */
	protected Averager stats;
	
	/** numeric value for the set */
	protected int rank;

	/** top hit queue */
	protected ComparableHeap topHeap;

	/** string value for the set */
	protected String label;
	
	/** sort keys are in descending order */
	protected boolean reversed;

	/** set is an inactive place holder for a document */
	protected boolean active = true;

	/** set came from negative subquery */
	protected boolean negated;
	
	/** reduces a cluster of hits to a single hit */
	protected boolean scoreOnly;

	/** scores have been normalized */
	protected boolean normalized;

	/** number of columns with labels */
	protected int labelCount;

	/** labels for the columns */
	protected List columnLabels;

	/** fields used as keys in the keep and remove lists */
	protected List keys;
	protected List keyFilter;

	protected int mode;
	protected int window;

	protected float weight=1;
	protected float minWeight = Float.NEGATIVE_INFINITY;
	protected boolean detailed;
	
	protected static float upperFraction=.9f; // upperFraction+lowerFraction<=1
	protected static float lowerFraction=.1f; // used by normalizeThreshold
	protected static float exponent=2.5f;     // used by normalizePow
	protected static int normalizeMode=7;     // selects normalize function
	
	protected static Logger logger = Logger.getInstance(); // common logger

	protected static final double logTen = Math.log(10);

	/** default label for an AccumulatorSet without a label */
	protected static String defaultName = "AccumulatorSet";

	/** create a new set from a list of query terms 
	 * @param terms list of terms to match
	 * @param stats constants used to normalize scores
	 * @param fieldSpecs sort keys used for ranking
	 * @param detailed flag passed on to the returned hits
	 */
	
	public AccumulatorSet(ReadContext terms[], Averager stats, 
		SortKey fieldSpecs[], boolean detailed) {
		
		this.fieldSpecs=fieldSpecs;
		this.stats = stats;
		active = true;
		this.detailed=detailed;
		
		if (fieldSpecs!=null 
		&&  (fieldSpecs.length != 1 || ! fieldSpecs[0].elements[0].equals("score"))) {
			fieldNames = new String[fieldSpecs.length];
			ascending = new boolean[fieldSpecs.length];		
			for (int i=0;i<fieldSpecs.length;i++) {
				ascending[i] = fieldSpecs[i].ascending;
				fieldNames[i] = fieldSpecs[i].elements[0];
			}
		} else {
			singleScore=true;
			if (fieldSpecs!=null) reversed = fieldSpecs[0].ascending;
			else reversed = false;
		}
	

		if (terms!=null) {
			this.terms = terms.clone();
			// sort the terms
			TextUtils.sortObjects(this.terms);
		
			columns = new ColumnAccumulator[this.terms.length];
			
			// default mode 2 with a window of 1
			mode=2;
			window=1;
		}
	}
	
	/** private constructor for initializing clones */
	private AccumulatorSet() {
		super();
		active=true;
	}

	/** enforce a range for r between minWeight and one 
	 *   or multiply every relevance score in a set by a weight  
	 */
	protected void normalizeThreshold() {
		
		float maxXfs = Float.MIN_VALUE;		
		
		// find upper limit of df or midRank if no df
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			if (thisColumn.docFreq > maxXfs) {
				maxXfs = thisColumn.docFreq;
			} 
		}
		
		// get average weight for documents in this set
		float maxWeight =
			(float) Math.log(stats.total)	
			* (maxXfs * stats.average
			/ (2 * maxXfs + stats.average));

		// check actual max weight in the set
		float midR = maxWeight();
		
		if (midR > maxWeight) { 
			// normalize using actual max if we exceeded expected max
			
			float factor = midR;
			
			// for each column, divide by largest weight
			for (int i=0;i<columns.length;i++) {
				ColumnAccumulator thisColumn = columns[i];
				if (thisColumn==null) continue;

				for (int j=0;j<thisColumn.scores.sortLength;j++) {
					if (thisColumn.scores.keys[j]!=-1)
						thisColumn.scores.weights[j]/=factor;
				}	
			}
			return;
		}

		float low = maxWeight*lowerFraction;
		float oldLight = 1-upperFraction;
		float oldHigh = upperFraction*low;
		float newMax = maxWeight*(1-lowerFraction*upperFraction);

		// for each column, expand small values and contract large values
		// to make the maximum 1 and the minimum r>=minWeight
		
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				if (thisColumn.scores.keys[j]==-1) continue;

				float r = thisColumn.scores.weights[j];				

				if (r>oldHigh) {
					// map from r=oldHigh -> upperFraction to r=maxWeight -> 1
					r = upperFraction + ((r-oldHigh)/newMax)*oldLight; 
				} else {
					// map from r=0 to r=lowerFraction -> 0 to r=newMax -> 1
					r = r/low;
				}

				if (r<minWeight) {
					thisColumn.scores.keys[j]=-1;
					thisColumn.scores.count--;
					continue;
				}

				thisColumn.scores.weights[j]=(r>1.0f?1.0f:r);
			}				
		}
		return;
	}
	
	/** find the dynamic range of the accumulated scores */
	protected float maxWeight() {

		float maxWeight = Float.MIN_VALUE;
		
		// find max weight	
		for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				if (thisColumn.scores.keys[j]==-1) continue;
				float r = thisColumn.scores.weights[j];

				if (r>maxWeight) {
					maxWeight = r;
				}	
			}
		}
		return maxWeight;
	}
	
	/** scale the r by a specified factor */
	protected void multiply(float factor) {
		ensureNormalized();
		if (negated) {
			weight *= factor;
			return;
		}
		if (columns==null) return;

		// for each column, multiply r's by the factor
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			for (int j=0;j<thisColumn.scores.weights.length;j++) {
				thisColumn.scores.weights[j]*=factor;
			}	
		}
	}
	
	/** apply a function that mainly accentuates relatively small scores */
	protected void normalizeExp() {
		// find upper limit of df or midRank if no df
		float maxXfs = Float.MIN_VALUE;		
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			
			if (thisColumn.docFreq > maxXfs) {
				maxXfs = thisColumn.docFreq;
			} 
		}
		// don't use actual max r
		// get average weight for documents with this term
		float maxWeight = lowerFraction*
			(float) Math.log(stats.total)
			* (maxXfs * stats.average
			/ (2 * maxXfs + stats.average));

		// for each column, scale scores
		
		for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				
				// skip empty slots
				if (thisColumn.scores.keys[j]==-1) continue;
				
				float weight = thisColumn.scores.weights[j];
				float expo = (float) Math.exp(weight);
				// apply function f(e) = e^r / (1+e^r) 
				weight = expo/(1+expo);

				if (weight<minWeight) {
					thisColumn.scores.keys[j]=-1;
					thisColumn.scores.count--;					
				} else {
					thisColumn.scores.weights[j]=weight;
				}
			}	
		}
	}

	/** apply a function that compresses the scores in the middle of the range */
	protected void normalizePow() {
		// find upper limit of df or midRank if no df
		float maxXfs = Float.MIN_VALUE;		
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			
			if (thisColumn.docFreq > maxXfs) {
				maxXfs = thisColumn.docFreq;
			} 
		}
		// don't use actual max r
		// get average weight for documents with this term
		float maxWeight = 
			(float) Math.log(stats.total)
			* (maxXfs * stats.average
			/ (2 * maxXfs + stats.average));

		// for each column, scale scores
		
		for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				
				// skip empty slots
				if (thisColumn.scores.keys[j]==-1) continue;
				
				float weight = thisColumn.scores.weights[j]/maxWeight;
				weight = (float) Math.pow(weight,exponent);

				if (weight<minWeight) {
					thisColumn.scores.keys[j]=-1;
					thisColumn.scores.count--;
					continue;
				}

				thisColumn.scores.weights[j]=weight;
			}	
		}
	}

	/** apply the sqrt ratio normalization */
	protected void normalizeSqrtRatio() {
		// for each column, scale scores
		
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				float weight = thisColumn.scores.weights[j];
				float df = thisColumn.docCount(thisColumn.scores.keys[j]);
				float norm = (float) Math.sqrt(df);
		
				if (weight<norm)
					weight = weight/norm;
				else weight = weight/df;
				
				thisColumn.scores.weights[j]=weight;
			}	
		}
		this.normalized=true;
	}

	/** divide the scores by the expected maximum weight */
	protected void normalizeByDf() {
		// find upper limit of df or midRank if no df
		float maxXfs = Float.MIN_VALUE;		
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
			
			if (thisColumn.docFreq > maxXfs) {
				maxXfs = thisColumn.docFreq;
			} 
		}
		// don't use actual max weight
		// get average weight for documents with this term
		float maxWeight = 
			(float) Math.log(stats.total)
			* (maxXfs * stats.average
			/ (2 * maxXfs + stats.average));

		// for each column, scale scores
		
		for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				
				// skip empty slots
				if (thisColumn.scores.keys[j]==-1) continue;
				
				float weight = thisColumn.scores.weights[j]/maxWeight;

				if (weight<minWeight) {
					thisColumn.scores.keys[j]=-1;
					thisColumn.scores.count--;
					continue;
				}

				thisColumn.scores.weights[j]=weight;
			}	
		}
	}

	/** divide each score by the idf for a particular document if it is present */
	protected void normalizeByIdf() {
		// for each column, scale scores
		
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				float weight = thisColumn.scores.weights[j];
				float docCount = thisColumn.docCount(thisColumn.scores.keys[j]);				
				weight = weight/docCount;
				thisColumn.scores.weights[j]=weight;
			}	
		}
		normalized=true;
	}

	/** map each score r to 1-exp(-r/m), m being the order of magnitude of the highest score */
	protected void normalizeLogLikelihood() {
		// for each column, find high and low score
		float low = Float.MAX_VALUE;
		float high = Float.MIN_VALUE;
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				if (thisColumn.scores.keys[j]==-1) continue;
				float weight = thisColumn.scores.weights[j];
				if (weight<low) low = weight;
				if (weight>high) high = weight;
			}	
		}
		float magnitude = 1;
		// normalize to same order of magnitude
		if (high>=10) {
			double orderMagnitude = Math.log(high)/logTen;
			magnitude = (float) Math.pow(10,Math.floor(orderMagnitude));
		}

		// for each column, scale scores
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				if (thisColumn.scores.keys[j]==-1) continue;
				float weight = -thisColumn.scores.weights[j];
				weight = (float) 1-(float) Math.exp(weight/magnitude);

				if (weight < minWeight) {
					thisColumn.scores.keys[j]=-1;
					thisColumn.scores.count--;
					continue;
				}
				thisColumn.scores.weights[j]=weight;
			}	
		}
	}

	/** divide every score by a factor */
	protected void scale(float factor) {
		// for each column, scale scores
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			if (thisColumn==null) continue;
		
			for (int j=0;j<thisColumn.scores.sortLength;j++) {
				thisColumn.scores.weights[j]=thisColumn.scores.weights[j]/factor;
			}	
		}
		normalized=true;
	}

	/** get the top hits given a range */
	public ScoredHit[] topHits(int start, int width) {
		if (columns==null) return null;
		
		// how many hits?
		int hitCount = countEntries();

		if (width+start>hitCount) {
			width = Math.max(0,hitCount-start);
		}
		
		// ranked by just the top score?
		boolean topScore = 
			fieldSpecs==null
		||  fieldSpecs.length == 1 && fieldSpecs[0].elements[0].equals("score");

		// if only one score per document and just want the top score
		if (scoreOnly && topScore) {
			return topScoreHits(start,width);
		}
		if (negated) {
			return topHitsByTerm(topScore,start,width);
		}

		topHeap = new ComparableHeap(start+width);
				
		// for each query term
		for (int i=0;i<columns.length;i++) {
			ColumnAccumulator column = columns[i];
			if (column==null) continue;

			column.pushTop(topHeap,keys,keyFilter,start+width,
				topScore,reversed,fieldNames,ascending);
		}
		
		if (topHeap.size()==0) return null;
		
		ScoredHit results[];
		if (topHeap.size()>width) {
			results = new ScoredHit[width];
		} else {
			results = new ScoredHit[topHeap.size()];
		}
		
		for (int i=results.length-1;i>=0;i--) {
			Posting posting = (Posting) topHeap.pop();
			results[i] = new ScoredHit(posting);
			results[i].detailed = detailed;
		}
	
		return results;
	}

	/** get the highest score for each hit */
	protected ScoredHit[] topScoreHits(int start, int width) {
		List entries = new ArrayList();
		// for each query term
		int count = 0;
		int returned = 0;
		
		for (int i=0;i<terms.length && count<width;i++) {
			ReadContext context = terms[i];
			ColumnAccumulator column = columns[i];
			if (column==null) continue;
			
			Cursor[] cursors = column.filterCursors(keys,keyFilter); 
			for (int j=0;j<column.scores.sortLength && count<width;j++) {
				int docID = column.scores.keys[j];
				if (docID != -1) {
				
					if (returned>=start) {
						if (column.passesFilters(cursors,docID)) {
							Posting posting = new Posting(column,docID,0);
							posting.score=1;
							entries.add(new ScoredHit(posting));
							count++;
						}
					}
					returned++;
				}
			}	
		}
		if (entries.size()==0) return null;
		else return (ScoredHit[]) entries.toArray(new ScoredHit[0]);
	}

	/** list the documents of each term that are not in this set, 
	 * then return <code>width</code> hits beginning with <code>start</code>
	 */
	protected ScoredHit[] topHitsByTerm(boolean topScore, int start, int width) {
		// construct filters for later crossing
		BitStream filters[] = buildMasks();

		if (topScore) {   // return docRefs in term doc order 
						//not total score order
			List highScore = new ArrayList();
			// for each query term
			int count = 0;
			int returned = 0;
						
			for (int i=0;i<terms.length && count<width;i++) {
				ReadContext context = terms[i];
				ColumnAccumulator column = columns[i];
				if (column==null) column = new ColumnAccumulator(context);
				
				Cursor[] cursors = column.filterCursors(keys,keyFilter); 
				BitStream filter = context.getDeletedFilter();
				BitStream normal = filters[i];
				if (filter!=null) normal.or(filter);
				
				for (int j=1;j<=context.getDocCount() && count<width;j++) {
					
					// see if doc is on the list
					if (normal==null || !normal.isSet(j)) {
						
						if (returned>=start) {
							if (column.passesFilters(cursors,j)) {
								Posting nextOne=new Posting(column,j,0);
								nextOne.score = 1*weight;
								highScore.add(nextOne);
								count++;
							}
						}
						returned++;	
					}
				}
			}
			
			if (highScore.size()==0) return null;
			
			ScoredHit[] results = new ScoredHit[highScore.size()];
			for (int h=0;h<results.length;h++) {
				results[h] = new ScoredHit((Posting) highScore.get(h));
			}
			
			return results;
		} else {  // need to find top n hits		
			// keep a max. of <code>total</code> hits
			int total = start+width;
			topHeap = new ComparableHeap(total);
			Posting posting = null;
			
			for (int i=0;i<terms.length;i++) {
				ReadContext context = terms[i];
				BitStream filter = context.getDeletedFilter();
				BitStream normal=filters[i];
				if (filter!=null) normal.or(filter);
				
				ColumnAccumulator column = columns[i];
				if (column==null) column = new ColumnAccumulator(context);
				
				Cursor[] cursors = column.filterCursors(keys,keyFilter);
				
				for (int j=1;j<=context.getDocCount();j++) {
					
					// skip documents on the list
					if (normal!=null && normal.isSet(j)) continue;
		
					// reuse the object if possible to reduce garbage collection
					if (posting==null) posting = new Posting(columns[i],j,
						1*weight);
					else {  // only need to reset the doc ID
						posting.docId=j;
						posting.score=1*weight;
					}
					
					// store doc info here for later access by reference
					posting.readContext=context;
					// also label
					posting.label= context.toString();
					posting.loadSortValues(ascending,fieldNames);
					if (topHeap.size()<total) {
						// only keep hits that pass the key filters
						if (column.passesFilters(cursors,j)) { 
							topHeap.add(posting);
							// try to allocate another posting
							posting=null;
						}
					} else {
						if (((Posting) topHeap.peek()).compareTo(posting) < 0) {
							if (column.passesFilters(cursors,j)) {
								Posting kicked = (Posting) topHeap.pop();
								topHeap.add(posting);
		
								// take it back
								posting=kicked;
							}
						}
					}
				}
			}
			if (topHeap.size()==0) return null;
			
			ScoredHit results[];
			if (topHeap.size()>width) {
				results = new ScoredHit[width];
			} else {
				results = new ScoredHit[topHeap.size()];
			}
		
			// get hits from the top down, then reverse
			for (int i=results.length-1;i>=0;i--) {
				Posting winner = (Posting) topHeap.pop();
				results[i] = new ScoredHit(winner);
			}
			return results;
		}
	}

	/** replace the postings of each term with those from the cursor */
	public void setPostings(PostingCursor cursor,int mode,boolean negative) {
		
		if (cursor.required)
			ensureNormalized();
		// filter posting array to remove other terms
		PostingCursor extracted = (PostingCursor) cursor.clone();
		
		for (int i=0;i<terms.length;i++) {
			ReadContext context = terms[i];
			
			// find the positions that are for this term
			extracted.init();
			// find the number of positions for a term
			cursor.rewind();
			
			while (cursor.hasNext()) {
				if (cursor.getReadContext()==context) {
					extracted.addScored(cursor.currentScored());
				}
			}
			extracted.clear();
			if (extracted.size()==0) {
				columns[i]=null;
			} else {
				// allocate positions for this term
				if (columns[i]==null)
					columns[i] = new ColumnAccumulator(context);

				columns[i].setPostings(extracted,mode,negative);
			}
		}
	}
	
	/** add the postings from the cursor to each term */
	public void addPostings(PostingCursor cursor,int mode,boolean negative) {
		if (cursor.required) {
			ensureNormalized();
		}
		
		// filter posting array to remove other terms
		PostingCursor extracted = (PostingCursor) cursor.clone();
		
		for (int i=0;i<terms.length;i++) {
			ReadContext context = terms[i];
			
			// find the positions that are for this term
			extracted.init();
			// find the number of positions for a term
			cursor.rewind();
			
			while (cursor.hasNext()) {
				if (cursor.getReadContext()==context) {
					extracted.addScored(cursor.currentScored());
				}
			}
			extracted.clear();
			if (extracted.size()!=0) {
				// allocate positions for this term
				if (columns[i]==null)
					columns[i] = new ColumnAccumulator(context);
				columns[i].addPostings(extracted,mode,negative);
			}
		}
	}
	
	/** find and return the column for a term given the term's context */
	protected ColumnAccumulator columnFor(ReadContext target) {
		for (int i=0;i<terms.length;i++) {
			if (terms[i] == target) {
				if (columns[i] == null) {
					columns[i] = new ColumnAccumulator(terms[i]);
					columns[i].negated=negated;
				}
				return columns[i];
			}
		}
		return null;
	}

	/** add a posting to a set from a cursor node */
	public void add(PostingCursor cursor) {
		switch (mode) {
			case 1:
				setPostings(cursor,window,false);
				break;
			case 2:
				addPostings(cursor,window,false);
				break;
			default:
				break;
		}	
	}

	/** get the number of positions */
	public int countEntries() {
		if (columns==null) return 0;

		int count = 0;
		for (int i=0;i<columns.length;i++) {
			if (columns[i]!=null) {
				count += columns[i].scores.count;
			}
		}
		if (negated) return stats.total-count;
		return count;
	}
	
	/** returns a clone of this accumulator set */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		AccumulatorSet c = (AccumulatorSet) o;
		
		if (columns!=null) {
			c.columns = new ColumnAccumulator[columns.length];
			for (int i=0;i<columns.length;i++) {
				if (columns[i]!=null) 
					c.columns[i] = (ColumnAccumulator) columns[i].clone();
			}
		}
		return c;
	}

	/** combines several accumulator sets into one */
	public static AccumulatorSet merge(AccumulatorSet sets[]) {
		if (sets.length == 1) return sets[0];
		
		AccumulatorSet c = new AccumulatorSet();
		
		c.fieldSpecs = sets[0].fieldSpecs;
		c.ascending = sets[0].ascending;
		c.fieldNames = sets[0].fieldNames;
		c.reversed = sets[0].reversed;
		c.singleScore = sets[0].singleScore;
		c.stats = sets[0].stats;
		c.scoreOnly = sets[0].scoreOnly;
		
		List accumulators = new ArrayList();
		List terms = new ArrayList();

		int maxDocID = 0;
		boolean active = false;
		boolean negative = false;
		for (int j=0;j<sets.length;j++) {
			AccumulatorSet set = sets[j];

			if (set.terms==null || set.terms.length==0) continue;
			set.ensureNormalized();
			if (set.active) active = true;
			if (set.negated) negative = true;
			
			for (int i=0;i<set.terms.length;i++) {
				terms.add(set.terms[i]);
				accumulators.add(set.columns[i]);
			}
		}
		c.active = active;
		c.negated = negative;
		
		c.terms = new ReadContext[terms.size()];
		c.columns = new ColumnAccumulator[accumulators.size()];
		
		terms.toArray(c.terms);
		accumulators.toArray(c.columns);
		
		return c;
	}
	
	/** order by ascending integer value */
	public int compare(Object first,Object second) {
		return ((IntValueHolder) first).getValue() - ((IntValueHolder) second).getValue();
	}
	
	/** numeric value of the set */
	public int getValue() {
		return rank;
	}
	
	/** set the rank value of this its accumulator set */
	public void setValue(int r) {
		this.rank = r;
	}
	
	/** combine this set with the argument according to the mode */
	public void combine(AccumulatorSet second) {
		switch (mode) {
			case 1:
				this.addFrom(second, window);
				break;
			case 2:
				this.unionWith(second, window);
				break;
			default:
		}
		return;
	}
		
	/** combines the postings of the second set into this one */
	public void addFrom(AccumulatorSet second, int mode) {
		if (this.normalized || second.normalized) {
			this.ensureNormalized();
			second.ensureNormalized();
		}
		
		if (this.negated && second.negated) {
			this.setNegated(false);
			second.setNegated(false);
			this.unionWith(second,mode);
			this.setNegated(true);
			second.setNegated(true);
			return;
		}
		
		// for each column, add postings
		for (int i=0;i<terms.length;i++) {
			ColumnAccumulator first = columns[i];
			ColumnAccumulator next = second.columns[i];
			
			if (first==null) {
				// if first is empty and this is negative, just use the
				// rejects from the second set as the first column
				if (this.negated) {
					columns[i] = next;
				}
				continue;
			} else if (next==null) {
				// if second is empty and it is positive, empty the first
				if (!second.negated) {
					// reset this column
					columns[i] = null;
				}
				continue;
			} else {
				columns[i].mergeFrom(next,mode);
			}
		}
				
		// always positive when done
		setNegated(false);

		this.active = this.active || second.active;
		this.detailed = this.detailed || second.detailed;
	}

	/** conditional OR of this set with second set */
	public void unionWith(AccumulatorSet second, int mode) {
		if (this.normalized || second.normalized) {
			this.ensureNormalized();
			second.ensureNormalized();
		}
		
		if (!this.negated && !second.negated) {
		// for each column, combine postings and preserve sort order
			for (int i=0;i<terms.length;i++) {
				ColumnAccumulator first = columns[i];
				ColumnAccumulator maybe = second.columns[i];
				
				if (maybe==null) {
					// if second field is empty, just use this one
					continue;
				} else if (first==null) {
					// if first field is empty, just use the second one
					columns[i] = (ColumnAccumulator) maybe.clone();
					continue;
				} else {
					columns[i].unionWith(maybe,mode);
				}
			}
			return;
		// perform set subtraction if first is normal and second is negative
		} else if (!this.negated && second.negated) {
			this.setNegated(true);
			second.setNegated(false);
			this.addFrom(second,mode);
			this.setNegated(true);
			second.setNegated(true);
			return;
		// otherwise turn them both negative
		} else if (this.negated && !second.negated) {
			this.setNegated(false);
			second.setNegated(true);
			this.addFrom(second,mode);
			this.setNegated(true);
			second.setNegated(false);
			return;
		} else if (this.negated && second.negated) {
		// for each column, combine postings and preserve sort order
			this.setNegated(false);
			second.setNegated(false);
			this.addFrom(second,mode);
			this.setNegated(true);
			second.setNegated(true);
			return;
		}		

		this.active = this.active || second.active;
		this.detailed = this.detailed || second.detailed;
	}

	/** normalize the scores of a built set */
	public void finish() {
		ensureNormalized();
	}

	/** normalize scores before returning */
	protected void ensureNormalized() {
		if (normalized) return;
		
		if (negated) {
			normalized = true;
			return;
		}
		if (columns==null) {
			normalized = true;
			return;
		}

		if (scoreOnly) { // just assign equal scores to everything
			for (int i=0;i<columns.length;i++) {
				ColumnAccumulator thisColumn = columns[i];
				if (thisColumn==null) continue;
			
				for (int j=0;j<thisColumn.scores.sortLength;j++) {
					thisColumn.scores.weights[j]=1;
				}	
			}
			normalized=true;
			return;
		}
		
		switch (normalizeMode) {
			case (1):
				normalizeThreshold();
				break;
			case (2):
				normalizeByDf();
				break;
			case (3):
				normalizePow();
				break;
			case (4):
				normalizeExp();
				break;
			case (5):
				normalizeLogLikelihood();
				break;
			case (6):
				normalizeByIdf();
				break;
			case (7):
				normalizeSqrtRatio();
				break;
			case (8):
				//no further scaling
				break;
			default:
				normalizeThreshold();
		}
		normalized = true;
		return;		
	}
	
	/** convert a posting array into a bitStream array 
	    for context query */
	protected BitStream[] buildMasks() {
		// need a bitStream of entries in ranges,
		// but preserve term identities
		// build a bit mask for each query term
		
		BitStream bits[] = new BitStream[terms.length];

		if (columns!=null) for (int i=0;i<columns.length;i++) {
			ColumnAccumulator thisColumn = columns[i];
			bits[i] = new BitStream();
			if (thisColumn==null) continue;
			
			for (int j=0;j<thisColumn.scores.sortLength;j++) {				
				if (thisColumn.scores.keys[j]==-1) continue;
				bits[i].set(thisColumn.scores.keys[j]);
			}	
		}
		return bits;
	}
		
	/** change the label to something more meaningful */
	public void setLabel(String s) {
		this.label = s;
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			if (columns[i]!=null) {
				columns[i].label = label;
			}
		}
	}
	
	/** determine whether this is a positive subquery */
	protected void setNegated(boolean v) {
		negated = v;
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			if (columns[i]!=null) {
				columns[i].negated = v;
			}
		}
	}

	/** only the top score for each document should be ranked */
	protected void setScoreOnly(boolean v) {
		scoreOnly = v;
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			if (columns[i]!=null) {
				columns[i].scoreOnly = v;
			}
		}
	}
	
	/** set list of labels for the columns */
	protected void setColumnLabels(List columnLabels) {
		labelCount = columnLabels.size();
		this.columnLabels=columnLabels;
		if (columns!=null) for (int i=0;i<columns.length;i++) {
			if (columns[i]!=null) {
				columns[i].labels = columnLabels;
			}
		}
	}
	
	/** debugging output routine */
	public String toString() {
		if (columns==null) return "empty";
		StringBuffer buf = new StringBuffer();
		for (int i=0;i<columns.length;i++) {
			buf.append((i>0?"\n":"")+columns[i]);
		}
		
		buf.append(" columns: "+columnLabels+(negated?" negative":"") + (normalized?" normalized" : ""));		
		return buf.toString();
	}
	
	/** returns true if wrapped ints have same value */
	public boolean equals(Object o) {
		return this.rank == ((IntValueHolder) o).getValue();
	}
}
