/*
 * Imports a line-based dictionary as field events: each non-blank line
 * "name;format;attributes;value" becomes a field start carrying the name, flag bits and base code,
 * then the value text, a finish call and a field end. When asked, the run is wrapped in document
 * start and end events, with a leading date field holding the source's last-modified time in
 * seconds.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

public class DictionaryImporter extends DocumentProcessor {
    public void readEntries(boolean close, boolean emitDocEvents) {

        BufferedReader r = new BufferedReader(source.reader);

        if (emitDocEvents) {
          handler.emit(3, 1, 0, 0, source.location);

          handler.emit(3, 33, 0, 0, new FieldInfo("date", 4, 3));
          handler.emit(5, 2, 0, 0,  ((new Integer((int)(source.lastModified/1000))).toString()));
          handler.emit(4, 33, 0, 0, null);
        }
        try {
            String s;
            while ((s = r.readLine()) != null) {
           s = s.trim();
           if (s.length() == 0) continue;
           // Limit -1 keeps trailing empty fields; a line with fewer than three fields throws an
           // index exception that is not caught here.
           String[] fields = s.split(";", -1);
           String name = fields[0];
           String fmt  = fields[1];
           String attr = fields[2];
           String val = fields.length > 3 ? fields[3] : "";
           // An empty format falls back to 'c', like unknown letters.
           char c = fmt.length() > 0 ? fmt.charAt(0) : 'c';
           int base;
           switch (c) {
              case 'c': base = 5; break;
              case 'd': base = 3; break;
              case 'f': base = 2; break;
              case 'i': base = 1; break;
              default: base = 5; break;
           }
           int flags = 0;
           // Attribute letters OR together, e.g. "ts" gives 1|4 = 5; unknown letters are ignored.
           for (int i = 0; i < attr.length(); i++) {
             switch (attr.charAt(i)) {
               case 'i' : flags|= 2; break;
               case 'r' : flags|= 8; break;
               case 's' : flags|= 4; break;
               case 't' : flags|= 1; break;
             }
           }

            handler.emit(3, 33, 0, 0, new FieldInfo(name, flags, base));
            handler.characters(val.toCharArray(),0, val.length(), 0);
            handler.finish();
            handler.emit(4, 33, 0, 0, null);
           }
        } catch (IOException ex) {
            // Read errors are logged and the document end event is still emitted.
            Logger.errorCause(logTag, 1, "Error reading: " + source.location, ex);
        }
        if (emitDocEvents) {
          handler.emit(4, 1, position,
                       position, null);
        }

    }
    public DictionaryImporter(DocumentSource source, TextAccumulatingHandler receiver) {
        super(source, receiver);
    }
}
