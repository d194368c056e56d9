package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * A source of document text: a string, a file, a URL or an archive.
 * It opens a reader on the location with the given encoding and picks
 * a parser according to the location's extension.
 */
public class DocumentSource {
	protected static Logger logger;
	protected InputStream stream;
	protected String language;
	protected static HashMap languageMap = new HashMap<>();
	protected String extension;
	/** 1 string, 2 file, 3 URL, 4 archive */
	protected int type = 2;
	protected long skipBytes;
	protected Reader reader;
	protected String encoding;
	protected long length;
	protected ZipDocumentProcessor archive;
	protected String location;
	protected static String logTag;
	protected long lastModified;

	static {
		languageMap.put("zh", new Integer(1));
		languageMap.put("kr", new Integer(1));
		logger = Logger.getInstance();
		logTag = "DD";
	}

	public DocumentSource(int type, String location, String language, String encoding) {
		this.type = type;
		this.location = location;
		this.language = language;
		this.encoding = encoding;
		extension = TextUtils.afterLastDot(this.location).toLowerCase();
	}

	public DocumentSource(String location) {
		this(guessType(location), location, "en", "8859_1");
	}

	public DocumentSource(String location, String language, String encoding) {
		this(guessType(location), location, language, encoding);
	}

	public DocumentSource(int type, String location) {
		this(type, location, "en", "8859_1");
	}

	public DocumentSource() {
		this(0, "", "en", "8859_1");
	}

	public String toString() {
		return location;
	}

	/**
	 * Returns a Reader for the character stream coming from this DocumentSource.
	 * The text is taken by interpreting whatever stream of bytes is coming from
	 * InputStream or defined by the location.
	 */
	public Reader openReader() {

		if (reader != null)
			return reader;

		if (stream != null) {
			try {
				reader = new InputStreamReader(stream, encoding);
			} catch (java.io.UnsupportedEncodingException ex) {
				Logger.error(logTag, 1,
				"Unsupported encoding: " + encoding);
				return null;
			}
			return reader;
		}

		switch (type) {

		case 1 :
			if (location == null)
				return null;
			stream = null;
			reader = new StringReader(location);
			break;

		case 2 :
			try {
				File file = new File(location);
				stream = new FileInputStream(file);
				length = file.length();
				lastModified = file.lastModified();
				reader = new InputStreamReader(stream, encoding);
			} catch (FileNotFoundException ex) {
				Logger.error(logTag, 1,
				"File not found: " + location);
				return null;
			} catch (UnsupportedEncodingException ex) {
				Logger.error(logTag, 1,
				"Unsupported encoding: " + encoding);
				return null;
			}
			break;

		case 3 :
			try {
				URL url = new URL(location);
				URLConnection conn = url.openConnection();
				length = conn.getContentLength();
				lastModified = conn.getLastModified();
				stream =
					conn.getInputStream();
				reader = new InputStreamReader(stream, encoding);
			} catch (MalformedURLException ex) {
				Logger.warn(logTag, 2,
				"Malformed URL: " + location);
				return null;
			} catch (IOException ex) {
				Logger.error(logTag, 1,
				"Unable to access URL: " + location);
				return null;
			}
			break;
		default :
			return null;
		}

		// skip to the first byte of interest in the document
		if (skipBytes > 0) {
			try {
				reader.skip(skipBytes);
			} catch (IOException ex) {
				Logger.error(logTag, 1,
				"Unable to skip to position: " + skipBytes + " in " + location);
				return null;
			}
		}
		return reader;
	}

	/** guess the source type from the form of the location */
	public static int guessType(String location) {
		try {
			new URL(location);
			return 3;
		} catch (MalformedURLException ex) {
			if (ZipDocumentProcessor.isZipUrl(location))
				return 4;
			return 2;
		}
	}

	/** close the reader, stream and archive if open */
	public void close() {
		try {
			if (reader != null)
				reader.close();
			if (stream != null)
				stream.close();
			if (archive != null)
				archive.close();
		} catch (IOException ex) {
			Logger.error(logTag, 1,
			"Error closing location: " + location);
		}
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** return the document itself */
	public String getLocation() {
		return location;
	}

	/** length of the document in bytes */
	public long getLength() {
		return length;
	}

	/** return a parser for this source, opening the reader if needed */
	public DocumentProcessor getParser(TextAccumulatingHandler handler) {
		if (type == 4) {
			try {
				archive = new ZipDocumentProcessor(this, handler);
				return archive;
			} catch (IOException ex) {
				return null;
			}
		}
		if (reader == null)
			openReader();
		if (reader == null)
			return null;
		if (!reader.markSupported())
			return createParser(handler);
		return createBufferedParser(handler);
	}

	protected DocumentProcessor createBufferedParser(TextAccumulatingHandler handler) {
		return createParser(handler);
	}

	protected DocumentProcessor createDefaultParser(TextAccumulatingHandler handler) {
		return new PassageWriter(this, handler);
	}

	/** choose the parser by the extension of the location */
	protected DocumentProcessor createParser(TextAccumulatingHandler handler) {
		if (type == 1)
			return createDefaultParser(handler);
		if (extension.equals("html") || extension.equals("htm"))
			return new HtmlParser(this, handler);
		if (extension.equals("txt"))
			return new PassageWriter(this, handler);
		if (extension.equals("sjg"))
			return new DictionaryImporter(this, handler);
		if (extension.equals("soif"))
			return new SoifParser(this, handler, null);
		if (extension.equals("trec"))
			return new TrecParser(this, handler);
		if (extension.equals("xml"))
			return new XmlParser(this, handler);
		if (extension.equals("zip")) {
			try {
				return new ZipDocumentProcessor(this, handler);
			} catch (IOException ex) {
				return null;
			}
		}
		if (!extension.equals("sxi") && !extension.equals("sxw") && !extension.equals("sxc")
			&& !extension.equals("sxm") && !extension.equals("sxg"))
			return createDefaultParser(handler);
		// these archives hold UTF-8 content
		encoding = "UTF-8";
		try {
			return new ZipDocumentProcessor(this, handler);
		} catch (IOException ex) {
			return null;
		}
	}

	public TextAccumulatingHandler createTokenHandler(TokenizerConfig sink,
	boolean addWordPositions) {
		return new WordBreakTokenizer(sink, addWordPositions, true, addWordPositions);
	}

	/** Open up a reader on this and send the chars out piped to a new accumulator */
	public TextAccumulatingHandler createPipe(Navigator sink,
	boolean addWordPositions) {
		return new SentenceSplitter(sink);
	}
}
