package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDocumentProcessor extends DocumentProcessor {
  protected String entryQuery;

  protected static Logger log = Logger.getInstance();
  protected static String zipPrefix = "zip://";
  protected static Map processors;
  protected static String logTag = "ZP";

  protected String zipPath;
  protected ZipFile zipFile;
  protected EntryProcessor processor;

  static {
    // Created before any registration, because registerProcessor locks on this map.
    processors = new HashMap();
    // Each name is resolved to a class now; a missing class is logged and leaves its extension
    // unregistered.
    registerProcessor("zip", "unnamed.EntryProcessor");
    registerProcessor("sxi", "unnamed.OfficeEntryProcessor");
    registerProcessor("sxw", "unnamed.OfficeEntryProcessor");
    registerProcessor("sxc", "unnamed.OfficeEntryProcessor");
    registerProcessor("sxg", "unnamed.OfficeEntryProcessor");
    registerProcessor("sxm", "unnamed.OfficeEntryProcessor");
  }

  public void close() {
    // Does nothing if no archive was opened; errors while closing are ignored.
    if (zipFile != null)
      try { zipFile.close(); } catch (IOException ex) { };
  }

  public void readEntries(boolean close, boolean emitDocEvents) {
    // Set before processing so every entry sees it.
    processor.emitDocEvents = emitDocEvents;
    if (entryQuery != null) {
      // One entry, named by the query part of the source location; the archive stays open for
      // close().
      ZipEntry entry = zipFile.getEntry(getQuery(source.location));
      processor.process(context, entry);
    } else {
      for (Enumeration e = zipFile.entries(); e.hasMoreElements(); )
        processor.process(context, (ZipEntry)e.nextElement());
      // After a full pass the archive is closed here.
      try { zipFile.close(); } catch (IOException ex) { };
    }
  }

  protected EntryProcessor createProcessor(String ext, String encoding) {
    synchronized (processors) {
      // An extension with no registered class gives a null processor.
      Class cls = (Class) processors.get(ext);

      if (cls == null)
        return null;

      try {
        // A new instance for each archive, sharing this archive and the source encoding;
        // instantiation failures also give null.
        EntryProcessor p = (EntryProcessor) cls.newInstance();
        p.encoding = encoding;
        p.zipFile = zipFile;
        return p;
      } catch (InstantiationException ex) {
      } catch (IllegalAccessException ex) {
      }

      return null;
    }
  }

  public static String buildUrl(String zipPath, String entryPath) {
    return new StringBuffer().
        append(zipPrefix).append(zipPath).append('?').append(entryPath).toString();
  }

  public static String getQuery(String zipUrl) {
    int qpos = zipUrl.indexOf('?');

    // Returns everything after the first '?', or "" if there is none.
    if (qpos >= 0)
      return zipUrl.substring(qpos + 1);

    return "";
  }

  public static String getZipPath(String zipUrl) {
    int zipPrefixLength = zipPrefix.length();
    int qpos = zipUrl.indexOf('?');

    if (qpos >= 0)
      return zipUrl.substring(zipPrefixLength, qpos);

    return zipUrl.substring(zipPrefixLength);
  }

  public static void registerProcessor(String ext, String name) {
    synchronized (processors) {
      try {
        Class cls = Class.forName(name);
        processors.put(ext, cls);
      } catch (ClassNotFoundException ex) {
        Logger.error(logTag, 1, "ZipEntryProcessor not found: "+name);
      }
    }
  }

  public static boolean isZipUrl(String s) {
    return s.startsWith(zipPrefix);
  }

  public ZipDocumentProcessor(DocumentSource source, TextAccumulatingHandler sink)
      throws IOException {
    super(source, sink);

    if (isZipUrl(super.source.location)) {
      zipPath = getZipPath(super.source.location);
      entryQuery = getQuery(super.source.location);
      if (entryQuery.length() == 0)
        entryQuery = null;

      try {
        zipFile = new ZipFile(zipPath);

        // The processor is chosen by the archive's own extension, lowercased, so "Doc.SXW" picks
        // the sxw entry.
        String ext = TextUtils.afterLastDot(zipPath).toLowerCase();
        processor = createProcessor(ext, super.source.encoding);
      } catch (IOException ex) {
        Logger.error(logTag, 1, "Error opening zip file: "+zipPath);
        // Logged, then rethrown so the caller sees the failure.
        throw ex;
      }
    } else {
      zipPath = source.location;
      entryQuery = null;

      try {
        zipFile = new ZipFile(super.source.location);
      } catch (IOException ex) {
        Logger.error(logTag, 1, "Error opening zip file: "+super.source.location);
        throw ex;
      }

      // A plain path uses the extension recorded on the source instead.
      processor = createProcessor(super.source.extension, super.source.encoding);
    }
  }
}
