/*
 * Formats highlighted output by wrapping passages and matched words in marker strings supplied by
 * the caller, and adds no context markers.
 */
package unnamed;

public class HighlightFormatter
  implements Formatter
{
  public String startPassage()
  {
    return passageStart;
  }

  public String endPassage()
  {
    return passageEnd;
  }

  /**
   * These stay null unless the constructor is given values; a null marker is appended as the text
   * "null".
   */
  String passageStart = null;
  String passageEnd = null;
  String matchStart = null;
  String matchEnd = null;

  public HighlightFormatter(String passageStart, String passageEnd,
                            String matchStart, String matchEnd)
  {
    this.passageStart = passageStart;
    this.passageEnd = passageEnd;
    this.matchStart = matchStart;
    this.matchEnd = matchEnd;
  }

  public String startContext()
  {
    return "";
  }

  public String endContext()
  {
    return "";
  }

  /**
   * In xml mode only the word is HTML-escaped and the markers are appended as given; otherwise the
   * word is appended unescaped between the markers.
   */
  public StringBuffer highlightMatching(String word, int score,
                                        StringBuffer emit, boolean xml)
  {
    if (xml)
    {
      emit.append(this.matchStart);
      TextUtils.appendHtmlEscaped(word, emit);
      emit.append(this.matchEnd);
    }
    else
    {
      emit.append(this.matchStart + word + this.matchEnd);
    }
    return emit;
  }

}
