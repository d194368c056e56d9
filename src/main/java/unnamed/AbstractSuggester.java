/*
 * Suggests and derives dictionary words by matching pattern rules against a word's text, while
 * concrete subclasses supply the dictionary, the rule sets, direct transformations and the code
 * that runs each rule action. The entry points (deriveWord, resolve, lookupOrSearch, suggest,
 * normalize, filter, findTerm) all reach search, which fills a MatchState and passes it to
 * searchRules. searchRules tries the rules in order through matchRule, a backtracking matcher that
 * reads the pattern and the text from right to left and runs the rule's actions on success. If the
 * shared results vector is non-empty afterwards, addSuggestions and applyPenalties report every
 * candidate through onMatch. The MatchState carries a cache of words created during one
 * derivation, so nested searches reuse them, and its depth stops recursion beyond 500 levels.
 */
package unnamed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

//
// Class Name:  AbstractSuggester
// Description: Abstract superclass of the rule-driven spelling suggester
//
public abstract class AbstractSuggester
{
    protected String[][] ruleTable;
    protected String[][] prefixTable;
    /**
     * Created in the constructor with initial capacity 100 and load factor 0.7, the same sizing
     * used for suffixCache and stemCache.
     */
    protected Hashtable wordCache;
    protected Hashtable suffixCache;
    /**
     * Static, so this flag and verbose are shared by every suggester instance rather than held per
     * object.
     */
    protected static boolean caseSensitive = false;
    protected static boolean verbose = false;
    protected Hashtable stemCache = new Hashtable(100,0.7f);
    /**
     * Every lookup method calls find, newWord or wordFor on this without a null check, so it has
     * to be set before any search or lookup runs.
     */
    protected Dictionary dictionary;

    /**
     * Tries each rule in array order and stops at the first one whose matchRule call returns a
     * non-null vector. Each try matches state.text, not the text parameter, and passes the
     * caller's penalty through to matchRule.
     */
    protected boolean searchRules(Rule[] rules, String text, MatchState state, int depth, int penalty)
    {
        state.depth = depth;
        Vector results = null;

        for( int i = 0; i < rules.length; i++ ) {
            // Clears the per-rule match fields so that cut positions, key and match left over from
            // the previous rule cannot leak into this one; depth, text, cache, results and found
            // are left untouched.
            reset(state);
            state.rule = rules[i];

            // In strict state only rules flagged unrestricted or lenient are tried, and all other
            // rules are passed over without matching.
            if( !state.strict
                || state.rule.unrestricted || state.rule.lenient ) {

                // search this rule
                results = matchRule(state.text, state.rule, state, state.depth, penalty);
                if( results != null ) {
                    break;
                }
            }
        }

        // search clears found before the rules run, so found can be true here only if it was set
        // during matching.
        return results != null || state.found;
    }

    /**
     * Reads pairs as alternating Category and Word entries and returns the largest numeric value
     * whose category intersects key, or -1 when none does. For example [c1, 2, c2, 4] with only c1
     * intersecting gives 2, and with both intersecting gives 4.
     */
    protected int maxPenalty(Category key, Attribute[] pairs)
    {
        int i;
        int m = -1, v;

        for( i = 0; i < pairs.length; i += 2 ) {
            if( ((Category)pairs[i]).intersects(key) ) {
                // Needs a Word with a numeric value after every category; an odd-length array
                // whose last category intersects would index past the end.
                v = ((Word)pairs[i + 1]).getNumericValue().intValue();
                m = v > m ? v : m;
            }
        }
        return m;
    }

    public AbstractSuggester()
    {
        super();

        wordCache = new Hashtable(100, 0.7f);
        suffixCache = new Hashtable(100, 0.7f);
        prefixTable = null;
        ruleTable = null;
    }


    /**
     * Single point through which matchRule runs every action code; it hands the code straight to
     * the subclass's performAction.
     */
    protected void apply(int action, MatchState state)
    {
        performAction(action, state);
    }

    /**
     * Prepares the state for one word and runs the rules over its name, returning the input word
     * itself when results exist and null when none do. The text argument is used only in the depth
     * warning, and state.results is the same vector as results, so candidates added during
     * matching show up in the size check below.
     */
    public Word search(Word input, MatchState state, Rule[] rules, String text, int depth, Vector results)
    {
        state.input = input;
        state.text = input.getName();
        state.depth = depth;
        state.suggester = this;
        if( state.cache == null )
            state.cache = new Hashtable();
        state.results = results;
        state.found = false;

        // Recursion guard: at depth 501 or more the word is returned unchanged, without running
        // any rules or adding suggestions.
        if( state.depth > 500 ) {
            System.out.println("*** WARNING *** depth limit exceeded with " + text);
            return input;
        }

        searchRules(rules, text, state, state.depth, 0);
        // Because results is not cleared here, entries already present when search was called also
        // count as a success.
        if( results.size() > 0 ) {
            addSuggestions(input, results);
            return input;
        }
        else {
            return null;
        }
    }

    /**
     * Restores the per-rule fields to their starting values: no rule, match or key, empty affix
     * and head or tail strings, start and endTrim 0, mark -1, valid and open true, matched false.
     */
    protected void reset(MatchState state)
    {
        state.rule = null;
        state.valid = true;
        state.match = null;
        state.key = null;
        state.prefix = "";
        state.suffix = "";
        state.infix = "";
        state.start = 0;
        state.endTrim = 0;
        state.open = true;
        state.mark = -1;
        state.matched = false;
        state.head = "";
        state.tail = "";
        state.extra = null;
        state.extraMatch = null;
    }

