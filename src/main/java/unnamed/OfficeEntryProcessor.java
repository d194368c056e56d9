package unnamed;

import java.util.zip.ZipEntry;

/**
 * Parses office archives, whose text is held in their content.xml entry.
 */
public class OfficeEntryProcessor extends EntryProcessor {
  public void process(TextAccumulatingHandler handler, ZipEntry entry) {
    if (entry.getName().equals("content.xml"))
      super.process(handler, entry);
  }
}
