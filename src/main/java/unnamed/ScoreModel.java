package unnamed;

/**
 * Interface implemented by scoring models.
 */
public interface ScoreModel
{
  /**
   * Returns the score for a hit of a given term on a given document by this
   * score model.
   * @param docId the document in which the hit occurred
   * @param freq the term frequency (the frequency of the given term in the
   * given document)
   * @return the score delivered by this scoring model for the given hit
   */
  public abstract float score(int docId, int freq);

  /**
   * Accumulates category scores for the given result.
   * @param en the current result
   * @param cs an Averager to score categories
   */
  public abstract void accumulate(ScoredResult en, Averager cs);
}
