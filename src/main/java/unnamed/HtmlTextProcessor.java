package unnamed;

/**
 * Passes the text of HTML to a handler. Tags, comments, scripts and styles
 * are dropped, each standing as one space between the words around it,
 * and character entities are decoded; both are sent as one character
 * taking the width of its source. Offsets are those of the source.
 */
public class HtmlTextProcessor {
  protected static String[] entityNames = {"amp", "lt", "gt", "quot", "apos", "nbsp"};
  protected static String entityChars = "&<>\"'\u00a0";

  /** the handler receiving the text */
  protected TextAccumulatingHandler handler;

  public HtmlTextProcessor(TextAccumulatingHandler handler) {
    this.handler = handler;
  }

  /** passes chars[start..end) on without its markup; offsets are indexes in chars */
  public void appendChars(char[] chars, int start, int end) {
    String s = new String(chars, start, end - start);
    int run = 0;
    for (int i = 0; i < s.length(); ) {
      int next = i + 1;
      char ch = 0;
      if (s.charAt(i) == '<' && next < s.length()
          && (Character.isLetter(s.charAt(next)) || "/!?".indexOf(s.charAt(next)) >= 0)) {
        next = markupEnd(s, i);
        ch = ' ';
      } else if (s.charAt(i) == '&') {
        int semi = s.indexOf(';', i);
        if (semi > i && semi - i <= 10 && (ch = decode(s.substring(i + 1, semi))) != 0)
          next = semi + 1;
      }
      if (ch != 0) {
        if (i > run)
          handler.characters(chars, start + run, start + i, start + run);
        handler.emit(2, 4, start + i, start + next - 1, new CharIntPair(ch, next - i));
        run = next;
      }
      i = next;
    }
    if (s.length() > run)
      handler.characters(chars, start + run, end, start + run);
  }

  /** the index after the markup starting at i, or the end if it is not closed */
  protected static int markupEnd(String s, int i) {
    String name = s.regionMatches(true, i, "<script", 0, 7) ? "</script"
        : s.regionMatches(true, i, "<style", 0, 6) ? "</style" : null;
    int from = i;
    if (name != null)
      while (from < s.length() && !s.regionMatches(true, from, name, 0, name.length()))
        from++;
    String close = s.startsWith("<!--", i) ? "-->" : ">";
    int e = s.indexOf(close, from);
    return e < 0 ? s.length() : e + close.length();
  }

  /** the character named by an entity, or 0 if unknown */
  protected static char decode(String name) {
    try {
      if (name.startsWith("#x") || name.startsWith("#X"))
        return (char) Integer.parseInt(name.substring(2), 16);
      if (name.startsWith("#"))
        return (char) Integer.parseInt(name.substring(1));
    } catch (NumberFormatException ex) {
      return 0;
    }
    for (int k = 0; k < entityNames.length; k++)
      if (entityNames[k].equals(name))
        return entityChars.charAt(k);
    return 0;
  }
}
