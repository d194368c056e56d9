package unnamed;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Parses the entries of a zip archive: each entry is read as a
 * DocumentSource addressed zip://archive?entry by the parser for its type.
 * Directories and archives held in the archive are skipped.
 */
public class EntryProcessor {
  protected static String logTag = "ZEP";

  /** encoding of the entries' text */
  protected String encoding;

  /** the archive holding the entries */
  protected ZipFile zipFile;

  /** whether each entry is a document of its own */
  protected boolean emitDocEvents;

  public void process(TextAccumulatingHandler handler, ZipEntry entry) {
    if (entry.isDirectory()
        || ZipDocumentProcessor.processors.containsKey(TextUtils.afterLastDot(entry.getName()).toLowerCase()))
      return;
    DocumentSource src = new DocumentSource(2,
        ZipDocumentProcessor.buildUrl(zipFile.getName(), entry.getName()), "en", encoding);
    try {
      src.stream = zipFile.getInputStream(entry);
    } catch (IOException ex) {
      Logger.errorCause(logTag, 1, "Error reading zip entry: " + src.location, ex);
      return;
    }
    src.length = entry.getSize();
    src.lastModified = entry.getTime();
    DocumentProcessor p = src.getParser(handler);
    if (p != null)
      p.readEntries(true, emitDocEvents);
    src.close();
  }
}
