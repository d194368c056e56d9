package unnamed;

/**
 * Running collection values used to scale scores: the number of documents
 * and an average.
 */
public class Averager
{
  public int total;
  public float average;

  public Averager(int total)
  {
    this.total = total;
  }
}
