package unnamed;

/**
 * Parses an HTML file: its text without the markup, as one document.
 */
public class HtmlParser extends DocumentProcessor {
  public HtmlParser(DocumentSource source, TextAccumulatingHandler handler) {
    super(source, handler);
  }

  public void readEntries(boolean close, boolean emitDocEvents) {
    char[] text = readAll();
    if (emitDocEvents)
      startDocument(source.location);
    new HtmlTextProcessor(handler).appendChars(text, 0, position);
    endDocument(position, source.getLength(), emitDocEvents);
  }
}
