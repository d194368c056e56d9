package unnamed;

/**
 * A rule of a suggester. Its pattern terms are matched right to left against
 * a word: a plain term is a set of characters; a term starting with . takes
 * one character of the set, ? an optional one, * zero or more and + one or
 * more; &amp; is a doubled character and &lt; &gt; mark the infix cut. On a
 * match the actions are passed to the suggester's performAction.
 */
public class Rule {

    public String[] pattern;

    /** the number of leading and trailing terms that form the head and tail */
    public int headLength, tailLength;

    public boolean exact, anchored, lenient, unrestricted;

    public int[] actions;

    /** the category names and tags of a grammar rule (see PatternRule) */
    public String[] tokenNames;

    public int[] tagIds;
}
