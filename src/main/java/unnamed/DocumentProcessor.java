package unnamed;

import java.io.IOException;

/**
 * Base of the document parsers: reads a DocumentSource and passes its
 * contents as events to a TextAccumulatingHandler.
 */
public abstract class DocumentProcessor {
  protected static String logTag = "DP";

  /** the source being parsed */
  protected DocumentSource source;

  /** the handler receiving the events */
  protected TextAccumulatingHandler handler;

  /** character offset reached in the source */
  protected int position;

  /** the handler given to the parsers of archive entries */
  protected TextAccumulatingHandler context;

  public DocumentProcessor(DocumentSource source, TextAccumulatingHandler handler) {
    this.source = source;
    this.handler = handler;
    context = handler;
  }

  /**
   * Parses the source into the handler. With emitDocEvents each document is
   * opened and closed here under its key, after a date header; without
   * it the caller has opened the document.
   */
  public abstract void readEntries(boolean close, boolean emitDocEvents);

  public void execute(boolean emitDocEvents) {
    readEntries(true, emitDocEvents);
  }

  /** opens a document under the key, which the indexer saves, with the date field */
  protected void startDocument(String key) {
    handler.emit(3, 1, 0, 0, key);
    handler.emit(3, 33, 0, 0, new FieldInfo("date", 4, 3));
    handler.emit(5, 2, 0, 0, Integer.toString((int) (source.lastModified / 1000)));
    handler.emit(4, 33, 0, 0, null);
  }

  /** ends a document of the given length at offset pos, closing it if it was opened here */
  protected void endDocument(int pos, long length, boolean emitDocEvents) {
    handler.finish();
    handler.emit(1, 5, pos, pos, Long.valueOf(length));
    if (emitDocEvents)
      handler.emit(4, 1, pos, pos, null);
  }

  /** reads the whole source; position is left at its length */
  protected char[] readAll() {
    char[] text = new char[8 * 1024];
    try {
      for (int n; (n = source.reader.read(text, position, text.length - position)) > 0; )
        if ((position += n) == text.length)
          text = TextUtils.copyCharArray(text, 2 * position);
    } catch (IOException ex) {
      Logger.errorCause(logTag, 1, "Error reading: " + source.location, ex);
    }
    return text;
  }
}
