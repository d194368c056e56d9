/*
 * Pairs a search hit with the ReadContext it came from, plus optional sort keys and sort scores,
 * and builds a cursor over that context's postings on demand. resolve runs compute once and caches
 * what it returns. compute asks the owner for postings, lets the scorer add this hit to the
 * Averager, then searches with or without the sort-key filter.
 */
package unnamed;

public class ScoredResult extends BaseHit {
  protected boolean sortReversed;
  protected int[] sortKeys;
  protected float[] sortScores;

  ReadContext owner;
  
  Cursor cachedResult;
  boolean cached;

  public int compareTo(Object o1) {
    ScoredResult other = (ScoredResult) o1;
    // Orders by ascending score: scores 7 and 3 give 4, so the higher-scoring result sorts after.
    return this.score - other.score;
  }

  public ReadContext getOwner() {
    return owner;
  }

  public boolean getSortReversed() {
    return sortReversed;
  }
  
  public boolean equals(Object other) {
    if (!(other instanceof ScoredResult))
      return false;
    
    ScoredResult sc = (ScoredResult) other;
    // Two results match when they hold the same document from the same owner context; score and
    // sort data are not compared.
    return this.docId == sc.docId && this.owner.id == sc.owner.id;
  }

  public ScoredResult(BaseHit hit, ReadContext owner) {
    this(hit, owner, null, null);
  }

  public ScoredResult(BaseHit hit, ReadContext owner, int[] sortKeys,
                      float[] sortScores) {
    this(hit, owner, sortKeys, sortScores, false);
  }

  public ScoredResult(BaseHit hit, ReadContext owner, int[] sortKeys,
                      float[] sortScores, boolean sortReversed) {
    this.docId = hit.docId;
    this.entryId = hit.entryId;
    this.docCount = hit.docCount;
    this.score = hit.score;
    this.context = hit.context;
    this.owner = owner;
    this.sortKeys = sortKeys;
    this.sortScores = sortScores;
    this.sortReversed = sortReversed;
  }

  public String toString() {
    return super.toString() + " " + owner;
  }

  public Cursor resolve(ScoreModel scorer, Averager agg) {
    // A flag is used instead of a null test, so a null result from compute is cached too. Later
    // calls return the first outcome whatever scorer and agg they pass.
    if (cached == true) {
      return cachedResult;
    } else {
      cachedResult = compute(scorer, agg);
      cached = true;
      return cachedResult;
    }
  }

  public Cursor compute(ScoreModel scorer, Averager agg) {
    Postings list = owner.postingsFor(this);

    // With no postings for this hit there is nothing to search, and the scorer is not called.
    if (list == null)
      return null;
    
    if (scorer != null)
      scorer.accumulate(this, agg);
    
    // Without sort keys the plain search is used; sortScores is passed in both cases and may be
    // null.
    if (sortKeys == null)
      return list.search(scorer, sortScores);
    else
      return list.searchWithFilter(scorer, sortKeys, sortScores);
  }
}