    //
    // Function:    public static int[] parseIntList(String)
    // Description: returns the integers of a comma or whitespace-delimited
    //              string.  Returns an empty array if the argument is empty.
    //
    public static int[] parseIntList(String list)
    {
        int[] result;

        if( list.length() > 0 ) {
            // Sized to the string length, which is an upper bound on the number of tokens.
            Vector strings = new Vector(list.length());
            StringTokenizer st = new StringTokenizer(list, ", \t\n\r");
            while( st.hasMoreTokens() ) {
                strings.addElement(st.nextToken());
            }
            result = new int[strings.size()];
            for( int i = 0; i < strings.size(); i++ ) {
                result[i] = Integer.parseInt((String)strings.elementAt(i));
            }

        }
        else {
            result = new int[0];
        }
        return result;
    }

    //
    // Function:    public Word resolve(String, MatchState, Rule[])
    // Description: looks a word up or searches it with the given rules,
    //              preferring its base word when it was derived.
    //
    public Word resolve(String text, MatchState state, Rule[] rules)
    {
        // Captured before the search because a non-strict (not inSearch) call is the only case in
        // which a derived result is replaced by its base word.
        boolean strict = state.inSearch;

        Word result;
        result = dictionary.find(text);
        if( result == null ) {
            Vector results = new Vector();
            result = lookupOrSearch(text, state, rules, ":unnamed", 1, results);

            Word reresult = null;
            if( !strict && result != null ) {
                // Asks the dictionary again because the search ran in between; only when the text
                // is still absent is the result swapped for its base, and a null base keeps the
                // derived word.
                if( dictionary.find(text) == null ) {
                    reresult = result.getBase();
                    if( reresult != null ) {
                        result = reresult;
                    }
                }
            }
        }
        return result;
    }

    //
    // Function:    public int compareChars(char, char)
    // Description: compares two characters.
    //
    public int compareChars(char c1, char c2)
    {
        // The order of the characters in this string sets their rank: two characters found in it
        // compare by their positions, so 'A' (position 0) ranks before 'a' (position 1) and both
        // rank before 'B'.
        String acc = "Aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdBbCc\ufffd\ufffdDdEe\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdFfGgHhIi\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdJjKkLlMmNn\ufffd\ufffdOo\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdPpQqRrSsTtUu\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdVvWwXxYy\ufffd\ufffdZz";
        
        int i1 = acc.indexOf(c1);
        int i2 = acc.indexOf(c2);

        // Equal characters give 0 before any ranking is looked at.
        if( c1 == c2 ) {
            return 0;
        }
        // If only one of the two characters is in the ranking string, the listed one sorts after
        // the unlisted one: i2 of -1 makes i1 < i2 false, which returns 1, and the mirrored case
        // returns -1.
        if( i1 >= 0 ) {
           return i1 < i2 ? -1 : 1;
        }
        else if( i2 >= 0 ) {
           return -1;
        }
        // For characters outside the ranking string, the remaining tests run in order: letters
        // sort after non-letters, digits before non-digits, and '_' before anything except space,
        // tab, newline and carriage return. Only if all of these tie does plain UTF-16 code order
        // decide.
        if( Character.isLetter(c1) && !Character.isLetter(c2) ) {
            return 1;
        }
        else if( Character.isLetter(c2) && !Character.isLetter(c1) ) {
            return -1;
        }
        if( Character.isDigit(c1) && !Character.isDigit(c2) ) {
            return -1;
        }
        else if( Character.isDigit(c2) && !Character.isDigit(c1) ) {
            return 1;
        }
        if( c1 == '_' && " \t\n\r".indexOf(c2) < 0 ) {
            return -1;
        }
        else if( c2 == '_' && " \t\n\r".indexOf(c1) < 0 ) {
            return 1;
        }
        return c1 < c2 ? -1 : (  c2 < c1 ? 1 : 0);
    }

    public abstract Dictionary getDictionary();

    public abstract Rule[] getRules();

    //
    // Function:    public Word lookupOrSearch(String, MatchState, Rule[], String, int, Vector)
    // Description: returns the dictionary or cached word for a name, or
    //              creates it and searches it recursively with the given rules.
    //
    public Word lookupOrSearch(String name,
                                     MatchState state,
                                     Rule[] rules,
                                     String mapping,
                                     int depth,
                                     Vector results)
    {
	
        Word targetWord = dictionary.find(name);
        state.depth = depth;
        if( state.cache == null )
            state.cache = new Hashtable();
        if( targetWord == null ) {
            targetWord = (Word)state.cache.get(name);
        }
        if( targetWord == null ) {
            targetWord = dictionary.newWord(name);
            state.cache.put(name, targetWord);

            search(targetWord, state, rules, mapping, state.depth, results);
        }

        return targetWord;
	}

    //
    // Function:    protected void onMatch(Word, Category, Word, Attribute [], int)
    // Description: called on every match to give subclass a chance to act.
    //
    protected abstract void onMatch(Word name, Category soi, Word pair, Attribute [] map, int penalty);

