package unnamed;

/**
 * The category ranges of a run of documents: for each document, per category
 * id, the number of ranges followed by their start and end positions.
 */
public class PositionIndex
{
  protected int firstDoc;
  protected int[][][] rows;

  public PositionIndex(int firstDoc, int[][][] rows)
  {
    this.firstDoc = firstDoc;
    this.rows = rows;
  }

  public boolean contains(int docId)
  {
    return docId >= firstDoc && docId < firstDoc + rows.length;
  }

  public int[][] getRowData(int docId)
  {
    return rows[docId - firstDoc];
  }
}
