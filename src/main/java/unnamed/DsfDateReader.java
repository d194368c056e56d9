/*
 * Stores a date field as one 32-bit count of seconds since the epoch per value, and reads each
 * value back as a Date. addValue takes a plain integer or a date string in the default locale
 * format, and stores 0 when neither parses. readString serves the arrays filled by initCache once
 * loaded is set; before that it reads the single value from the file.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class DsfDateReader extends IntegerField {
  protected Date[] dates;
  protected static long msPerDay = 24 * 3600 * 1000;
  protected static DateFormat dateFormat = DateFormat.getDateInstance();
  protected static String logTag = "DSF";
  
  public int getType() {
    return 3;
  }
  
  public Cursor createIterator(ReadContext ctx, int op, Object value) {
    // Dates and query elements get a DateFieldIterator; any other value type gets null, meaning no
    // cursor.
    if ((value instanceof Date) || (value instanceof QueryElement))
      return new DateFieldIterator(this, ctx, op, value);
    
    return null;
  }
  
  public void addValue(int docId, String value) {
    try {
      // A numeric string is taken as seconds already; only when that fails is it parsed as a date.
      this.appendIntValue(docId, Integer.parseInt(value));
    } catch (NumberFormatException ex) {
      try {
        // Milliseconds are cut to seconds, so 1,700,000,000,000 ms becomes 1,700,000,000.
        this.appendIntValue(docId, (int)(dateFormat.parse(value).getTime() / 1000));
      } catch (ParseException dateEx) {
        Logger.getInstance();
        Logger.warn(logTag, 2, "Unable to parse date for field " +
            info.name + " \"" + value + "\"");
        // An unparseable value still gets a slot, and it reads back as the epoch.
        this.appendIntValue(docId, 0);
      }
    }
  }

  public Object readString(int valueId) throws IOException {
    if (loaded) {
      // Value ids start at 1; id 0 and ids past count give the epoch.
      if (valueId > 0 && valueId <= count)
        return dates[valueId];
      else
        return new Date(0);
    }

    // The long cast comes before the multiply, because seconds times 1000 overflows int for any
    // value above 2,147,483.
    return new Date((long)readIntValue(valueId) * 1000);
  }
  
  protected void initCache() throws IOException {
    int j = 0;

    if (loaded)
      return;
    
    BitStream read = new BitStream(1);
    dates = new Date[count + 1];
    values = new int[count + 1];
    
    for (int i = 0; i < count; i++) {
      // Values are stored in chunks of valuesPerChunk. At each chunk start the file is moved to
      // that chunk's pointer and the bit stream is refilled, under a lock on file so another
      // reader's seek cannot come between the two steps.
      if (i % valuesPerChunk == 0) {
        synchronized (file) {
          file.seek(filePointers[j++]);
          read.fill(file);
        }
      }
      
      // Both arrays are filled at i + 1 to match the 1-based ids that readString uses.
      dates[i + 1] = new Date((values[i + 1] = read.readBits(32)) * 1000L);
    }

    loaded = true;
  }

  public DsfDateReader(FieldInfo fi) {
    super(fi);
  }

  public DsfDateReader(RandomAccessFile dsfFile) throws IOException {
    super(dsfFile);
  }
}