    //
    // Function:    public int compareAttributes(Attribute, Attribute)
    // Description: compares two attributes or attribute lists.
    //
    public int compareAttributes(Attribute term1, Attribute term2)
    {
        if( term1 == null ) {
            return term2 == null ? 0 : -1;
        }
        else if( term2 == null ) {
            return 1;
        }
        // A list sorts after a non-list term1 is compared with.
        if( term1.isList() ) {
            if( term2.isList() ) {
                TermList list1 = (TermList)term1;
                TermList list2 = (TermList)term2;

                Attribute[] elements1 = list1.elements;
                Attribute[] elements2 = list2.elements;
                int i = 0;

                int minLength = elements1.length > elements2.length
                                  ? elements2.length : elements1.length;

                // The first position whose elements are not equal decides, through a recursive
                // call, so [1, 5] sorts before [2] because 1 is less than 2.
                for( i = 0; i < minLength; i++ ) {
                    if( !elements1[i].equals(elements2[i]) ) {
                        return compareAttributes(elements1[i], elements2[i]);
                    }
                }

                // A list that is a prefix of the other sorts first.
                return elements1.length < elements2.length ? -1 :
                              (elements1.length > elements2.length ? 1 : 0);
            }
            else {
                return 1;
            }
        }
        else if( term1.getNumericValue() != null ) {
            if( term2.getNumericValue() != null ) {
                double x = term1.getNumericValue().doubleValue();
                double y = term2.getNumericValue().doubleValue();
                if( x > y ) {
                    return 1;
                }
                else if( x < y ) {
                    return -1;
                }
                else {
                    // When the values are equal, an Integer sorts before any other Number type, so
                    // 43 compared with 43.0 gives -1 and the reverse gives 1.
                    if( term1.getNumericValue() instanceof Integer ) {
                        return term2.getNumericValue() instanceof Integer ? 0 : -1;
                    }
                    else if( term2.getNumericValue() instanceof Integer ) {
                        return 1;
                    }
                    return 0; // Catch "43.00" versus "43"
                }
            }
            else {
                return -1;
            }
        }
        else if( term2.getNumericValue() != null ) {
            return 1;
        }
        String val1 = term1.getKey();
        String val2 = term2.getKey();

        // Terms whose key is null sort before terms that have one.
        if( val1 == null ) {
            return val2 == null ? 0 : -1;
        }
        else if( val2 == null ) {
            return 1;
        }

        return compareStrings(val1,val2);
    }

