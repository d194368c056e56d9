/*
 * Tests for the lexicon: a one-rule suffix suggester that derives base words, category subsumption
 * with and without bit sets, per-category sense priorities, a few numeric and attribute edge
 * cases, and the case kinds of text values. JUnit builds a new instance for each test, so each
 * test gets a fresh Dictionary and four fresh categories from the fields. Subcategory links added
 * in one test therefore never reach another.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LexiconTest {

    /** A suggester with one rule: a word ending in "ing" derives from the word without it. */
    static class IngSuggester extends AbstractSuggester {
        /**
         * One rule answers every lookup, whatever the role; the constructor fills in its pattern,
         * tail length and actions.
         */
        Rule[] rules = { new Rule() };
        Category category;
        Category reported;

        IngSuggester(Dictionary d, Category c) {
            initialize(d);
            category = c;
            // The pattern holds the suffix one letter per element, and tailLength 3 matches its
            // size; performAction below ignores the action code 1.
            rules[0].pattern = new String[] { "i", "n", "g" };
            rules[0].tailLength = 3;
            rules[0].actions = new int[] { 1 };
        }
        public void initialize(Dictionary d) { dictionary = d; }
        public Dictionary getDictionary() { return dictionary; }
        public Rule[] getRules() { return rules; }
        public Rule[] getDefaultRules() { return rules; }
        public Rule[] getRulesFor(AttributeKey role) { return rules; }
        public Word transform(Word w) { return null; }
        /**
         * Keeps only the category of the latest match, so a test can check what findTerm reported.
         */
        protected void onMatch(Word w, Category c, Word root, Attribute[] map, int penalty) { reported = c; }
        /**
         * Setting endTrim to the whole tail length cuts the suffix off before computeKey runs. The
         * candidate always carries the suggester's own category and state.match as its word. It is
         * added only when state.matched is set.
         */
        protected void performAction(int action, MatchState state) {
            state.endTrim = state.tail.length();
            computeKey(state);
            Candidate c = new Candidate();
            c.category = category;
            c.word = state.match;
            if (state.matched) state.results.addElement(c);
        }
    }

    Dictionary d = new Dictionary();
    /**
     * Categories are looked up by name in this dictionary; each test links them with
     * addSubcategory as it needs.
     */
    Category noun = d.lookupCategory("noun"), proper = d.lookupCategory("proper");
    Category name = d.lookupCategory("name"), verb = d.lookupCategory("verb");

    @Test
    public void suggesterDerivesBaseFormAndCategory() {
        Word walk = d.wordFor("walk");
        walk.addCategory(verb, 0);
        IngSuggester s = new IngSuggester(d, verb);
        // Trimming "ing" from walking leaves walk, which holds verb, so suggest returns that very
        // Word; asking for noun gives null because walk has no noun category.
        assertSame(walk, s.suggest(d.newWord("walking"), verb, false));
        assertNull(s.suggest(d.newWord("walking"), noun, false));
        // findTerm yields a word whose base is walk, and onMatch records verb as the category
        // found.
        Word w = s.findTerm("walking");
        assertSame(walk, w.getBase());
        assertSame(verb, s.reported);
        // sing also ends in "ing", but no word was defined for what is left after trimming, so
        // nothing is found.
        assertNull(s.findTerm("sing"));
    }

    @Test
    public void categorySubsumption() {
        // This builds noun above proper above name, so noun reaches name only through two levels.
        d.addSubcategory(noun, proper);
        d.addSubcategory(proper, name);
        assertTrue(noun.intersects(name));
        // Intersection goes one way here: a subcategory does not intersect its ancestor.
        assertFalse(name.intersects(noun));
        assertFalse(verb.intersects(name));
        noun.subCatsBits = null; // without bit sets the subcategories are walked
        assertTrue(noun.intersects(name));
        assertFalse(noun.intersects(verb));
    }

    @Test
    public void sensePriorities() {
        d.addSubcategory(noun, proper);
        Word w = d.wordFor("Smith");
        // Smith gets proper at priority 2. Noun, an ancestor of proper, reports that same 2, and
        // unrelated verb reports 4.
        w.addCategory(proper, 2);
        SenseEntry e = w.getSense();
        assertEquals(2, e.priorityOf(noun));
        assertEquals(4, e.priorityOf(verb));
        // Lowering proper to 1 shows through noun as well, and priority2Scopes stays empty.
        e.assignPriority(proper, 1);
        assertEquals(1, e.priorityOf(noun));
        assertEquals(0, e.priority2Scopes.length);
        // After noun's scope is replaced by verb, verb reads 1; after name's is replaced by verb,
        // verb reads 0.
        e.replaceScope(noun, verb);
        assertEquals(1, e.priorityOf(verb));
        e.replaceScope(name, verb);
        assertEquals(0, e.priorityOf(verb));
    }

    @Test
    public void mendedSlips() {
        IngSuggester s = new IngSuggester(d, verb);
        // The list alternates categories and number words, and the answer for noun is 3, the
        // number word placed after noun.
        assertEquals(3, s.maxPenalty(noun, new Attribute[] { verb, d.wordFor("1"), noun, d.wordFor("3") }));
        // Numeric texts compare by value, so a leading zero changes nothing, while 43.0 compares
        // as greater than 43.
        assertEquals(0, s.compareAttributes(d.wordFor("43"), d.wordFor("043")));
        assertEquals(1, s.compareAttributes(d.wordFor("43.0"), d.wordFor("43")));

        SenseEntry e = new SenseEntry(d, d.wordFor("run"));
        AttributeKey k = d.keyFor("form");
        e.putAttribute(k, d.wordFor("ran"));
        // A second value on an attribute that already holds one yields a TermList, whose words
        // join with a space.
        TermList l = (TermList) e.addAttributeValue(k, d.wordFor("runs"), true);
        assertEquals("ran runs", Dictionary.joinWords(l.elements));

        // Without an arrow the rule has no tags; with "-> 2,1" the tags keep the order written.
        PatternRule r = new PatternRule("noun verb", "np", d);
        // Token words resolve to the dictionary's own categories, so the second token is the same
        // verb object.
        assertSame(verb, r.tokens[1]);
        assertEquals(0, r.tags.length);
        assertArrayEquals(new int[] { 2, 1 }, new PatternRule("noun verb -> 2,1", "np", d).tags);
    }

    @Test
    public void textValueCaseKinds() {
        // Each text's index is its expected kind: all lower 0, capitalized 1, all upper 2, mixed
        // 3. Every one normalizes to "word".
        String[] texts = { "word", "Word", "WORD", "wOrd" };
        for (int i = 0; i < texts.length; i++) {
            TextValue v = new TextValue(texts[i]);
            assertEquals(texts[i], i, v.kind);
            assertEquals("word", v.getNormalized());
        }
        // Built with a dictionary, the value links to the node of its normalized form.
        TextValue node = new TextValue(d, "Word");
        assertSame(d.find("word"), node.getNode());
    }
}
