/*
 * Holds a read offset and the header text for dictionary files, plus a helper that matches two
 * character regions.
 */
package unnamed;

public
class DictionaryFile
{
  /**
   * Only the first character of a is case-folded, and it must already be canonical; the rest must
   * match exactly.
   */
  public static boolean matchesAt(char[] a, int aStart, int aLim,
                                  char[] b, int bStart, int bLim)
  {
    char c = a[aStart];
    if (!CaseFolding.isCanonical(c)
        || CaseFolding.lowerCase[c] != b[bStart])
      return false;

    return TextUtils.compareRegionCaseSensitive(a, aStart+1, aLim,
                                                b, bStart+1, bLim)
      == 0;
  }

  protected int offset;

  protected static String header
    = "NGNova v1.0 Dictionary\n";
}
