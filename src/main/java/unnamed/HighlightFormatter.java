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

  String passageStart = null;
  String passageEnd = null;
  String contextStart = null;
  String contextEnd = null;

  public HighlightFormatter(String passageStart, String passageEnd,
                            String contextStart, String contextEnd)
  {
    this.passageStart = passageStart;
    this.passageEnd = passageEnd;
    this.contextStart = contextStart;
    this.contextEnd = contextEnd;
  }

  public String startContext()
  {
    return "";
  }

  public String endContext()
  {
    return "";
  }

  public StringBuffer highlightMatching(String word, int stemIndex,
                                        StringBuffer context, boolean xml)
  {
    if (xml)
    {
      context.append(this.contextStart);
      TextUtils.appendHtmlEscaped(word, context);
      context.append(this.contextEnd);
    }
    else
    {
      context.append(this.contextStart + word + this.contextEnd);
    }
    return context;
  }

}
