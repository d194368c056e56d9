/*
 * Parses the whole source with an XmlDocumentHandler feeding the handler, emitting document header
 * events only when asked, and logs a SAXException against the source location instead of throwing
 * it.
 */
package unnamed;

import org.xml.sax.SAXException;

/**
 * Parses an XML file, each element as a field, through an XmlDocumentHandler.
 */
public class XmlParser extends DocumentProcessor {
  protected static String logTag = "XMLP";

  public XmlParser(DocumentSource source, TextAccumulatingHandler handler) {
    super(source, handler);
  }

  public void readEntries(boolean close, boolean emitDocEvents) {
    try {
      XmlDocumentHandler h = new XmlDocumentHandler(source, handler);
      h.emitHeader = emitDocEvents;
      h.parse();
    } catch (SAXException ex) {
      Logger.errorCause(logTag, 1, "No XML parser for: " + source.location, ex);
    }
  }
}
