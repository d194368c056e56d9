/*
 * Parses text from the source as SOIF-style records, scanning one line at a time. A line starting
 * with '@' that has '{' before its end starts a document keyed by the trimmed text after the '{'.
 * A line starting with '}' ends that document. Any other line with a "name{length}:" head is
 * emitted as a field value between a field-open event and a field-close event.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a SOIF file: records "@TEMPLATE { url" of "Attribute{length}: value"
 * lines ended by "}", one document per record, each attribute a field.
 */
public class SoifParser extends DocumentProcessor {
  /** field infos by attribute name */
  protected Map fields;

  public SoifParser(DocumentSource source, TextAccumulatingHandler handler, Map fields) {
    super(source, handler);
    this.fields = fields != null ? fields : new HashMap();
  }

  public void readEntries(boolean close, boolean emitDocEvents) {
    char[] text = readAll();
    String s = new String(text, 0, position);
    int n = s.length(), start = 0;
    for (int i = 0, eol; i < n; i = eol + 1) {
      eol = s.indexOf('\n', i);
      if (eol < 0)
        eol = n;
      int open = s.indexOf('{', i), colon = s.indexOf("}:", i);
      if (s.charAt(i) == '@' && open >= 0 && open < eol) {
        start = i;
        if (emitDocEvents)
          startDocument(s.substring(open + 1, eol).trim());
      } else if (s.charAt(i) == '}') {
        // Passes the closing line's offset and its distance from the record's '@' line.
        endDocument(i, i - start, emitDocEvents);
      } else if (open > i && colon > open && colon < eol) {
        String name = s.substring(i, open).trim().toLowerCase();
        int from = colon + 2;
        if (from < n && (s.charAt(from) == '\t' || s.charAt(from) == ' '))
          from++;
        // Example: "Title{5}: Hello" gives open 5, colon 7, from 9, then 10 after skipping the
        // space, and to 15, which selects "Hello".
        int to = Math.min(n, from + Integer.parseInt(s.substring(open + 1, colon).trim()));
        FieldInfo fi = (FieldInfo) fields.get(name);
        // An unknown attribute gets a type-3 FieldInfo, and later records reuse it.
        if (fi == null) {
          fi = new FieldInfo(name, 3, 0);
          fields.put(name, fi);
        }
        handler.emit(3, 33, 0, 0, fi);
        handler.characters(text, from, to, from);
        handler.finish();
        handler.emit(4, 33, 0, 0, null);
        // A value can hold newlines, so the next line is found after the value's end.
        eol = s.indexOf('\n', to);
        if (eol < 0)
          eol = n;
      }
    }
  }
}
