/*
 * Reads a document source in chunks of 8K characters and passes the text to the handler. It emits
 * a passage break wherever whitespace holding two or more newlines follows text. When asked, it
 * brackets the output with document events that carry the source location and its last-modified
 * time divided by 1000. It calls handler.finish before the closing length event.
 */
package unnamed;

import java.io.IOException;

public class PassageWriter
extends DocumentProcessor
{

  protected int newlineCount = 0;
  protected int charsRead;
  protected int segStart;
  protected int segLength;
  protected int lastEnd;
  protected char[] buffer;

  public PassageWriter(DocumentSource source, TextAccumulatingHandler handler)
  {
    super(source, handler);
    buffer = new char[8*1024];
    lastEnd = 0;
  }

 public void readEntries(boolean close, boolean emitDocEvents)
  {
    boolean inWhiteSpace = false;

    if (emitDocEvents)
    {
      handler.emit(3, 1,
                         0, 0, source.location);
      
      handler.emit(3, 33,
                         0, 0, new FieldInfo("date", 4, 3));
      handler.emit(5, 2,
                         0, 0, new java.lang.Integer((int)(source.lastModified/1000)).toString());
      handler.emit(4, 33,
                         0, 0, null);
    }

    while (true)
    {
      try
      {
        // A read error is treated like end of input, so the loop ends and the closing events are
        // still emitted.
        charsRead = source.reader.read(buffer, 0, buffer.length);
      }
      catch (IOException e)
      {
        charsRead = -1;
      }

      if (charsRead <= 0)
        break;

      segStart = 0;
      segLength = 0;

      // newlineCount is a field, so newlines counted at the end of one chunk still count towards a
      // break at the start of the next.
      for (int i = 0; i < charsRead; i++)
      {
        char c = buffer[i];
        if (!Character.isWhitespace(c))
        {
          // More than one newline between text starts a new passage.
          if (newlineCount > 1 && inWhiteSpace)
          {
            // The segment is flushed before the break event, so the text before the break reaches
            // the handler first.
            flushSegment();
            handler.emit(2,
                               0, position, position, null);
          }
          newlineCount = 0;
          inWhiteSpace = true;
        }
        else if (c == '\n')
          newlineCount++;

        position++;
        segLength++;
      }
      flushSegment();
    }

    handler.finish();

    handler.emit(1,
                       5, position, position, new Long(source.getLength()));
    if (emitDocEvents)
      handler.emit(4, 1,
                         position, position, null);
  }

  /**
   * Passes the position of the previous flush along with the characters, then records the current
   * position for the next call.
   */
  protected void flushSegment()
  {
    handler.characters(buffer, segStart, segLength, lastEnd);
    lastEnd = position;
    segStart = segLength;
  }

}
