package unnamed;

/**
 * A tf·idf score model: <code>accumulate</code> takes the idf of a term from
 * the document count and the term's document frequency, <code>score</code>
 * multiplies it by the term frequency.
 */
public class TfIdfScoreModel
  implements ScoreModel
{
  protected float idf = 1;

  public float score(int docId, int freq)
  {
    return freq * idf;
  }

  public void accumulate(ScoredResult en, Averager cs)
  {
    idf = (float) Math.log(1 + (double) cs.total / en.getCount());
  }
}
