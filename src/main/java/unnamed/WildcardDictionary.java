/*
 * Writes dictionaries from a given start offset, with a header string for dictionaries that carry
 * no wildcard information.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public class WildcardDictionary
extends BaseWriter
{
  protected WildcardDictionary(int start)
  {
    this.offset = start;
  }

  protected void writeWildcards(BaseHit[] entries, char[] wordBuffer,
                                int[] wordOffsets, DataOutput output)
  throws IOException
  {
  }

  protected static String wildcardHeader
    = "NGNova v1.0 Dictionary: No wildcard info\n";
}
