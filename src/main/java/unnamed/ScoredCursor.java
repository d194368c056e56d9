package unnamed;

import java.util.Arrays;

/**
 * Implements <code>Cursor</code> over the results of an index entry,
 * decoding document information incrementally.
 */
public class ScoredCursor
  implements Cursor
{
  protected ScoreModel scorer;
  protected float[] weights;
  protected int docId;
  protected int countsLength;
  protected int frequency;
  protected int categoryCount;
  protected int[] categoryCounts;

  // Read position of the next result.
  protected int offset;
  protected int cursorIndex;
  protected ByteSequence reader;
  protected PositionIndex catsCache;
  protected int[][] categoryLists;
  protected int mark;
  protected int[] positions;
  protected boolean positionsReady;
  protected boolean countsLoaded;
  protected int blockSize;
  protected boolean exhausted; // whether the last doc has been read
  private final AWordEntry index;
  protected BitStream skipSet;

  /**
   * Returns the number of matching samples contained by the current document.
   * @return the number of matching samples contained by the current document
   */
  public int getFrequency()
  {
    return this.frequency;
  }

  /**
   * Initialises a new <code>ScoredCursor</code>, the results of which are read
   * from the given byte sequence.
   * @param entry the index entry for the result set
   * @param sc a score model for the results (<code>null</code> if none
   * requested)
   * @param data a byte sequence from which to read position data
   * @param sampleWeights weights for categories
   */
  public ScoredCursor(AWordEntry entry, ScoreModel sc,
                        ByteSequence data, float[] sampleWeights)
  {
    this.index = entry;
    this.scorer = sc;
    this.reader = ByteSequence.copyOf(data);
    this.weights = sampleWeights;
    this.positions = new int[3];
    this.skipSet = entry.taxonomy.getDeletedFilter();
    this.offset = entry.dataStart;
    this.exhausted = false;
    this.docId = 0;
    this.cursorIndex = -1;
  }

  /**
   * Returns this <code>ScoredCursor</code> to its initial state (before the first
   * result) without having to reread the results from disk.
   */
  public void reset()
  {
    this.reader.rewind();
    this.offset = this.index.dataStart;
    this.exhausted = false;
    this.docId = 0;
    this.cursorIndex = -1;
  }

  /**
   * Returns the document ID of the current result.
   * @return the document ID of the current result
   */
  public int getDocId()
  {
    return this.docId;
  }

  /**
   * Returns the document positions of the samples matching the current query
   * within the current document; element 0 holds their number.
   * @return the document positions of the samples matching the current query
   * within the current document
   */
  public int[] getPositions()
  {
    if (this.positionsReady)
      return this.positions;
    else if (this.frequency + 1 >= this.positions.length)
      this.positions = new int[(this.frequency + 1)*2];
    if (!this.countsLoaded)
      {
        this.countsLength = this.reader.readVarint();
        this.reader.skip(this.countsLength);
      }

    this.positions[0] = this.frequency;

    int start = 0;
    for (int i = 1; i <= this.frequency; i++)
      {
        int delta = this.reader.readVarint();
        start += delta;
        this.positions[i] = start;
      }
    this.positionsReady = true;
    return this.positions;
  }

  /**
   * Returns the number of categories associated with the current document.
   * @return the number of categories associated with the current document
   */
  public int getCategoryCount()
  {
    if (!this.countsLoaded)
      loadCategories();
    return this.categoryCount;
  }

  /**
   * Returns the taxonomy associated with the data in this object.
   */
  public ReadContext getTaxonomy()
  {
    return this.index.taxonomy;
  }

  /**
   * Moves to the next result, when such a result exists. This method should
   * be called at the beginning of the iteration. If this method returns
   * <code>true</code>, then the other get methods can be used to retrieve the
   * details of the result.
   */
  public boolean next()
  {
    return advance(-1, true);
  }

  protected void loadCategories()
  {
    if (this.categoryCounts != null)
      {
        for (int i = 0; i < this.categoryCounts.length; i++)
          this.categoryCounts[i] = 0;
      }
    else
      {
        this.categoryCounts = this.index.taxonomy.createCounts(null);
      }

    this.reader.setReadPos(this.mark);
    this.countsLength = this.reader.readVarint();
    this.categoryCount = this.reader.readVarint();
    int totalCategoryMembers = 0;
    for (int i = 0; i < this.categoryCount; i++)
      {
        int catId = this.reader.readVarint();
        this.categoryCounts[catId] = this.reader.readVarint();
        totalCategoryMembers += this.categoryCounts[catId];
      }

    // Samples not in any listed category count towards category 0.
    this.categoryCounts[0] = this.frequency - totalCategoryMembers;
    this.countsLoaded = true;
  }

  /**
   * Reads the next result not in the skip set. A positive <code>min</code>
   * replaces the document ID of the first result read.
   * @param min the document ID to assume for the first result read, or -1
   */
  protected boolean advance(int min, boolean next)
  {
    if (this.exhausted)
      return false;
    do
      {
        if (this.exhausted)
          return false;
        this.reader.setReadPos(this.offset);
        this.docId += this.reader.readVarint();
        if (min > 0)
          {
            this.docId = min;
            min = -1;
          }
        if (this.docId == this.index.lastDocId)
        {
          this.exhausted = true;
        }

        this.frequency = this.reader.readVarint();

        this.offset = this.reader.readVarint() + this.reader.getReadPos();
      }
    while (this.skipSet != null && this.skipSet.isSet(this.docId));
    this.mark = this.reader.getReadPos();
    this.countsLoaded = false;
    this.positionsReady = false;
    return true;
  }

  public int[] getCategoryCounts()
  {
    if (!this.countsLoaded)
      loadCategories();
    return this.categoryCounts;
  }

  public int[][] getCategoryLists()
  {
    if (this.catsCache == null || !this.catsCache.contains(this.docId))
      this.catsCache = this.index.taxonomy.getPositionIndex(
                                                          this.docId);
    if (this.catsCache != null)
      this.categoryLists = this.catsCache.getRowData(this.docId);
    else
      this.categoryLists = null;
    return this.categoryLists;
  }

  public boolean skipTo(int docID)
  {
    this.exhausted = false;
    if (docID == this.docId)
      return true;
    else if (docID > this.index.lastDocId)
    {
      this.exhausted = true;
      return false;
    }
    else if (this.skipSet != null && this.skipSet.isSet(
                                                                                                 docID))
    {
      return false;
    }
    else if (this.index.skipCount == 0)
    {
      this.offset = this.index.dataStart;
      this.docId = 0;
      advance(-1, false);
    }
    else
    {
      int i = Arrays.binarySearch(this.index.skipDocIds, docID);
      if (i < 0)
        i = -i-2;
      if (i != this.cursorIndex || docID < this.docId)
      {
        if (i == 0)
          this.docId = 0;
        this.offset = this.index.skipOffsets[i];
        advance(this.index.skipDocIds[i], false);
      }
      this.cursorIndex = i;
    }

    while (this.docId < docID)
    {
      if (!advance(-1, false))
        return false;
    }

    return this.docId == docID;
  }

  public float getScore()
  {
    float weight = 1.0f;
    if (this.weights != null)
      {
        getCategoryCounts();
        for (int i = 0; i < this.categoryCounts.length; i++)
          if (this.categoryCounts[i] > 0)
            weight *= this.weights[i];
      }
    return weight*(this.scorer == null? this.frequency
                       : this.scorer.score(this.docId, this.frequency));
  }

}
