package unnamed;

import java.util.List;

/**
 * The search context of a field iterator: the document count of the partition
 * searched and the symbols of the grammar.
 */
public class Grammar
{
  public int docCount;
  public List symbols;
}
