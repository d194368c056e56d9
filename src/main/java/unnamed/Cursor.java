package unnamed;

/**
 * Generic interface for query evaluation. Results can be iterated through
 * using next. The current result and associated data can be accessed through
 * various get* functions.
 */
public interface Cursor
{
  /**
   * Returns the number of times the current word appears in the current
   * document.
   */
  public abstract int getFrequency();

  /**
   * Returns a count for each category appearing in the samples in the current
   * document, which is indexed by category id.
   */
  public abstract int[] getCategoryCounts();

  public abstract int[] getPositions();

  public abstract int getCategoryCount();

  public abstract int[][] getCategoryLists();

  public abstract boolean skipTo(int target);

  public abstract boolean next();

  public abstract float getScore();

  public abstract int getDocId();

  public abstract ReadContext getTaxonomy();

  public abstract void reset();
}
