/*
 * Creates posting entries by numeric type: ids 0 to 2 map to built-in classes, and other ids are
 * looked up in a class registry and instantiated reflectively. readEntry pairs creation with
 * deserializing, and idOf maps type names to these ids.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EntryFactory {
    protected static Logger log = Logger.getInstance();
    protected static int defaultLevel = 3;
    protected static Map classes = new HashMap();
    protected static Map typeIds = new HashMap();
    protected static String entryLogTag = "EF";
    static {
      typeIds.put("AWord", new Integer(0));
      typeIds.put("Word",  new Integer(1));
      typeIds.put("Doc",   new Integer(2));
    }
    public static Postings createEntry(int type) {
        switch (type) {
        case 0:
            return new AWordEntry();
        case 1:
            return new WordEntry();
        case 2:
            return new DocEntry();
        default:
            // Unregistered types yield null; reflection failures are logged and also yield null.
            Class c = (Class) classes.get(new Integer(type));
            try {
                return c == null ? null : (Postings)c.newInstance();
            } catch (InstantiationException ex) {
                Logger.warnCause(entryLogTag, 2, "Exception creating entry", ex);
            } catch (IllegalAccessException ex) {
                Logger.warnCause(entryLogTag, 2, "Exception creating entry", ex);
            }
            return null;
        }
    }
    public static Postings readEntry(ReadContext rc, int type, DataInput in) {
       Postings result = createEntry(type);
       if (result == null) {
           return null;
       }
       try {
           result.readFrom(rc, in);
       } catch (IOException ex) {
           Logger.warnCause(entryLogTag, 2, "Exception creating entry", ex);
           // A partly read entry is discarded rather than returned.
           result = null;
       }
       return result;
    }
    protected static Class classFor(int type) {
       return (Class)classes.get(new Integer(type));
    }
    public static int idOf(String typeName) {
        Integer i = (Integer)typeIds.get(typeName);
        // Unknown names give -1, which createEntry answers with null unless -1 is registered.
        return (i == null) ? -1 : i.intValue();
    }
}
