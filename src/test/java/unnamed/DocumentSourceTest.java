/*
 * Feeds files of each supported format through DocumentSource and a WordBreakTokenizer into a
 * recording sink, then compares the recorded text. That text covers document keys and dates,
 * nested fields, saved values, passage breaks, and each word with its character offset. Offsets
 * count decoded characters, so the UTF-16 byte order mark does not shift them. Within one file
 * they run from the start of the file across all its documents.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentSourceTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** records documents, fields, saved values, passage breaks and words with their offsets */
  static class Sink extends TokenizerConfig {
    StringBuffer out = new StringBuffer();

    /**
     * Only the kind and type pairs below are printed; any other kind-5 event is a word, recorded
     * as its original text and begin offset.
     */
    public void handle(int kind, int type, int begin, int end, Object p) {
      if (kind == 3 && type == 1)
        out.append("<").append(p).append("> ");
      else if (kind == 4 && type == 1)
        out.append("</> ");
      else if (kind == 3 && type == 33)
        out.append(((FieldInfo) p).name).append("[ ");
      else if (kind == 4 && type == 33)
        out.append("] ");
      else if (kind == 5 && type == 2)
        out.append("=").append(p).append(" ");
      else if (kind == 2 && type == 0)
        out.append("| ");
      else if (kind == 5)
        out.append(((TextValue) p).getOriginal()).append("@").append(begin).append(" ");
    }

    /**
     * Does nothing; the sink only records what handle receives.
     */
    public void process() {
    }
  }

  /** writes the text in UTF-16, the encoding every source here is read in */
  File write(String name, String text) throws Exception {
    File f = tmp.newFile(name);
    FileOutputStream os = new FileOutputStream(f);
    os.write(text.getBytes("UTF-16"));
    os.close();
    // Sets a modification time in milliseconds, which head expects back in seconds: 1000000000000
    // / 1000.
    f.setLastModified(1000000000000L);
    return f;
  }

  /**
   * Runs one source into a fresh sink and returns what it recorded. With emitDocEvents false, the
   * key, the date and the end-of-document mark are left out.
   */
  String parse(String location, boolean emitDocEvents) {
    Sink sink = new Sink();
    DocumentSource src = new DocumentSource(location, "en", "UTF-16");
    src.getParser(new WordBreakTokenizer(sink)).readEntries(true, emitDocEvents);
    src.close();
    return sink.out.toString();
  }

  /** the key/date header a source opens its document with */
  static String head(String key) {
    return "<" + key + "> date[ =1000000000 ] ";
  }

  @Test
  public void parsesEachFormat() throws Exception {
    String p = write("a.txt", "Caf\u00e9 two.\n\n Three").getPath();
    // The blank line gives a passage break, and Three sits at 12, after the two newlines and a
    // space.
    assertEquals(head(p) + "Caf\u00e9@0 two@5 | Three@12 </> ", parse(p, true));

    p = write("a.html", "<p>A&#x42;c<!-- x --> d&amp;e</p><script>f</script>\n").getPath();
    // The character reference and the comment count in the offsets (d at 22), while the script
    // text yields no words.
    assertEquals(head(p) + "ABc@3 d&e@22 </> ", parse(p, true));

    p = write("a.xml", "<doc><title>Big Cats</title><body>Hi</body></doc>").getPath();
    assertEquals(head(p) + "enc[ =UTF-16 ] doc[ title[ Big@0 Cats@4 ] body[ Hi@0 ] ] </> ",
        parse(p, true));

    p = write("a.trec", "<DOC><DOCNO> d1 </DOCNO><TEXT>one</TEXT></DOC>\n"
        + "<DOC><DOCNO>d2</DOCNO>two</DOC>").getPath();
    // The DOCNO text is trimmed to form the key. two at 69 counts from the start of the file, past
    // the first document and its newline.
    assertEquals(head("d1") + "one@30 </> " + head("d2") + "two@69 </> ", parse(p, true));

    p = write("a.soif", "@FILE { http://x/a\nTitle{8}:\tBig Cats\nBody{2}: Hi\n}\n").getPath();
    // Field names are lowercased, and word offsets count from the start of the file (Big at 29).
    assertEquals(head("http://x/a") + "title[ Big@29 Cats@33 ] body[ Hi@47 ] </> ", parse(p, true));

    p = write("a.sjg", "title;c;tis;Big Cats\nn;i;s;7\n").getPath();
    // The third column decides the output: tis gives the words and the saved value, s gives only
    // the saved value, and an empty column gives neither, as the e.sjg lines show.
    assertEquals(head(p) + "title[ Big@0 Cats@4 =Big Cats ] n[ =7 ] </> ", parse(p, true));
    assertEquals("n[ ] m[ =Big ] ", parse(write("e.sjg", "n;c;;Big Cats\nm;;s;Big").getPath(), false));

    File z = tmp.newFile("a.zip");
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(z));
    // The nested archive entry is skipped. Each entry's key is the URL that buildUrl makes from
    // the archive path and entry name, and parsing that URL alone reads just that one entry.
    String[] entry = {"b.txt", "one", "c.html", "<b>two</b>", "d.zip", "archive in the archive: skipped"};
    for (int i = 0; i < entry.length; i += 2) {
      ZipEntry e = new ZipEntry(entry[i]);
      e.setTime(1000000000000L);
      zos.putNextEntry(e);
      zos.write(entry[i + 1].getBytes("UTF-16"));
    }
    zos.close();
    String b = ZipDocumentProcessor.buildUrl(z.getPath(), "b.txt");
    String c = ZipDocumentProcessor.buildUrl(z.getPath(), "c.html");
    assertEquals(head(b) + "one@0 </> " + head(c) + "two@3 </> ", parse(z.getPath(), true));
    assertEquals("one@0 ", parse(b, false));
  }

  @Test
  public void unknownExtensionIsText() throws Exception {
    String p = write("a.foo", "x\n\ny").getPath();
    assertEquals("x@0 | y@3 ", parse(p, false));
  }

  @Test
  public void missingFileGivesNoParser() {
    // A missing file, or an entry URL into a missing archive, yields a null parser rather than an
    // exception.
    assertNull(new DocumentSource(new File(tmp.getRoot(), "none.txt").getPath()).getParser(
        new WordBreakTokenizer(new Sink())));
    assertNull(new DocumentSource("zip://" + tmp.getRoot() + "/none.zip?a.txt").getParser(
        new WordBreakTokenizer(new Sink())));
  }

  @Test
  public void callerOpenedDocumentGetsNoHeader() throws Exception {
    assertEquals("n[ Big@0 ] ", parse(write("b.sjg", "n;c;ti;Big").getPath(), false));
    assertEquals("A@3 ", parse(write("b.html", "<i>A</i>").getPath(), false));
    assertEquals("a[ A@0 ] ", parse(write("b.xml", "<a>A</a>").getPath(), false));
    assertEquals("d@21 ", parse(write("b.trec", "<DOC><DOCNO>1</DOCNO>d</DOC>").getPath(), false));
  }

  @Test
  public void processTaskDeliversThroughMessageHandler() throws Exception {
    Sink sink = new Sink();
    String p = write("c.txt", "One").getPath();
    new MessageHandler(null, sink).createHandle(new DocumentSource(p, "en", "UTF-16")).process();
    assertEquals(head(p) + "One@0 </> ", sink.out.toString());
  }
}
