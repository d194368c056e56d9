/*
 * Runs text through WordBreakTokenizer and SentenceSplitter and compares the event strings they
 * produce. Sink records events as a TokenizerConfig, Recorder records them as a Navigator, and
 * TokenCollector gathers tokens and types. The field helper wraps the text in emit(3, ...) and
 * emit(4, ...) events around characters and finish. Tokenizer spans end one past the last
 * character, while the splitter's spans end on it: "Hi" is 1..3 from the tokenizer but 1..2 from
 * the splitter.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TokenizerTest {

    /** Records each event as "(kind,type,begin,end)text" with '\0' shown as '0'. */
    static class Sink extends TokenizerConfig {
        StringBuffer out = new StringBuffer();

        public void handle(int kind, int type, int begin, int end, Object payload) {
            // A TextValue payload is shown by its original text, a String as itself, and anything
            // else, including null, as "".
            String text = payload instanceof TextValue ? ((TextValue) payload).getOriginal()
                    : payload instanceof String ? (String) payload : "";
            // The '\0' swap makes padded bigrams visible: the last CJK character followed by '\0'
            // prints as that character plus "0".
            out.append("(" + kind + "," + type + "," + begin + "," + end + ")" + text.replace('\0', '0') + " ");
        }

        public void process() {
        }
    }

    static class Recorder implements Navigator {
        StringBuffer out = new StringBuffer();

        /**
         * Only setCurrent records anything, because the splitter pushes each event to it. The
         * other Navigator methods are empty.
         */
        public void setCurrent(Event e) {
            out.append("(" + e.getKind() + "," + e.getType() + "," + e.getFirst() + "," + e.getSecond() + ")"
                    + (e.getPayload() instanceof String ? e.getPayload() : "") + " ");
        }

        public boolean hasNext() { return false; }
        public Event getCurrent() { return null; }
        public void setListener(TokenizerConfig listener) { }
        public void advance() { }
    }

    private static void field(TextAccumulatingHandler h, int flags, String text) {
        char[] chars = text.toCharArray();
        h.emit(3, 33, 0, 0, new FieldInfo("f", flags, 5));
        h.characters(chars, 0, chars.length, 0);
        // finish is called before the closing event so that pending tokens come out ahead of the
        // (4,33,0,0) event, as every expected string shows.
        h.finish();
        h.emit(4, 33, 0, 0, null);
    }

    @Test
    public void splitsWordsAcronymsBigramsAndSentences() {
        Sink sink = new Sink();
        field(new WordBreakTokenizer(sink, true, true, false), 3, "The U.S. Army won. \u6771\u4eac\u90fd ok!");
        assertEquals("(3,33,0,0) (5,0,0,3)The (5,0,4,8)U.S. (5,0,9,13)Army (5,0,14,17)won (7,0,17,18). (2,2,18,18) "
                + "(3,36,19,19) (5,0,19,20)\u6771\u4eac (5,0,20,21)\u4eac\u90fd (5,0,21,22)\u90fd0 (4,36,23,23) "
                + "(5,0,23,25)ok (7,0,25,26)! (2,2,26,26) (4,33,0,0) ", sink.out.toString());
    }

    @Test
    public void untokenizedFieldIsOneTokenAndLongTokensAreCut() {
        Sink sink = new Sink();
        WordBreakTokenizer tok = new WordBreakTokenizer(sink);
        field(tok, 6, " New York. ");
        // The 300-character run of 'a' is expected to split at 256 characters: span 4..260, then
        // the remaining 44 at 260..304.
        field(tok, 3, "New " + new String(new char[300]).replace('\0', 'a'));
        // With flag 6 the whole text becomes one token spanning 0..11 and is sent again as a (5,2)
        // event carrying the untrimmed text.
        assertEquals("(3,33,0,0) (5,0,0,11) New York.  (5,2,0,0) New York.  (4,33,0,0) (3,33,0,0) (5,0,0,3)New (5,0,4,260)"
                + new String(new char[256]).replace('\0', 'a') + " (5,0,260,304)"
                + new String(new char[44]).replace('\0', 'a') + " (4,33,0,0) ", sink.out.toString());
    }

    @Test
    public void savedFieldTextIsSentOnceAndTrimmedWithFlag8() {
        Sink sink = new Sink();
        WordBreakTokenizer tok = new WordBreakTokenizer(sink);
        field(tok, 4, " a ");
        // Flag 12 trims " b " to "b", while flag 4 keeps " a " with its spaces.
        field(tok, 12, " b ");
        // text sent while no field is saved is not kept for the next one
        tok.emit(5, 2, 0, 0, "stale");
        tok.emit(3, 33, 0, 0, new FieldInfo("key", 4, 5));
        tok.emit(5, 2, 0, 0, "doc-1");
        tok.emit(4, 33, 0, 0, null);
        assertEquals("(3,33,0,0) (5,2,0,0) a  (4,33,0,0) (3,33,0,0) (5,2,0,0)b (4,33,0,0) "
                + "(3,33,0,0) (5,2,0,0)doc-1 (4,33,0,0) ", sink.out.toString());
    }

    @Test
    public void highlightingModeEmitsPunctuationAndSpaces() {
        Sink sink = new Sink();
        WordBreakTokenizer tok = new WordBreakTokenizer(sink, true, true, true);
        char[] chars = "\"Hi,\"  she".toCharArray();
        // Characters are sent without field events, so the output has no (3,...) or (4,...)
        // brackets.
        tok.characters(chars, 0, chars.length, 0);
        tok.finish();
        assertEquals("(7,0,0,1)\" (5,0,1,3)Hi (7,0,3,5),\" (7,1,5,7)   (5,0,7,10)she ", sink.out.toString());
    }

    @Test
    public void sentenceSplitterSendsTokensMarksAndSentenceEnds() {
        Recorder nav = new Recorder();
        SentenceSplitter split = new SentenceSplitter(nav);
        char[] chars = "(Hi) U.S. won! $5 o".toCharArray();
        split.characters(chars, 0, chars.length, 0);
        // An event carrying CharIntPair('k', 5) at 19..23 follows the text. The expected output
        // joins the trailing "o" with 'k' into one token "ok" spanning 18..23.
        split.emit(2, 4, 19, 23, new CharIntPair('k', 5));
        split.emit(4, 33, 0, 0, null);
        assertEquals("(7,0,0,0)( (5,0,1,2)Hi (7,0,3,3)) (5,0,5,8)U.S. (5,0,10,12)won (7,0,13,13)! (2,2,14,14) "
                + "(5,0,15,16)$5 (5,0,18,23)ok (4,33,0,0) ", nav.out.toString());
    }

    @Test
    public void tcsCollectsTokensAndTypes() {
        TokenCollector tcs = new TokenCollector();
        WordBreakTokenizer tok = new WordBreakTokenizer(tcs, true, true, true);
        field(tok, 7, "old");
        // reset drops the tokens from "old", so only the second field's tokens and types remain.
        tcs.reset();
        field(tok, 7, "\u6771\u4eac ok.");
        // The second CJK bigram is padded with '\0'. Words have type 5, and the space and period
        // have type 7.
        assertArrayEquals(new String[] {"\u6771\u4eac", "\u4eac\0", " ", "ok", "."}, tcs.getTokens());
        assertArrayEquals(new int[] {5, 5, 7, 5, 7}, tcs.getTokenTypes());
    }

    @Test
    public void accentedCapitalsAreLettersAndCurlyQuotesCloseSentences() {
        String text = "\u00d3SCAR and \u00d2scar said \u201cgo.\u201d Then";
        Sink sink = new Sink();
        field(new WordBreakTokenizer(sink, true, true, false), 3, text);
        Recorder nav = new Recorder();
        SentenceSplitter split = new SentenceSplitter(nav);
        split.characters(text.toCharArray(), 0, text.length(), 0);
        split.emit(4, 33, 0, 0, null);
        assertEquals("(3,33,0,0) (5,0,0,5)\u00d3SCAR (5,0,6,9)and (5,0,10,15)\u00d2scar (5,0,16,20)said (7,0,21,22)\u201c "
                + "(5,0,22,24)go (7,0,24,26).\u201d (2,2,26,26) (5,0,27,31)Then (4,33,0,0) ", sink.out.toString());
        assertEquals("(5,0,0,4)\u00d3SCAR (5,0,6,8)and (5,0,10,14)\u00d2scar (5,0,16,19)said (7,0,21,21)\u201c (5,0,22,23)go "
                + "(7,0,24,25).\u201d (2,2,26,26) (5,0,27,30)Then (4,33,0,0) ", nav.out.toString());
    }
}
