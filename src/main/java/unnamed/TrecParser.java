/*
 * Splits the whole source text into TREC documents, one per <DOC> to </DOC> span, and takes the
 * text between the <DOCNO> tags as the key. The rest of each document goes through one
 * HtmlTextProcessor to the handler, between startDocument and endDocument.
 */
package unnamed;

/**
 * Parses a TREC file: documents &lt;DOC&gt;&lt;DOCNO&gt;key&lt;/DOCNO&gt;...&lt;/DOC&gt;,
 * whose text after the key is read as HTML.
 */
public class TrecParser extends DocumentProcessor {
  public TrecParser(DocumentSource source, TextAccumulatingHandler handler) {
    super(source, handler);
  }

  public void readEntries(boolean close, boolean emitDocEvents) {
    char[] text = readAll();
    String s = new String(text, 0, position);
    HtmlTextProcessor html = new HtmlTextProcessor(handler);
    // An unclosed last document runs to the end of the text, and the next search from there finds
    // nothing, which ends the loop.
    for (int start = s.indexOf("<DOC>"), end; start >= 0; start = s.indexOf("<DOC>", end)) {
      end = s.indexOf("</DOC>", start);
      if (end < 0)
        end = s.length();
      int key = s.indexOf("<DOCNO>", start), keyEnd = s.indexOf("</DOCNO>", start), from = start + 5;
      String docKey = source.location;
      // The key tags count only in order and inside the document, otherwise the source location is
      // the key. The offset 8 skips "</DOCNO>", and 5 skips "<DOC>".
      if (key >= 0 && key < keyEnd && keyEnd < end) {
        docKey = s.substring(key + 7, keyEnd).trim();
        from = keyEnd + 8;
      }
      if (emitDocEvents)
        startDocument(docKey);
      html.appendChars(text, from, end);
      endDocument(end, end - start, emitDocEvents);
    }
  }
}