    //
    // Function:    public int compareStrings(String, String)
    // Description: compares strings alphabetically, treating case and accent
    //              differences only as a tie-breaker.
    //
    public int compareStrings(String val1, String val2)
    {
        int status = 0;
        int status2 = 0;
        int len = val1.length();
        char ch1, ch2;

        if( len > val2.length() ) {
            len = val2.length();
        }
        for( int i = 0; i < len; i++ ) {
            ch1 = val1.charAt(i);
            ch2 = val2.charAt(i);
            if( ch1 != ch2 ) {
                // First, check for a case difference
                if( Character.toLowerCase(ch1) != Character.toLowerCase(ch2) ) {
                    // Each group string begins with a base letter in upper and lower case followed
                    // by further characters. Two characters that both belong to the same group
                    // count as a tie-breaking difference; otherwise the test moves on to the next
                    // group.
                    if( ("Aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch1) < 0
                        || ("Aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
                                .indexOf(ch2) < 0 ) {
                        if( ("Ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")
                                .indexOf(ch1) < 0
                            || ("Ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch2) < 0 ) {
                            if( ("Ii\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch1) < 0
                                || ("Ii\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch2) < 0 ) {
                                if( ("Oo\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch1) < 0
                                    || ("Oo\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch2) < 0 ) {
                                    if( ("Uu\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch1) < 0
                                        || ("Uu\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").indexOf(ch2) < 0 ) {
                                        if( ("Cc\ufffd\ufffd").indexOf(ch1) < 0
                                            || ("Cc\ufffd\ufffd").indexOf(ch2) < 0 ) {
                                            if( ("Nn\ufffd\ufffd").indexOf(ch1) < 0
                                                || ("Nn\ufffd\ufffd").indexOf(ch2) < 0 ) {
                                                if( ("Yy\ufffd\ufffd").indexOf(ch1) < 0
                                                    || ("Yy\ufffd\ufffd").indexOf(ch2)
                                                        < 0 ) {
                                                    // Reached only when the two characters share none of
                                                    // the groups, so this difference is decisive.
                                                    status2 = compareChars(val1.charAt(i), val2.charAt(i));
                                                    if( status2 != 0 ) {
                                                        return status2;
                                                    }
                                                }
                                                else {
                                                    if( status == 0 ) {
                                                        status = compareChars(ch1, ch2);
                                                    }
                                                }
                                            }
                                            else {
                                                if( status == 0 ) {
                                                    status = compareChars(ch1, ch2);
                                                }
                                            }
                                        }
                                        else {
                                            if( status == 0 ) {
                                                status = compareChars(ch1, ch2);
                                            }
                                        }
                                    }
                                    else {
                                        if( status == 0 ) {
                                            status = compareChars(ch1, ch2);
                                        }
                                    }
                                }
                                else {
                                    if( status == 0 ) {
                                        status = compareChars(ch1, ch2);
                                    }
                                }
                            }
                            else {
                                if( status == 0 ) {
                                    status = compareChars(ch1, ch2);
                                }
                            }
                        }
                        else {
                            if( status == 0 ) {
                                status = compareChars(ch1, ch2);
                            }
                        }
                    }
                    else {
                        // Accent difference: only considered as a tie-breaker.
                        if( status == 0 ) {
                            status = compareChars(ch1, ch2);
                        }
                    }
                }
                else {
                    // Case difference: only considered as a tie-breaker.
                    if( status == 0 ) {
                        status = compareChars(ch1, ch2);
                    }
                }
            }
        }
        // A stored tie-breaker counts only when the common prefix had no decisive difference;
        // otherwise the length check below applies, so "ab" sorts before "abc".
        if( status != 0 ) {
            return status;
        }
        return val1.length() < val2.length() ? -1 : (
                (val1.length() == val2.length()) ? 0 : 1);
    }

    //
    // Function:    public Word findTerm(String)
    // Description: returns the word for a name, deriving it when needed.
    //
    public Word findTerm(String name)
    {
        Word word = dictionary.find(name);
        Word derived = null;
        if( word != null ) {
            if( word.isTerminal() ) {
                word.resolve();
            }
            if( word.isUnresolved() ) {
                return deriveWord(word, null, true, getDefaultRules(), new MatchState(0, new Hashtable()));
            }
            return word;
        }
        word = dictionary.wordFor(name);

        if( (derived = transform(word)) != null ) {
            return derived;
        }
        return deriveWord(word, null, false, getDefaultRules(), new MatchState(0, new Hashtable()));
    }

    /**
     * Uses the same delimiters as parseIntList, so "a, b\tc" gives {"a", "b", "c"} and an empty or
     * delimiter-only string gives an empty array.
     */
    public String[] splitWords(String text)
    {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(text, ", \t\n\r");
        while( st.hasMoreTokens() ) {
            v.addElement(st.nextToken());
        }
        String result[] = new String[v.size()];
        for( int i = 0; i < v.size(); i++ ) {
            result[i] = (String)v.elementAt(i);
        }
        return result;
    }

    //
    // Function:    protected void computeKey(MatchState)
    // Description: computes the lookup key for the current match state.
    //
    protected void computeKey(MatchState state)
    {
        // reset clears key before each rule, so the key is computed at most once per rule attempt.
        if( state.key != null ) {
            return;
        }
        String bodyText;
        // The cut region is replaced by infix only when start <= cutStart <= cutEnd <= length -
        // endTrim. For example "walking" with start 0, endTrim 0, cutStart 4, cutEnd 7 and an
        // empty infix gives the body "walk". Inconsistent cut positions fall back to the plain
        // trimmed text.
        if( state.cutStart > -1 && state.cutEnd > -1 ) {
            if( state.cutStart < state.start || state.cutEnd < state.cutStart
                || state.text.length() - state.endTrim < state.cutEnd ) {
                bodyText = state.text.substring(state.start,
                                            state.text.length() - state.endTrim);
            }
            else {
                bodyText = state.text.substring(state.start, state.cutStart)
                           + state.infix
                           + state.text.substring(state.cutEnd,
                                             state.text.length() - state.endTrim);
            }

        }
        else {
            // start must not exceed length - endTrim, or substring throws
            // StringIndexOutOfBoundsException.
            bodyText = state.text.substring(state.start,
                                        state.text.length() - state.endTrim);
        }
        state.key = state.prefix + bodyText + state.suffix;

        // An empty key matches nothing and creates no word.
        if( state.key.length() < 1 ) {
            state.match = null;
            return;
        }

        // Try to lookup our key.
        state.match = dictionary.find(state.key);
        if( state.match == null ) {
            state.match = (Word)state.cache.get(state.key);
        }
        else {
            // Any dictionary hit counts as matched. A terminal hit that is not the input word
            // itself is resolved first, so the word being searched is not resolved from inside its
            // own search.
            if( isResolved(state.match) ) {
                if( state.match != state.input ) {
                    state.match.resolve();
                }
                state.matched = true;
            }
            else {
                state.matched = true;
            }
        }
        // If we didn't get it from the dictionary, create it.
        // We'll register it as a PENDING match.
        if( state.match == null ) {
            state.match = dictionary.newWord(state.key);
            state.cache.put(state.key, state.match);
            state.match.resolve();
            state.matched = false;
        }
    }


    //
    // Function:    public boolean matchesSuffix(String, String []);
    // Description: returns whether the suffix of the identifier
    //              matches a suffix pattern specification.
    //
    public boolean matchesSuffix(String name, String [] pattern)
    {
        int start = name.length() - pattern.length;
        if( start < 0 ) {
            return false;
        }
        for( int tempInt = 0; tempInt < pattern.length; tempInt++) {
            if( pattern[tempInt].indexOf(name.charAt(start)) < 0 ) {
                return false;
            }
            start++;
        }
        return true;
    }

    //
    // Function:    protected boolean isResolved(Word)
    // Description: returns whether the word is a terminal word.
    //
    protected boolean isResolved(Word word)
    {
        if( word == null ) {
            return false;
        }
        return word.isTerminal();
    }

    //
    // Function:    protected void applyPenalties(Word, Vector, Dictionary, boolean)
    // Description: works out the penalty of each candidate and reports it
    //              through onMatch.  When derived is set, only candidates
    //              for this word's name are considered.
    //
    protected void applyPenalties(Word word, Vector candidates, Dictionary dict, boolean derived)
    {
        AttributeKey penaltiesKey = dict.keyFor("penalties");
        AttributeKey penaltyKey = dict.keyFor("penalty");
        AttributeKey rootKey = dict.keyFor("root");
        AttributeKey formKey = dict.keyFor("form");
        TermList wordPenalties = (TermList)word.getAttribute(penaltiesKey);
        for( int i = 0; i < candidates.size(); i++ ) {
            Candidate candidate = (Candidate)candidates.elementAt(i);
            String name = candidate.wordName;
            // With derived set, only candidates with no name or with exactly this word's name are
            // applied, which is how addSuggestions splits candidates among variant words.
            if( !derived || name == null || name.equals(word.getName()) ) {
                Category category = candidate.category;
                Word match = candidate.word;
                Attribute[] map = candidate.attributes;
                TermList penalties = (TermList)findMapped(penaltiesKey, map);
                Word penaltyWord = (Word)findMapped(penaltyKey, map);
                int penalty = -1;
                if( penaltyWord != null ) {
                    // An explicit penalty word must carry a numeric value, since its value is
                    // unboxed without a check.
                    penalty = penaltyWord.getNumericValue().intValue();
                }
                else {
                    int p;
                    if( penalties != null && (p = maxPenalty(category, penalties.elements)) > -1 ) {
                        penalty = p;
                    }
                    else if( penalty < 0 && wordPenalties != null
                             && (p = maxPenalty(category, wordPenalties.elements)) > -1 ) {
                        penalty = p;
                    }
                }
                if( penalty < 0 ) {
                    penalty = 0;
                }
                // A non-root word records the matched word as a root unless the match is the word
                // itself; in every other case the form and root attributes are passed to
                // copyAttribute.
                if( !word.isRoot() && word != match ) {
                    word.addRoot(match);
                }
                else {
                    word.copyAttribute(formKey, rootKey, true);
                }
                onMatch(word, category, match, map, penalty);
            }
        }
    }

    public Word resolveWord(String wordName, MatchState state)
    {
        return resolve(wordName, state, getDefaultRules());
    }

    //
    // Function:    protected Object findMapped(Object, Object [])
    // Description: returns the value following the key in an array of
    //              key/value pairs; keys are compared by identity.
    //
    protected Object findMapped(Object key, Object [] pairs)
    {
        if( pairs == null || key == null ) {
            return null;
        }
        for( int i = 0; i < pairs.length; i++, i++ ) {
            if( key == pairs[i] ) {
                return pairs[i+1];
            }
        }
        return null;
    }

    /**
     * Unresolved or terminal words are derived, in inSearch mode when a category or a role is
     * given. Otherwise the word is returned when it has the requested category, or, with no
     * category, when no role is given or the word has forms; every other case gives null.
     */
    public Word filter(Word name, Category soi, AttributeKey role)
    {
        if( name.isUnresolved() || name.isTerminal() ) {
            return deriveWord(name, soi, soi != null || role != null, getDefaultRules(), new MatchState(0, new Hashtable()));
        }
        else if( soi != null ) {
            if( name.hasCategory(soi) ) {
                return name;
            }
        }
        else if( role == null || name.hasForms() ) {
            return name;
        }
        return null;
    }

    /**
     * Queues one backtracking snapshot for matchRule unless the same (startPos, rulePos, focus)
     * triple was already queued or visited. Negative positions are dropped.
     */
    protected void addCandidate(int startPos,
                                        int rulePos, 
                                        int focus,
                                        int cutStart,
                                        int cutEnd,
                                        int headLen, 
                                        int tailLen,
                                        int seen,
                                        Vector agenda,
                                        HashMap considered,
                                        int originalLen)
    {
        Long explore;
        // Packs the triple into one long: startPos from bit 32 up, rulePos in bits 16 to 31, focus
        // in the low 16 bits. For example (3, 2, 1) gives 3 * 2^32 + 2 * 2^16 + 1 = 12885032961.
        // matchRule stores visited states under the same layout, so a state already reached on the
        // current path is not queued again.
        explore = new Long( (((long)startPos) << 32) |
                              ((long)rulePos << 16) | (long)focus );
   
        if( startPos > -1 && rulePos > -1 && considered.get(explore) == null ) {
            considered.put(explore, explore);
            // The slot order must match the restore in matchRule: input position, rule term, infix
            // count, cut start, cut end, head length, tail length, and a 0 or 1 for emptyMatch.
            int []params = new int[8];
            params[0] = startPos;
            params[1] = rulePos;
            params[2] = focus;
            params[3] = cutStart;
            params[4] = cutEnd;
            params[5] = headLen;
            params[6] = tailLen;
            params[7] = seen;
            agenda.addElement(params);
        }
    }

    /**
     * Only unresolved or terminal words are derived, with the default rules and no category; any
     * other word is returned as it is.
     */
    public Word normalize(Word input)
    {
        if( input.isUnresolved() || input.isTerminal() ) {
            return deriveWord(input, null, false, getDefaultRules(),
                new MatchState(0, new Hashtable()));
        }
        return input;
    }

    /**
     * A non-null transform result is used directly, as long as it has the requested category when
     * one is given. Otherwise the input is searched one level deeper, in a substate that shares
     * the caller's cache and copies the inSearch mode.
     */
    public Word deriveWord(Word input, Category soi, boolean inSearch, Rule[] rules, MatchState state)
    {
        Word match = null;
        Word ch = transform(input);
        if( ch != null ) {
            if( soi == null ) {
                return ch;
            }
            if( ch.hasCategory(soi) )
                return ch;
            else
                return null;
        }

        Vector results = new Vector();
        MatchState substate = new MatchState(state.depth+1, state.cache);
        int oldDepth = state.depth;

        if( inSearch ) {
            substate.inSearch = true;
        }
        else {
            substate.inSearch = false;
        }

        // search returns either the input word itself or null, so a non-null match here is the
        // input.
        match = search(input, substate, rules, ":unnamed", state.depth + 1, results);

        if( match == null ) {
            return null;
        }
        state.depth = oldDepth;

        // Now check if resolved.
        Word resolved = null;
        // A word in the dictionary counts as resolved to itself. A word known only through the
        // search resolves to its base, and only if some rule set substate.matched. Otherwise
        // resolved stays null.
        if( dictionary.find(input.getName()) != null ) {
            resolved = match;
            if( match == state.match ) {
                state.matched = true;
            }
        }
        else {
            if( substate.matched ) {
                resolved = match.getBase();
                if( match == state.match ) {
                    state.matched = true;
                }
            }
        }

        // If there's a problem...
        if( inSearch && !substate.matched ) {
            return null;
        }

        // If we want everything possible regardless of type, return the result.
        if( soi == null ) {
            return resolved;
        }

        // Passed simple sanity tests.. Let's check the type...

        if( resolved == null ) {
            return null;
        }
        else if( resolved.hasCategory(soi) ) {
            return resolved;
        }
        else {
            return null;
        }

    }

    /**
     * Differs from normalize and the other entry points in using getRules instead of
     * getDefaultRules, and in letting the caller choose inSearch mode.
     */
    public Word suggest(Word word, Category soi, boolean derive)
    {
        return deriveWord(word, soi, derive, getRules(), new MatchState(0, new Hashtable()));
    }

    /**
     * Matches the rule pattern against text from its last character and last term toward the
     * start. Each term is a character set whose first character may mark a kind: '<' and '>' bound
     * a cut region, '&' needs a doubled letter, '.', '*', '+' and '?' take the set after the
     * marker, and any other term matches any of its characters. Alternatives are pushed onto a
     * last-in-first-out agenda and resumed when a path fails. On success the rule's actions run,
     * and the method returns state.results when it is non-empty.
     */
    protected Vector matchRule(String text, Rule rule, MatchState state,
                                           int depth, int penalty)
    {
        boolean success_flag = true;
        // Both cursors start at the end; an empty text starts at -1.
        int inputPosition = text.length() - 1;
        int ruleLength = state.rule.pattern.length - 1;

        int tailLen = state.rule.tailLength;
        int headLen = state.rule.headLength;
        int termCount = state.rule.pattern.length;

        int infixLength;
        infixLength = 0;

        state.cutStart = -1;
        state.cutEnd = -1;

        Vector agenda = new Vector();
        HashMap considered = new HashMap();
        int originalLen = text.length();

        boolean emptyMatch = false;
        
        int rulePos = ruleLength;

        // emptyMatch stays false until a term consumes a character, and while it is false
        // unmatched trailing characters can be skipped. Exact rules and any positive penalty start
        // it as true, so the pattern must match from the very last character.
        if( state.rule.exact ) {
            emptyMatch = true;
        }
        else if( penalty > 0 ) {
            emptyMatch = true;
        }

        // An anchored rule on a text longer than its pattern starts at index ruleLength, so it
        // tests the first termCount characters. For "walking" with three terms it starts at index
        // 2 and must end at index 0.
        if( state.rule.anchored && (!state.rule.exact) && inputPosition > ruleLength ) {
            inputPosition = ruleLength;
            emptyMatch = true;
        }
        success_flag = true;
        // Runs while the current path still has terms left, or while a failed path still has saved
        // alternatives to resume. A successful path that has used up every term leaves the loop
        // here.
        while( success_flag && rulePos > -1 || ((!success_flag) && agenda.size() > 0) ) {

            // When the current path is finished, resume from the latest saved candidate.
            if( (rulePos < 0 || !success_flag || inputPosition < 0)
                && (inputPosition >= 0 || !success_flag || rulePos <= -1
                    || state.rule.pattern[rulePos].length() <= 0
                    || "?*<>".indexOf(state.rule.pattern[rulePos].charAt(0)) <= -1) ) {
                if( agenda.size() <= 0 ) {
                    success_flag = false;
                    break;
                }
                int[] elements = (int[])agenda.lastElement();
                agenda.removeElement(elements);
                inputPosition = elements[0];
                rulePos = elements[1];
                infixLength = elements[2];
                state.cutStart = elements[3];
                state.cutEnd = elements[4];
                headLen = elements[5];
                tailLen = elements[6];
                emptyMatch = elements[7] > 0 ? true : false;
                success_flag = true;
            }

            // Marks the current state as visited so that addCandidate never queues it later as an
            // alternative.
            if( inputPosition > -1 ) {
                Long seen = new Long( ((long)inputPosition << 32)
                  | ((long)rulePos << 16) | (long)infixLength );

                if( considered.get(seen) == null ) {
                    considered.put(seen, seen);
                }
            }

            // Scanning right to left meets '>' before '<'. '>' sets cutEnd just after the current
            // character and '<' sets cutStart the same way, so [cutStart, cutEnd) is the text
            // matched by the terms between them, and neither marker consumes input.
            if( state.rule.pattern[rulePos].equals("<") ) {
                state.cutStart = inputPosition + 1;
                rulePos--;
                continue;
            }
            else if( state.rule.pattern[rulePos].equals(">") ) {
                // Before any character has matched, an alternative is queued that places the cut
                // end one character further left.
                if( !emptyMatch && inputPosition > 0 ) {
                    addCandidate(inputPosition-1, rulePos, 0, state.cutStart,
                                        state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0),
                                        agenda, considered, originalLen);
                }
                emptyMatch = true;
                state.cutEnd = inputPosition + 1;
                rulePos--;
                continue;
            }

            // Check for end of input...
            if( inputPosition < 0 ) {
                // if current rule term is a wildcard that can match empty, then
                // continue checking..Otherwise, go ahead and look for alternatives..

                if(  ( state.rule.pattern[rulePos].startsWith("?")
                        || state.rule.pattern[rulePos].startsWith("*") ) ) {
                    rulePos--;
                    continue;
                }
                else {
                    // Reject this rule..
                    success_flag = false;
                    continue;
                }
            }

            if( state.rule.pattern[rulePos].equals("&") ) {
                // Succeeds when the current character repeats the one before it and consumes just
                // one of the pair. For "hopping", at index 3 'p' equals index 2 'p', so the term
                // is done and the next term sees index 2. Without a repeat, the term stays and
                // moves left only while nothing has matched yet and more than one character
                // remains.
                if( inputPosition > 0 && text.charAt(inputPosition) == text.charAt(inputPosition - 1) ) {

                    // successful match for the repeat counter.
                    emptyMatch = true;
                    rulePos--;
                }
                else if( inputPosition <= 1 || emptyMatch ) {

                    // failed match for the repeat counter.
                    success_flag = false;
                }

                inputPosition--;
                continue;
            }

            if( state.rule.pattern[rulePos].startsWith(".") ) {
                // A '.' term consumes one character from its set and queues the same term with
                // infix count 1 one character further left. When resumed with that count, the
                // branch at the infixLength test below takes the current character without testing
                // it and queues yet another step, so the term can cover a longer run.
                if( infixLength == 0 && state.rule.pattern[rulePos].indexOf(text.charAt(inputPosition), 1) >= 0 ) {

                    emptyMatch = true;
                    if( inputPosition > 0 ) {
                        addCandidate(inputPosition-1, rulePos, 1, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                    }
                    infixLength = 0;
                    rulePos--;
                    inputPosition--;
                    continue;
                }
                else if( rulePos == 0 && inputPosition == 0 && infixLength == 0 ) {

                    // Reject if this was the last possible rule term.

                    success_flag = false;
                    continue;
                }

                if( infixLength > 0 ) {
                    if( inputPosition > 0 ) {
                        addCandidate(inputPosition-1, rulePos, infixLength, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                    }

                    // Head and tail counts shrink when the term lies within the rule's first
                    // headLength terms or last tailLength terms, keeping headLen and tailLen in
                    // step with the characters those spans cover.
                    if( rulePos >= termCount - state.rule.tailLength ) {
                        tailLen--;
                    }
                    else if( rulePos < state.rule.headLength ) {
                        headLen--;
                    }
                    infixLength = 0;
                    rulePos--;
                    inputPosition--;
                    continue;
                }
                // A character outside the set is passed over while the term stays, and the head or
                // tail count drops by one.
                if( rulePos >= termCount - state.rule.tailLength ) {
                    tailLen--;
                }
                else if( rulePos < state.rule.headLength ) {
                    headLen--;
                }
                inputPosition--;
                continue;
            }
            if( state.rule.pattern[rulePos].startsWith("*") ) {

                // A '*' term takes a matching character and stays on the same term, marked by
                // infixLength 1. Before that, it queues two alternatives: skipping the character
                // (only before any match) and handing the same position to the previous term.
                if( state.rule.pattern[rulePos].indexOf(text.charAt(inputPosition), 1) >= 0 ) {

                    // Add a candidate to skip this character, but go ahead and match it first.
                    if( !emptyMatch && inputPosition > 0 ) {
                        addCandidate(inputPosition-1, rulePos, 0, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                    }

                    // Add a candidate that leaves this wildcard for the preceding rule term.
                    addCandidate(inputPosition, rulePos - 1, 0, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);

                    // If we're in infix, keep misc. counters right..
                    if( infixLength > 0 ) {
                        if( rulePos >=  termCount - state.rule.tailLength ) {
                            tailLen++;
                        }
                        else if( rulePos < state.rule.headLength ) {
                            headLen++;
                        }
                    }
                    emptyMatch = true;
                    infixLength = 1;
                    inputPosition--;
                    continue;
                }
                else if( state.rule.anchored && rulePos == 0 && inputPosition >= 0 ) {
                    success_flag = false;
                    continue;
                }
                // Once the term has consumed at least one character, a non-matching character
                // hands control to the previous term without moving the input.
                if( infixLength > 0 ) {
                    infixLength = 0;
                    rulePos--;
                    continue;
                }

                if( !emptyMatch ) {

                    // we can skip the character.
                    if( rulePos >= termCount - state.rule.tailLength ) {
                        tailLen++;
                    }
                    else if( rulePos < state.rule.headLength ) {
                        headLen++;
                    }
                    inputPosition--;
                    continue;
                }
                else {
                    // A '*' that has consumed nothing matches empty: the term is dropped and the
                    // input stays where it is.
                    if( rulePos >= termCount - state.rule.tailLength ) {
                        tailLen--;
                    }
                    else if( rulePos < state.rule.headLength ) {
                        headLen--;
                    }
                    infixLength = 0;
                    rulePos--;
                    continue;
                }
            }

            // A '+' term works like '*' but needs at least one character: the alternative of
            // leaving the term is queued only after it has consumed something, and a non-matching
            // character with nothing consumed fails the path once matching has begun.
            if( state.rule.pattern[rulePos].startsWith("+") ) {
                if( state.rule.pattern[rulePos].indexOf(text.charAt(inputPosition), 1) >= 0 ) {

                    // Add a candidate for backup...

                    if( !emptyMatch && inputPosition > 0 ) {
                        addCandidate(inputPosition-1, rulePos, 0, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                    }

                    if( infixLength > 0 ) {
                        addCandidate(inputPosition, rulePos - 1, 0, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                        if( rulePos >=  termCount - state.rule.tailLength ) {
                            tailLen++;
                        }
                        else if( rulePos < state.rule.headLength ) {
                            headLen++;
                        }
                    }

                    emptyMatch = true;
                    inputPosition--;
                    infixLength = 1;
                    continue;
                }
                else if( state.rule.anchored && rulePos == 0 && inputPosition >= 0 ) {
                    success_flag = false;
                    continue;
                }
                if( infixLength > 0 ) {
                    infixLength = 0;
                    rulePos--;
                    continue;
                }

                if( !emptyMatch ) {

                    // we can skip the character.
                    if( rulePos >= termCount - state.rule.tailLength ) {
                        tailLen++;
                    }
                    else if( rulePos < state.rule.headLength ) {
                        headLen++;
                    }
                    inputPosition--;
                    continue;
                }
                else {
                    // this failed
                    success_flag = false;
                    continue;

                }
            }

            // '?' consumes at most one character and then always moves to the previous term. A
            // match also queues the option of matching empty at this same position.
            if( state.rule.pattern[rulePos].startsWith("?") ) {
                if( state.rule.pattern[rulePos].indexOf(text.charAt(inputPosition), 1) >= 0 ) {

                    if( !emptyMatch && inputPosition > 0 ) {
                        addCandidate(inputPosition-1, rulePos, 0, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                    }
                    addCandidate(inputPosition, rulePos - 1, 0, state.cutStart,
                                state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                originalLen);
                    emptyMatch = true;
                    inputPosition--;
                    // Go ahead and take this one.
                }
                else if( !emptyMatch ) {
                    if( rulePos >= termCount - state.rule.tailLength ) {
                        tailLen++;
                    }
                    else if( rulePos < state.rule.headLength ) {
                        headLen++;
                    }
                    inputPosition--;
                    // Go ahead and skip this one.
                }
                else {
                    if( state.rule.anchored && rulePos == 0 && inputPosition >= 0 ) {
                        success_flag = false;
                    }
                    else {
                        if( rulePos >=  termCount - state.rule.tailLength ) {
                            tailLen--;
                        }
                        else if( rulePos < state.rule.headLength ) {
                            headLen--;
                        }
                    }
                }
                infixLength = 0;
                rulePos--;
                continue;
            }

            // A plain term matches any one of its characters. Matching the first term ends the
            // search with success, unless the rule is anchored and characters remain before it.
            if( state.rule.pattern[rulePos].indexOf(text.charAt(inputPosition)) >= 0 ) {

                if( rulePos == 0 && state.rule.anchored && inputPosition > 0 && emptyMatch ) {

                    // Reject
                    success_flag = false;
                    continue;
                }
                else if( rulePos == 0 && success_flag && (!state.rule.anchored || inputPosition <= 0) ) {

                    // Accept match with current rule.
                    // Do not add a candidate, but set the state var and break.

                    break;
                }

                // Queues the option of matching this term one character further left, but only
                // before anything has matched or while a wildcard run is open.
                if( (!emptyMatch  || infixLength > 0) && inputPosition > 0 ) {
                    addCandidate(inputPosition-1, rulePos, 1, state.cutStart,
                                    state.cutEnd, headLen, tailLen, (emptyMatch ? 1 : 0), agenda, considered,
                                    originalLen);
                }
                emptyMatch = true;
                rulePos--;
                inputPosition--;
            }
            else if( !emptyMatch && inputPosition > 0 ) {
                // character was skipped.
                inputPosition--;
            }
            else {
                success_flag = false;
            }
        }

        if( success_flag ) {
            // An anchored match has to finish at index 0.
            if( state.rule.anchored && inputPosition > 0 ) {
                success_flag = false;
            }
        }

        if( success_flag ) {
            String infixSegment, headSegment, tailSegment;
            if( state.cutStart > -1 ) {
                infixSegment = text.substring(headLen, state.cutStart);
            }
            else {
                infixSegment = null;
            }
            if( state.cutEnd > -1 ) {
                tailSegment = text.substring(state.cutEnd, originalLen - tailLen);
            }
            else {
                tailSegment = null;
            }

            // With tailLen 1 on "cats" the tail becomes "s"; state.head and state.tail are set
            // only when their lengths are positive, otherwise they keep the empty strings from
            // reset.
            if( headLen > 0 ) {
                headSegment = text.substring(0, headLen);
                state.head = headSegment;
            }
            if( tailLen > 0 ) {
                tailSegment = text.substring(originalLen - tailLen);
                state.tail = tailSegment;
            }

            String src = text.substring(headLen, originalLen - tailLen);

            // Apply the rule actions.
            int[] actions = rule.actions;
            // Actions run in array order, which lets an action depend on the state left by the
            // actions before it.
            for( int i = 0; i < actions.length; i++ ) {
                apply( actions[i], state );
            }
        }
        // state.results is the vector passed to search and is not cleared per rule, so once any
        // entries exist every later call returns it, and searchRules stops at that point.
        if( state.results.size() > 0 ) {
            return state.results;
        }
        else {
            return null;
        }
    }

    public abstract void initialize(Dictionary dictionary);

    //
    // Function:    public boolean matchesPrefix(String, String []);
    // Description: returns whether the prefix of the identifier
    //              matches a prefix pattern specification.
    //
    public boolean matchesPrefix(String name, String [] pattern)
    {
        int start = name.length() - pattern.length;
        if( start < 0 ) {
            return false;
        }
        for( int tempInt = 0; tempInt < pattern.length; tempInt++) {
            if( pattern[tempInt].indexOf(name.charAt(tempInt)) < 0 ) {
                return false;
            }
        }
        return true;
    }

    //
    // Function:    protected void addSuggestions(Word, Vector)
    // Description: applies the candidates to the input word, and to a
    //              variant word per name when the candidates name several.
    //
    protected void addSuggestions(Word word, Vector candidates)
    {
        Dictionary dict = getDictionary();
        Vector names = new Vector();
        String last = "";
        for( int i = 0; i < candidates.size(); i++ ) {
            String name = ((Candidate)candidates.elementAt(i)).wordName;
            if( name != null && (names.size() == 0 || !last.equals(name)) ) {
                last = name;
                names.addElement(name);
            }
        }
        // With more than one collected name, each name gets its own variant word, which receives
        // only the candidates carrying that name and is attached to the input word.
        if( names.size() > 1 ) {
            for( int i = 0; i < names.size(); i++ ) {
                Word variant = dict.wordFor((String)names.elementAt(i));
                applyPenalties(variant, candidates, dict, true);
                word.addVariant(variant);
            }
        }
        // The input word always receives every candidate, regardless of name.
        applyPenalties(word, candidates, dict, false);
    }

    public abstract Rule[] getRulesFor(AttributeKey role);

    public abstract Word transform(Word word);

    public abstract Rule[] getDefaultRules();

    protected abstract void performAction(int action, MatchState state);
}
