/*
 * Reads concept records from a taxonomy file on demand. The constructor checks the banner and
 * loads the whole id and file-position index into memory. getNode finds a node's position in that
 * index, seeks there and decodes a Concept, then keeps it in a direct-mapped cache keyed by node
 * id modulo cacheSize. The path-based methods turn a path into a node id (with "_TOP_" as node 0)
 * and return its children, parents or breadth-first descendants as BaseHits. The static merge
 * combines several taxonomy files into one and writes the same layout the constructor reads.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaxonomyReader
extends TaxonomyBase
{
  protected static String logName = "DLT";
  protected Concept[] nodeCache;
  protected int[] nodeIds;
  protected long[] filePositions;
  protected RandomAccessFile file;
  protected ReadContext partition;
  protected int cacheSize;
  protected int[] cachedIds;
  protected FileDictionary lookup;

  public TaxonomyReader(File file, ReadContext partition,
                        FileDictionary lookup, int cacheSize)
  throws IOException
  {
    this.partition = partition;
    this.lookup = lookup;
    this.cacheSize = cacheSize;
    nodeCache = new Concept[cacheSize];
    cachedIds = new int[cacheSize];
    this.file = new RandomAccessFile(file, "r");

    // Initialise cache as empty.
    for (int i = 0; i < cachedIds.length; i++)
      cachedIds[i] = -1;

    // Read and verify header.
    String header = null;
    try {
      header = this.file.readUTF();
    } catch (IOException e) {
      Logger.error(logName, 1,
                   "Error reading taxonomy header");
      // The file is closed before the exception is rethrown, so a failed construction does not
      // leave the handle open.
      this.file.close();
      throw e;
    }
    if (!header.equals(TaxonomyBase.banner)) {
      Logger.error(logName, 1, "Invalid taxonomy header");
      this.file.close();
      throw new IOException("Invalid taxonomy header");
    }

    // Read index information, read in whole index.
    int nNodes = this.file.readInt();
    this.filePositions = new long[nNodes];
    this.nodeIds = new int[nNodes];
    long indexPos = this.file.readLong();
    this.file.seek(indexPos);
    BitStream bs = new BitStream(this.file);
    for (int i = 0; i < nNodes; i++)
      nodeIds[i] = bs.readCount();
    bs = new BitStream(this.file);
    for (int i = 0; i < nNodes; i++)
      this.filePositions[i] = bs.readLong();
  }

  public BaseHit[] getChildrenByPath(String path)
  {
    int nodeId;
    // "_TOP_" maps to node 0 without a dictionary lookup; other paths are lowercased through
    // CaseFolding before the lookup, and an unknown path returns null.
    if (path.equals("_TOP_"))
    {
      nodeId = 0;
    }
    else
    {
      BaseHit e
        = lookup.getEntry(CaseFolding.toLowerString(path));
      if (e == null)
        return null;
      nodeId = e.getId();
    }

    return getChildren(nodeId);
  }

  public BaseHit[] getChildren(int nodeId)
  {
    Concept n = getNode(nodeId);

    if (n != null)
      return toCategories(n.getChildIds());
    else
      return null;
  }

  /**
   * The method is synchronized because the cache arrays and the file's seek position are shared by
   * all callers. Two ids collide when they have the same remainder; for example, with cacheSize
   * 100, reading node 107 evicts node 7 from slot 7. An id missing from the index, or a read
   * failure, returns null and leaves the cache unchanged.
   */
  public synchronized Concept getNode(int nodeId)
  {
    if (nodeId < 0)
      return null;

    int index = nodeId % this.cacheSize;
    Concept r = this.nodeCache[index];
    if (this.cachedIds[index] == nodeId)
      return r;

    // Get file position of node from index.
    int searchRet
      = TextUtils.binarySearchInts(this.nodeIds, 0, this.nodeIds.length-1,
                                   nodeId);
    if (searchRet < 0)
      return null;

    // Seek to node record and read it in.
    try {
      this.file.seek(this.filePositions[searchRet]);
      BitStream input = new BitStream(this.file);
      r = new Concept(input);
    } catch (IOException e) {
      Logger.errorCause(logName, 1,
                        "Error reading concept in taxonomy "+this.partition,
                        e);
      return null;
    }

    // Retain in cache.
    r.table = this;
    this.nodeCache[index] = r;
    this.cachedIds[index] = nodeId;

    return r;
  }

  /**
   * The start node itself is only queued: its getSetZero ids join the result but are never
   * expanded. Each dequeued node then adds its getSetTwo ids that are new, and queues them. A
   * negative maxResults means no limit. Otherwise the loop runs while the result size is at most
   * maxResults, and a node's whole list is added at once, so the result can overshoot. For
   * example, with maxResults 3 and 3 found, one more node with 4 new ids returns 7.
   */
  public BaseHit[] getDescendants(int nodeId, int maxResults)
  {
    // Breadth-first search of the graph of subcategories.
    Integer inodeId = new Integer(nodeId);
    List queue = new ArrayList();
    queue.add(inodeId);
    Set allFound = new HashSet();

    // The node's first set is part of the result but is not expanded.
    Concept n = getNode(nodeId);
    if (n == null)
      return null;
    int[] tmp = n.getSetZero();
    if (tmp != null)
      for (int i = 0; i < tmp.length; i++) {
        Integer li = new Integer(tmp[i]);
        if (!allFound.contains(li))
          allFound.add(li);
      }

    while (0 != queue.size() && (0 > maxResults || allFound.size() <= maxResults))
    {
      n = getNode(((Integer)queue.remove(0)).intValue());
      if (n != null) {
        int[] kids = n.getSetTwo();
        if (kids != null)
          for (int i = 0; i < kids.length; i++) {
            Integer ki = new Integer (kids[i]);
            if (!allFound.contains(ki)) {
              allFound.add(ki);
              queue.add(ki);
            }
          }
      }
    }

    // The ids are sorted before lookup, so the output order does not depend on the HashSet's
    // iteration order.
    Integer[] outputObjs = new Integer[allFound.size()];
    allFound.toArray(outputObjs);
    TextUtils.sortObjects(outputObjs);

    BaseHit outPut[] = new BaseHit[outputObjs.length];

    for (int i = 0; i < outputObjs.length; i++)
    {
      outPut[i]
        = lookup.getEntryById(outputObjs[i].intValue());
    }

    return outPut;
  }

  public BaseHit[] getParents(int nodeId)
  {
    Concept n = getNode(nodeId);

    if (n != null)
      return toCategories(n.getParentIds());
    else
      return null;
  }

  public BaseHit[] getDescendantsByPath(String path,
                                         int maxResults)
  {
    int nodeId;
    if (path.equals("_TOP_"))
    {
      nodeId = 0;
    }
    else
    {
      BaseHit e
        = lookup.getEntry(CaseFolding.toLowerString(path));
      if (e == null)
        return null;
      nodeId = e.getId();
    }

    return getDescendants(nodeId, maxResults);
  }

  /**
   * Null readers are skipped, and each remaining reader is paired with newIdSets at the same
   * index. If no source yields a record, the method returns without creating the output file.
   */
  public static void merge(TaxonomyReader[] readers, int[][] newIdSets,
                           File outputFile)
  throws IOException
  {
    HeapBase h = new ComparableHeap(readers.length);
    for (int i = 0; i < readers.length; i++)
      if (readers[i] != null)
      {
        MergeSource mergeSource
          = new MergeSource(readers[i], newIdSets[i]);
        if (mergeSource.nextRecord())
          h.add(mergeSource);
      }
    if (h.isEmpty())
      return;

    RandomAccessFile output = null;
    try {
      output = new RandomAccessFile(outputFile, "rw");
    } catch (IOException e) {
      Logger.error(logName, 1,
                   "Unable to open taxonomy file for merge");
      throw e;
    }
    output.writeUTF(TaxonomyBase.banner);
    long headerPos = output.getFilePointer();
    // The header placeholders are patched once the record count and index position are known.
    output.writeInt(0);     // Write temporary values for these.
    output.writeLong(0);

    int n = -1;
    BitStream buffer = new BitStream(256 * 1024);
    List nodeRecordIds = new ArrayList();
    List nodeRecordPositions = new ArrayList();
    // Position where the next concept record will be written in buffer.
    long currentPos = output.getFilePointer();
    while (!h.isEmpty())
    {
      MergeSource ms = (MergeSource) h.peek();
      n = ms.record.id;
      Concept nc = new Concept(n);
      // Every source whose current record has id n is popped, merged into nc and re-added if it
      // has another record, so each id is written once.
      while (null != ms && ms.record.id == n)
      {
        MergeSource temp = (MergeSource) h.pop();
        nc.unionWith(temp.record);
        if (temp.nextRecord())
          h.add(temp);
        ms = (MergeSource) h.peek();
      }

      nodeRecordIds.add(new Integer(n));
      nodeRecordPositions.add(new Long(currentPos));
      BitStream outputBitStream = nc.toBits();
      outputBitStream.appendTo(buffer);

      // currentPos is advanced by the record length rather than read from the file, because
      // buffered bytes have not been written yet; the buffer is flushed once it reaches 256K.
      currentPos += outputBitStream.byteLength();
      if (buffer.size() >= 256 * 1024)
      {
        buffer.writeTo(output, false);
        buffer.clear();
      }
    }

    if (buffer.size() > 0)
      buffer.writeTo(output, false);
    long indexPos = output.getFilePointer();

    // The capacities allow 32 bits per id and 64 per position.
    BitStream idBuffer = new BitStream(32 * nodeRecordIds.size());
    BitStream indexBuffer = new BitStream(64 * nodeRecordPositions.size());
    for (int i = 0; i < nodeRecordIds.size(); i++)
    {
      idBuffer.writeCount((Integer)nodeRecordIds.get(i));
      indexBuffer.writeLong((Long)nodeRecordPositions.get(i));
    }
    idBuffer.writeAllTo(output);
    indexBuffer.writeAllTo(output);
    output.seek(headerPos);
    output.writeInt(nodeRecordIds.size());
    output.writeLong(indexPos);
    // sync forces the data to disk before the file is closed.
    output.getFD().sync();
    output.close();
  }

  public BaseHit[] getParentsByPath(String path)
  {
    int nodeId;
    if (path.equals("_TOP_"))
    {
      nodeId = 0;
    }
    else
    {
      BaseHit e
        = lookup.getEntry(CaseFolding.toLowerString(path));
      if (e == null)
        return null;
      nodeId = e.getId();
    }
    return getParents(nodeId);
  }

  /**
   * A null array gives null; id 0 becomes a BaseHit built directly, and every other id is looked
   * up in the dictionary.
   */
  protected BaseHit[] toCategories(int[] categoryIds)
  {
    if (categoryIds == null)
      return null;
    BaseHit r[] = new BaseHit[categoryIds.length];
    for (int i = 0; i < categoryIds.length; i++)
      r[i] = categoryIds[i] == 0 ? new BaseHit(0) : lookup.getEntryById(categoryIds[i]);
    return r;
  }
}
