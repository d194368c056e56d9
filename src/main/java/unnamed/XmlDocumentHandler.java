package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX Handler which turns events from an XML source into
 * entries in a TextAccumulatingHandler.
 */
public class XmlDocumentHandler extends DefaultHandler {

	/** log **/

	protected static Logger log = Logger.getInstance();

	/** log tag **/

	protected static String logTag = "XMLA";

	/** input document **/

	protected DocumentSource document;

	/** sink for built data **/

	protected TextAccumulatingHandler sink;

	/** flag to enter some header info at the start of the document */

	protected boolean emitHeader;

	/** map of field info structs */

	protected Map tagCache;

	/** character offset within the current element **/

	protected int charOffset;

	/** flag indicating whether the document was started **/

	protected boolean started;

	/** SAX parser to run parsing **/

	protected XMLReader xmlReader;

	/**
	 * SAX characters worker method. passes the characters on to the sink
	 * and advances the character offset.
	 */

	public void characters(char[] ch, int start, int length) {
		sink.characters(ch, start, start + length, charOffset);
		charOffset += length;
	}

	/**
	 * driver method. parses the source file as an XML document.
	 */

	public void parse() {

		Reader r = document.openReader();
		if (r == null)
			return;

		try {
			xmlReader.parse(new InputSource(r));
		} catch (SAXParseException e) {
			Logger.warn(logTag, 0,
					"Error parsing: " + document.location + " "
							+ e.getLineNumber() + " " + e.getMessage());
			endDocument();
		} catch (SAXException e) {
			Logger.warn(logTag, 0, "Error parsing: " + document.location 
					+ " line: " + e.getMessage());
			endDocument();
		} catch (IOException e) {
			Logger.warnCause(logTag, 0, "Error reading: " + document.location, e);
			endDocument();
		}
	}

	/**
	 * SAX startElement worker method. Emits a field-start token for
	 * the element, creating a field info entry for the tag name on
	 * first use.
	 */

	public void startElement(String namespaceURI, String localName,
			String rawName, Attributes atts) {

		FieldInfo fi;
		String tagName;

		charOffset = 0;

		// lookup a field info entry for this tag

		tagName = rawName.toLowerCase();
		if ((fi = (FieldInfo) tagCache.get(tagName)) == null) {
			// create the tag cache entry if missing

			fi = new FieldInfo(tagName, 3, 0);
			tagCache.put(tagName, fi);
		}

		sink.emit(3, 33, 0, 0, fi);

	}

	/**
	 * SAX endElement worker method. Emits a field-end token.
	 */

	public void endElement(String namespaceURI, String localName, String rawName) {
		sink.emit(4, 33, 0, 0, null);
	}

	/**
	 * emit a set of tokens at the start of the document to make content 
	 * searchable.  The token format is the document key first, then the
	 * document date, and then the encoding.
	 */

	public void startDocument() {
		if (emitHeader) {
			sink.emit(3, 1, 0, 0,
					document.location);

			sink.emit(3, 33, 0, 0,
					tagCache.get("date"));
			sink.emit(5, 2, 0, 0,
					(new Integer((int) (document.lastModified / 1000)))
							.toString());
			sink.emit(4, 33, 0, 0, null);

			if (document.encoding != null) {
				sink.emit(3, 33, 0, 0,
						tagCache.get("enc"));
				sink.emit(5, 2, 0, 0,
						document.encoding);
				sink.emit(4, 33, 0, 0, null);
			}
		}

		started = true;
	}

	/**
	 * emits the end-of-document tokens if the document was started.
	 */

	public void endDocument() {
		if (!started)
			return;

		sink.emit(1, 5, charOffset,
				charOffset, new Long(document.length));

		if (emitHeader) {
			sink.emit(4, 1, 0, 0,
					new Long(System.currentTimeMillis()));
		}

	}

	/**
	 * creates a handler that parses the given document into the given sink.
	 */

	public XmlDocumentHandler(DocumentSource d,
			TextAccumulatingHandler acc) throws SAXException {
		super();

		document = d;
		sink = acc;
		tagCache = new HashMap();
		tagCache.put("dockey", new FieldInfo(Constants.DOCKEY_FIELD,
				4, 5));
		tagCache.put("date", new FieldInfo("date", 4, 3));
		tagCache.put("enc", new FieldInfo("enc", 4, 5));

		// create an XML parser from a factory method, and hook the
		// parser into the current object.

		xmlReader = XMLReaderFactory.createXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.setErrorHandler(this);
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",	false);
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

}
