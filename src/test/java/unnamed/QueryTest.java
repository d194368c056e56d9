package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.kt.search.Result;
import com.sun.kt.search.SearchEngine;

public class QueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final FieldInfo BODY = new FieldInfo("body", 3, 5);
	static final FieldInfo NUM = new FieldInfo("num", 4, 1);
	static final FieldInfo DATE = new FieldInfo("date", 4, 3);
	static final FieldInfo TITLE = new FieldInfo("title", 4, 5);

	CacheStore store;

	static void field(WordBreakTokenizer tok, FieldInfo f, String value) {
		tok.emit(3, 33, 0, 0, f);
		tok.characters(value.toCharArray(), 0, value.length(), 0);
		tok.finish();
		tok.emit(4, 33, 0, 0, null);
	}

	/** January 2nd of a year, as dates are saved */
	static String date(int year) {
		return DsfDateReader.dateFormat.format(new GregorianCalendar(year, 0, 2).getTime());
	}

	static void doc(WordBreakTokenizer tok, String title, String text, int num, int year) {
		tok.emit(3, 1, 0, 0, title);
		field(tok, BODY, text);
		field(tok, NUM, "" + num);
		field(tok, DATE, date(year));
		field(tok, TITLE, title);
		tok.finish();
		tok.emit(1, 5, 0, 0, new Long(text.length()));
		tok.emit(4, 1, 0, 0, null);
	}

	@Before
	public void index() throws Exception {
		String dir = tmp.getRoot().getPath();
		store = CacheStore.open(dir, 1, true, null);
		WordBreakTokenizer tok = new WordBreakTokenizer(new PostingsIndexer(null, 2, store, 1 << 20), false, true, false);
		FieldInfo[] fields = {BODY, NUM, DATE, TITLE};
		for (int i = 0; i < fields.length; i++)
			tok.emit(1, 8, 0, 0, fields[i]);
		doc(tok, "Bravo", "the black dog barks at the cat", 5, 2003);
		doc(tok, "Alpha", "a cat and a dog and a bird sleep", 20, 2005);
		doc(tok, "Charlie", "Dog days of summer dog dog", 7, 2004);
		doc(tok, "Delta", "cats like fish", 12, 2006);
		tok.emit(1, 4, 0, 0, null);
		store.shutdown();
		store = CacheStore.open(dir, 1, false, null);
	}

	@After
	public void close() throws Exception {
		store.shutdown();
	}

	AccumulatorSet run(String query, List sortKeys, int maxTerms, boolean allUpperIsCI) {
		QueryParser parser = new QueryParser();
		Query parsed = parser.parse(0, query, sortKeys, "body", 30, 0, 50);
		assertNull(parsed.error);
		Context context = new Context(parsed, null);
		context.setMaxTerms(maxTerms);
		context.setAllUpperIsCI(allUpperIsCI);
		return context.run(store.getReader(), parser.getOptions());
	}

	/** the titles of the hits, best first */
	String search(String query, List sortKeys, int maxTerms, boolean allUpperIsCI) {
		ScoredHit[] hits = run(query, sortKeys, maxTerms, allUpperIsCI).topHits(0, 10);
		String titles = "";
		for (int i = 0; hits != null && i < hits.length; i++)
			titles += (i > 0 ? " " : "") + hits[i].getField("title");
		return titles;
	}

	String search(String query) {
		return search(query, null, -1, true);
	}

	@Test
	public void queriesFindTheMatchingDocumentsInOrder() {
		assertEquals("Charlie Bravo Alpha", search("dog"));
		assertEquals("Bravo Alpha", search("dog <and> cat"));
		assertEquals("Charlie Alpha Bravo", search("dog <or> bird"));
		assertEquals("Delta", search("<not> dog"));
		assertEquals("Charlie Alpha", search("dog <and> <not> black"));
		assertEquals("Bravo", search("\"black dog\""));
		assertEquals("Alpha", search("dog <near/3> cat"));
		assertEquals("Delta Bravo Alpha", search("ca*"));
		assertEquals("Alpha Delta", search("num > 10"));
		assertEquals("Alpha Delta", search("date > \"" + date(2004) + "\""));
		assertEquals("Alpha", search("title <contains> al"));
		assertEquals("Alpha Delta", search("title <ends> a"));
		assertEquals("Alpha Bravo", search("cat", Arrays.asList(new String[] {"-num"}), -1, true));
		assertEquals("Alpha Bravo Charlie", search("dog", Arrays.asList(new String[] {"+title"}), -1, true));
	}

	@Test
	public void theParserBuildsTreesAndNumbersItsErrors() {
		QueryParser parser = new QueryParser();
		assertEquals("QUERY: DOCUMENTS 1 (<pand> (<word> \"dog\") (<word> \"cat\"))",
				parser.parse(0, "(dog cat", null, "body", 20, 0, 50).toString());
		assertEquals("(<word> \"dog\")", parser.parse(0, "dog?", null, null, 20, 0, 50).terms[0].toString());
		assertEquals("(<wildcard> \"d?g\")", parser.parse(0, "d?g", null, null, 20, 0, 50).terms[0].toString());
		assertTrue(parser.parse(0, "<within> 3 (dog cat)", null, null, 20, 0, 50).error.contains("error 3:"));
		Query unsigned = parser.parse(0, "dog", Arrays.asList(new String[] {"-num", "title"}), null, 20, 0, 50);
		assertTrue(unsigned.hasError() && unsigned.error.contains("error 25:"));
		assertEquals("+title", unsigned.sortKeys[1].toString());
		assertEquals(0, parser.parse(0, null, null, null, 20, 0, 50).terms.length);
		assertNull(parser.parseQuery(" "));
	}

	@Test
	public void exactTermsAndMixedCaseWordsKeepTheirCase() {
		assertEquals("Charlie", search("'Dog'"));
		assertEquals("Charlie", search("<case> Dog"));
		assertEquals("Charlie Bravo Alpha", search("DOG"));
		assertEquals("", search("DOG", null, -1, false));
	}

	@Test
	public void aWeightChangesTheOrder() {
		assertEquals("Charlie Bravo Alpha", search("dog <or> cat"));
		assertEquals("Bravo Alpha Charlie", search("[0.1] dog <or> cat"));
	}

	@Test
	public void termsPastTheLimitAreNotLookedUp() {
		assertEquals("Charlie Bravo Alpha", search("dog <or> fish", null, 1, true));
		assertEquals("Charlie Delta Bravo Alpha", search("dog <or> fish", null, 3, true));
	}

	@Test
	public void aPagePastTheLastHitIsEmpty() {
		AccumulatorSet hits = run("dog", null, -1, true);
		assertEquals(3, hits.countEntries());
		assertEquals(0, hits.topHits(5, 10).length);
		assertEquals("Alpha", hits.topHits(2, 10)[0].getField("title"));
	}

	@Test
	public void aSortedPageOfANegatedQueryStartsInSortOrder() {
		AccumulatorSet hits = run("<not> fish", Arrays.asList(new String[] {"+num"}), -1, true);
		assertEquals("Bravo Charlie Alpha", search("<not> fish", Arrays.asList(new String[] {"+num"}), -1, true));
		assertEquals("Alpha", hits.topHits(2, 1)[0].getField("title"));
	}

	@Test
	public void nearANegatedWordKeepsTheDocumentsWithoutIt() {
		assertEquals("Charlie", search("dog <near/3> <not> cat"));
		assertEquals("Charlie", search("(<not> cat) <near/3> dog"));
		assertEquals("Charlie Bravo Alpha", search("dog <near/3> <not> zzz"));
		assertEquals("Charlie Bravo Alpha", search("(<not> zzz) <near/3> dog"));
	}

	@Test
	public void withinAFixedSpanFindsAPhraseThatSpansIt() {
		QueryParser parser = new QueryParser();
		Query parsed = parser.parse(0, "\"black dog\"", null, "body", 30, 0, 50);
		// "black dog barks at" spans 3, in the form the parser gives a ? in a wildcard
		parsed.terms[0] = new QueryElement(12, new Object[] {new Integer(3), new Integer(3), parsed.terms[0],
			parser.parse(0, "\"barks at\"", null, null, 30, 0, 50).terms[0]});
		Context context = new Context(parsed, null);
		assertEquals(1, context.run(store.getReader(), parser.getOptions()).countEntries());
	}

	@Test
	public void scoreRowsGrowToTheRowWritten() {
		SparseScores scores = new SparseScores(null);
		scores.setIfGreater(3000, 7, 1f);
		assertEquals(7, scores.keys[3000]);
		scores = new SparseScores(null, 2);
		scores.appendSequence(5, new int[] {4, 9}, 1, 0, 2);
		assertEquals(2, scores.endIndices[5] - scores.startIndices[5]);
	}

	@Test
	public void nearMeasuresTheDistanceToANestedPhraseOrGroup() throws Exception {
		assertEquals("Bravo", search("<near/1> \"black dog\" barks"));
		assertEquals("", search("<near/1> \"black dog\" cat"));
		assertEquals("Charlie", search("<near/1> dog (days <or> bird)"));
		// the default operator takes phrases per document, however far apart
		SearchEngine e = engine(new String[][] {{"k", "t", "body", "lazy dog" + " x".repeat(300) + " the river"}});
		assertEquals("[k]", keys(e, "\"lazy dog\" \"the river\""));
		e.close();
	}

	/**
	 * an engine on string fields title, body and author (tokenized and
	 * indexed) and note (only saved), holding documents {key, title, field,
	 * value, ...} with their fields in that order
	 */
	SearchEngine engine(String[][] docs) throws Exception {
		Properties p = new Properties();
		p.setProperty("indexDir", tmp.newFolder().getPath());
		String[] fields = {"title", "body", "author", "note"};
		for (int i = 0; i < fields.length; i++)
			p.setProperty(fields[i] + ".type", "string");
		p.setProperty("note.attributes", "s");
		SearchEngine e = new SearchEngine(p);
		for (int i = 0; i < docs.length; i++) {
			Map doc = new LinkedHashMap();
			doc.put("title", docs[i][1]);
			for (int j = 2; j < docs[i].length; j += 2)
				doc.put(docs[i][j], docs[i][j + 1]);
			e.index(docs[i][0], doc);
		}
		e.flush();
		return e;
	}

	/** the keys of the hits, sorted */
	static String keys(SearchEngine e, String query) throws Exception {
		TreeSet keys = new TreeSet();
		for (Iterator i = e.search(query, "body", null).getResults(0, 10).iterator(); i.hasNext();)
			keys.add(((Result) i.next()).getField("dockey"));
		return keys.toString();
	}

	@Test
	public void fieldOperatorsFindTheWordsOfIndexedFieldsAndTestSavedOnes() throws Exception {
		SearchEngine e = engine(new String[][] {
			{"k1", "The Red Fox", "body", "a story about a dog", "note", "Fox Tales"},
			{"k2", "Dog Days", "body", "the fox was quick", "note", "Fox Hunt"}});
		String[] rows = {"title <contains> fox", "[k1]", "body <contains> fox", "[k2]",
			"(title <contains> fox) <and> dog", "[k1]", "title <begins> dog", "[k2]", "title <is> dog", "[]",
			"title <is> \"dog days\"", "[k2]", "title <is> \"red fox\"", "[]", "title <contains> \"red fox\"", "[k1]",
			"title <contains> (fox <or> days)", "[k1, k2]",
			"note <contains> \"fox tales\"", "[k1]", "note <contains> (tales <or> hunt)", "[k1, k2]"};
		for (int i = 0; i < rows.length; i += 2)
			assertEquals(rows[i], rows[i + 1], keys(e, rows[i]));
		e.close();
	}

	@Test
	public void aFieldsWeightScalesAFieldQueryOnce() throws Exception {
		SearchEngine e = engine(new String[][] {{"k", "dog dog dog", "body", "a bird"}});
		Properties q = new Properties();
		q.setProperty("title.mult", "10");
		e.setQueryConfig(q);
		Result word = (Result) e.search("dog", "body", null).getResults(0, 1).get(0);
		Result field = (Result) e.search("title <contains> dog", "body", null).getResults(0, 1).get(0);
		assertEquals(word.getScore(), field.getScore(), 1e-4);
		e.close();
	}

	@Test
	public void aHighlightFormatterEscapesAMatchingWordOnlyForXml() {
		HighlightFormatter f = new HighlightFormatter("<p>", "</p>", "<b>", "</b>");
		assertEquals("<b>a&amp;b</b>", f.highlightMatching("a&b", 1, new StringBuffer(), true).toString());
		assertEquals("<b>a&b</b>", f.highlightMatching("a&b", 1, new StringBuffer(), false).toString());
	}

	@Test
	public void aPhraseCrossesFromOneFieldToTheNextOnlyWithFieldCross() throws Exception {
		SearchEngine e = engine(new String[][] {{"k", "Fox Tales", "author", "Ann Lee"}});
		assertEquals("[]", keys(e, "\"tales ann\""));
		Properties q = new Properties();
		q.setProperty("fieldCross", "true");
		e.setQueryConfig(q);
		assertEquals("[k]", keys(e, "\"tales ann\""));
		e.close();
	}

	/** the documents, in two partitions */
	SearchEngine oscar() throws Exception {
		SearchEngine e = engine(new String[][] {
			{"o1", "", "body", "\u00d3scar plays the organ with Ana. A quick fox."}, {"o2", "", "body", "Ana sings."}});
		Map doc = new LinkedHashMap();
		doc.put("body", "A zebra and a fox run.");
		e.index("z1", doc);
		e.flush();
		return e;
	}

	@Test
	public void aWordNoDocumentHoldsDropsOutOfTheDefaultOperatorAndPassage() throws Exception {
		SearchEngine e = oscar();
		assertEquals("[o1, z1]", keys(e, "fox hippo"));
		assertEquals("[o1, z1]", keys(e, "fox <passage> hippo"));
		assertEquals("[o1, o2]", keys(e, "ana <passage> hippo"));
		e.close();
	}

	@Test
	public void curlyQuotesQuoteAPhraseAndAccentedCapitalsAreLetters() throws Exception {
		SearchEngine e = oscar();
		assertEquals("[o1]", keys(e, "\u00d3scar plays"));
		assertEquals("[o1]", keys(e, "\u00d3scar <and> ana"));
		assertEquals("[o1]", keys(e, "\u201cplays the\u201d"));
		assertEquals("[]", keys(e, "\u201cplays organ\u201d"));
		e.close();
	}
}
