package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a suggester while it matches a rule against a word.
 */
public class MatchState {

    public int depth, start, endTrim, mark, cutStart, cutEnd;

    public boolean strict, found, valid, open, matched, inSearch;

    public String text, key, prefix, suffix, infix, head, tail;

    public Word input, match;

    public Rule rule;

    public Object extra, extraMatch;

    public AbstractSuggester suggester;

    /** the words made while searching, by name */
    public Hashtable cache;

    /** the Candidates found */
    public Vector results;

    public MatchState(int depth, Hashtable cache) {
        this.depth = depth;
        this.cache = cache;
    }
}
