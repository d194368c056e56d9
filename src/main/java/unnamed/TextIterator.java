/*
 * Walks the records of a text field and returns those with at least one delimited token that
 * satisfies either a single pattern or a compiled tree of AND (type 4) and OR (type 5) nodes. The
 * constructor narrows the search to a sorted list of candidate ids from the store's cache, or
 * leaves the list null so that every record from 1 to recordCount is read. next() and skipTo()
 * read each record into the shared entry buffer and pass it to matchesEntry, which splits it into
 * tokens and tests them through matchesNode and matches. Testing a leaf writes type, pattern and
 * caseInsensitive before matches is called, so these fields hold the last leaf tested.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

/**
 * An iterator over the records of a text field that match a pattern or a compiled query tree.
 */
public class TextIterator implements Cursor
{
    /**
     * the store to iterate over
     */
    private final TextField store;
    /**
     * the index of the store
     */
    protected ReadContext index;
    /**
     * the matcher type
     */
    protected int type;
    /**
     * the ids to skip (deleted items), or null for none
     */
    protected BitStream deletedFilter;
    protected int reserved;
    /**
     * the candidate ids for this field, or null when every record is a candidate
     */
    protected int[] candidates;
    /**
     * the number of positive candidate ids, or Integer.MAX_VALUE when candidates is null
     */
    protected int candidateCount;
    /**
     * the current candidate to test
     */
    protected int currentId;
    /**
     * the scratch pad for reading the current document
     */
    protected CharBuffer entry;
    /**
     * the current index in candidates
     */
    protected int pos;
    /**
     * the tokenizer used for testing if a term matches
     */
    protected DelimitedSplitter scanner;
    /**
     * the pattern we are using to match for this iterator
     */
    protected char[] pattern;
    /**
     * whether we do case insensitive matching in this iterator
     */
    protected boolean caseInsensitive;
    /**
     * true when a non-empty pattern has no candidates, so nothing can match
     */
    protected boolean empty;
    /**
     * the compiled tree of this query against the field store
     */
    protected QueryElement tree;
    /**
     * whether this iterator has been closed
     */
    protected boolean closed;

    /**
     * Every hit gets the same weight, because matching here is a yes-or-no test with no ranking.
     */
    public float getScore()
    {
        return 1.0f;
    }

    /**
     * looks up the candidate ids for the given match type and value; null means every record is a candidate
     */
    protected int[] lookupCandidates(int type, char[] value)
    {
        int[] candidates;

        // Each type picks its own cache lookup. A null result from the cache becomes an empty
        // array below, which means no record can match. Returning null instead means every record
        // stays a candidate.
        switch (type)
        {
            case 29:
                candidates = store.cache.findTerms(value, true, false);
                break;

            // Wildcard patterns return the findPattern result directly, so the null-to-empty
            // conversion at the end of the method is not applied to them.
            case 36:
                int[] exact = store.cache.findPattern(value);
                // When the cache finds nothing for a non-empty pattern, a pattern made only of '*'
                // and '?' (for example "*?") keeps the null result, so every record is scanned.
                // Any literal character (for example "a*") gives an empty array and therefore no
                // hits.
                if (exact == null && (value.length > 0))
                {
                    // a pattern made only of wildcards may match anything
                    boolean ok = true;
                    for (int i = 0; i < value.length; i++)
                    {
                        if (value[i] == '*' || value[i] == '?')
                            continue;
                        ok = false;
                        break;
                    }

                    if (!ok)
                        return new int[0];
                }

                return exact;

            // An empty equality value gets no candidate list, so every record is read and
            // compared.
            case 32:
                if (value.length == 0)
                    return null;

                candidates = store.cache.findTerms(value, true, true);
                break;

            case 30:
                candidates = store.cache.findTerms(value, false, true);
                break;

            case 37:
                candidates = store.cache.findTerms(value, false, false);
                break;
            // Ordered comparisons and unknown types have no index lookup, so every record becomes
            // a candidate and is checked by matches.
            default:
                return null;
        }

        if (candidates == null)
        {
            candidates = new int[0];
        }

        return candidates;
    }

    /**
     * simplifies the given expression and returns a QueryElement that represents the simplified tree
     */
    protected QueryElement compileNode(QueryElement node)
    {
        QueryElement compiled;
        // Nodes of type 4 and 5 are rebuilt with three parts: args[0] holds the merged candidate
        // ids (null for unlimited), args[1] holds their positive count, and args[2] onward hold
        // the compiled children. Every other type is treated as a leaf.
        switch (node.type)
        {
            case 4:
            case 5:
                compiled = new QueryElement(node.type, node.args.length + 2);

                for (int i = 0; i < node.args.length; i++)
                {
                    QueryElement childNode = (QueryElement) node.args[i];
                    compiled.args[i + 2] = compileNode(childNode);
                }

                // simplify

                if (node.type == 4)
                {
                    // any child without candidates empties the intersection
                    for (int i = 2; i < compiled.args.length; i++)
                    {
                        // The args[1] of a compiled child is its countPositive value, so a child
                        // whose ids are all zero or negative also counts as 0 here.
                        Integer count = (Integer) (((QueryElement) compiled.args[i]).args[1]);
                        if (count.intValue() == 0)
                        {
                            // zero
                            compiled.args[0] = new int[0];
                            compiled.args[1] = new Integer(0);
                            return compiled;
                        }
                    }

                    // from the start accumulate the intersection of the matches
                    int[] newSet = null;
                    // A null child array means unlimited, so it leaves the running set unchanged.
                    // If every child is null, the result stays null and the count becomes
                    // Integer.MAX_VALUE.
                    for (int i = 2; i < compiled.args.length; i++)
                    {
                        int[] kids = (int[]) ((QueryElement) compiled.args[i]).args[0];
                        if (newSet == null)
                            newSet = kids;
                        else if (kids == null)
                        {
                            // this doesn't affect our matches from the left side, so we don't need to do anything
                        }
                        else
                        {
                            // Once a child's ids have been folded into the running set, that
                            // child's array is dropped; matchesNode reads only the children's
                            // patterns, never their candidates. The first child keeps its array,
                            // because that array became the running set itself.
                            newSet = TextUtils.intersectSorted(newSet, kids);
                            ((QueryElement) compiled.args[i]).args[0] = null;
                        }
                    }

                    compiled.args[0] = newSet;
                    compiled.args[1] = new Integer(countPositive(newSet));
                }
                else
                {
                    // any unlimited child makes the union unlimited
                    for (int i = 2; i < compiled.args.length; i++)
                    {
                        // A child with a null set has a count of Integer.MAX_VALUE, so one such
                        // child forces the whole union to scan every record.
                        Integer count = (Integer) (((QueryElement) compiled.args[i]).args[1]);
                        if (count.intValue() == Integer.MAX_VALUE)
                        {
                            // anything + unlimited = unlimited
                            compiled.args[0] = null;
                            compiled.args[1] = new Integer(Integer.MAX_VALUE);
                            return compiled;
                        }
                    }

                    // from the start accumulate the union of the matches
                    int[] newSet = null;
                    // Folds each child's ids into one union in child order, and drops every merged
                    // child array except the first, as in the intersection.
                    for (int i = 2; i < compiled.args.length; i++)
                    {
                        int[] kids = (int[]) ((QueryElement) compiled.args[i]).args[0];
                        if (newSet == null)
                            newSet = kids;
                        else if (kids != null)
                        {
                            newSet = TextUtils.unionSorted(newSet, kids);
                            ((QueryElement) compiled.args[i]).args[0] = null;
                        }
                    }

                    compiled.args[0] = newSet;
                    compiled.args[1] = new Integer(countPositive(newSet));
                }

                return compiled;
        }

        // A leaf has four slots: args[0] holds the candidate ids from lookupCandidates, args[1]
        // their positive count, args[2] the pattern characters, and args[3] the case flag read by
        // matchesNode. The source node's args[0] must be a String.
        compiled = new QueryElement(node.type, 4);

        // leaf: keep the pattern and whether it has no case distinctions
        char[] chars = ((String) node.args[0]).toCharArray();
        compiled.args[2] = chars;
        // The case tests run on a copy, so the array stored in args[2] is not the one passed to
        // the conversions.
        chars = (char[]) chars.clone();
        // The flag is true when the pattern equals its lower-cased or its upper-cased form, such
        // as "abc" or "ABC". It is false for mixed case such as "Abc".
        compiled.args[3] = new Boolean(TextUtils.regionEquals(TextUtils.toLowerCaseChars(chars), 0, chars.length, (char[]) compiled.args[2],
                        0, ((char[]) compiled.args[2]).length, false)
                        || TextUtils.regionEquals(TextUtils.toUpperCaseChars(chars), 0, chars.length, (char[]) compiled.args[2], 0,
                                        ((char[]) compiled.args[2]).length, false));

        // set the candidate terms (positive) plus count

        compiled.args[0] = lookupCandidates(node.type, (char[]) compiled.args[2]);

        compiled.args[1] = new Integer(countPositive((int[]) compiled.args[0]));

        return compiled;
    }

    /**
     * resets the iterator
     */
    public void reset()
    {
        // Sets the record position and the index in candidates back to zero, which restarts
        // the walk in next(), over every record or over the candidates.
        currentId = 0;
        pos = 0;
    }

    /**
     * returns a string representation, for debugging
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("VSF: " + (pattern == null ? null : new String(pattern)) + " candidates:");
        if (candidates != null)
        {
            for (int i = 0; i < candidates.length; i++)
                sb.append(" " + candidates[i]);
        }
        else
            sb.append("null");

        sb.append(" " + currentId);

        return sb.toString();
    }

    /**
     * returns true of the given region in the given array matches this matcher
     */
    public boolean matches(char[] array, int pos, int length)
    {
        // Dispatches on the type field, which is set by the constructor or overwritten by
        // matchesNode for each leaf, and tests the given region of array against pattern.
        switch (type)
        {
            case 29:
                return TextUtils.regionStartsWith(array, pos, length, pattern, 0, pattern.length, caseInsensitive);

            case 30:
                return TextUtils.regionEndsWith(array, pos, length, pattern, 0, pattern.length, caseInsensitive);

            case 37:
                return TextUtils.indexOfRegion(array, pos, length, pattern, 0, pattern.length, caseInsensitive) != -1;

            case 36:
                return TextUtils.matchWildcardRegion(pattern, array, !caseInsensitive, pos, length);

            default:
                // ordered comparisons against the pattern
                int compare;
                if (caseInsensitive)
                    compare = TextUtils.compareRegionIgnoreCaseStrict(array, pos, length, pattern, 0, pattern.length);
                else
                    compare = TextUtils.compareRegionCaseSensitive(array, pos, length, pattern, 0, pattern.length);

                // The sign of the comparison decides which types match. A region below the pattern
                // matches 31, 34 and 43; an equal region matches 32, 34 and 35; a region above
                // matches 33, 35 and 43. For example, when the region sorts before the pattern,
                // compare is negative, so type 34 matches and type 35 does not.
                if (compare < 0 && (type == 31 || type == 34 || type == 43))
                    return true;
                if (compare == 0 && (type == 32 || type == 34 || type == 35))
                    return true;
                if (compare > 0 && (type == 35 || type == 33 || type == 43))
                    return true;
        }

        return false;
    }

    /**
     * returns the taxpnomy being iterated upon
     */
    public ReadContext getTaxonomy()
    {
        return index;
    }

    /**
     * tests whether the given id matches and positions the iterator there
     */
    public boolean skipTo(int id)
    {
        // A deleted id fails at once and leaves currentId unchanged.
        if (deletedFilter != null && deletedFilter.isSet(id))
        {
            return false;
        }

        if (candidates != null)
        {
            // Binary search depends on candidates having been sorted in the constructor. An id
            // missing from the list moves currentId one past it.
            int i = Arrays.binarySearch(candidates, id);
            if (i < 0)
            {
                currentId = id + 1;
                return false;
            }
            else
                currentId = id;
        }
        else
        {
            currentId = id;
        }

        try
        {
            // The record is read into the shared entry buffer, replacing the previous one. A
            // mismatch moves currentId one past the id, while a read failure leaves currentId on
            // the id.
            store.readChars(currentId, entry, false);
            if (matchesEntry(entry))
                return true;
            else
            {
                ++currentId;
                return false;
            }
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * unsupported: field iterators have no count data
     */
    public int getCategoryCount() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Field iterators have no count data");
    }

    /**
     * returns the current document/record number
     */
    public int getDocId()
    {
        return currentId;
    }

    /**
     * returns the apparent frequency (always 1)
     */
    public int getFrequency()
    {
        return 1;
    }

    /**
     * returns true when the given region should be considered a hit for the given tree (by evaluating nested structures)
     */
    protected boolean matchesNode(char[] chars, int start, int end, QueryElement node)
    {
        // A null tree means the iterator was built from a plain pattern, so the constructor's
        // type, pattern and case flag are used.
        if (node == null)
            return matches(chars, start, end);

        // Type 4 needs every child to accept the token and stops at the first refusal, while type
        // 5 stops at the first acceptance. Children start at args[2] because slots 0 and 1 hold
        // candidate data.
        switch (node.type)
        {
            case 4:
                for (int i = 2; i < node.args.length; i++)
                {
                    if (!matchesNode(chars, start, end, (QueryElement) (node.args[i])))
                        return false;
                }
                return true;

            case 5:
                for (int i = 2; i < node.args.length; i++)
                {
                    if (matchesNode(chars, start, end, (QueryElement) (node.args[i])))
                        return true;
                }
                return false;

            default:
                // A leaf copies its type, pattern and case flag into the fields that matches
                // reads, so after evaluation these fields reflect the last leaf tested.
                type = node.type;
                pattern = (char[]) node.args[2];
                caseInsensitive = ((Boolean) (node.args[3])).booleanValue();
                return matches(chars, start, end);
        }
    }

    /**
     * returns the number of candidate items
     */
    public int getCandidateCount()
    {
        return candidateCount;
    }

    /**
     * unsupported: field iterators have no count data
     */
    public int[] getCategoryCounts() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Field iterators have no count data");
    }

    /**
     * unsupported: field iterators have no start/end data
     */
    public int[][] getCategoryLists() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException("Field iterators have no start/end data");
    }

    /**
     * returns true when the document/record specified by the given buffer should be considered a hit
     */
    protected boolean matchesEntry(CharBuffer entry)
    {
        // The buffer is split on TextField.NULL_CHAR and each token is tested in turn. The record
        // is a hit as soon as one token matches, and a record with no tokens never matches.
        scanner.reset(entry.buffer, entry.length, TextField.NULL_CHAR);

        while (true)
        {
            if (!scanner.advance())
                return false;
            if (matchesNode(entry.buffer, scanner.getStart(), scanner.getEnd(), tree))
                return true;
        }
    }

    /**
     * unsupported: field iterators have no positions
     */
    public int[] getPositions()
    {
        throw new UnsupportedOperationException("Field iterators have no positions.");
    }

    /**
     * counts the positive ids; null counts as Integer.MAX_VALUE
     */
    protected int countPositive(int[] array)
    {
        // Null stands for an unlimited set. Only ids above zero are counted, since next() skips
        // ids that are zero or less; for example, {0, 4, 9} gives 2.
        if (array == null)
            return Integer.MAX_VALUE;
        if (array.length == 0)
            return 0;
        int count = 0;
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] > 0)
                ++count;
        }

        return count;
    }

    /**
     * creates an iterator
     * 
     * @param store the field to query
     * @param t the taxonomy
     * @param type the type of matching
     * @param value the query if it is a {@link QueryElement} or else a String
     */
    public TextIterator(TextField store, final ReadContext t, final int type, Object value)
    {
        this.store = store;
        entry = new CharBuffer();
        scanner = new DelimitedSplitter();

        this.index = t;
        this.type = type;
        this.currentId = 0;
        this.pos = 0;
        this.empty = false;
        this.closed = false;
        // next() and skipTo() check this filter before reading any record; a null filter means no
        // record is skipped.
        this.deletedFilter = t.getDeletedFilter();

        if (value instanceof QueryElement)
        {
            tree = compileNode((QueryElement) value);
            // The tree's root carries the merged candidates of the whole query, and is null when
            // any branch needs a full scan.
            candidates = (int[]) (tree.args[0]);
            candidateCount = countPositive(candidates);
        }
        else
        {
            // A String value is one pattern, matched with the type given here; its case flag
            // follows the same rule as compiled leaves.
            pattern = ((String) value).toCharArray();
            char[] lower = (char[]) pattern.clone();
            caseInsensitive = TextUtils.regionEquals(TextUtils.toLowerCaseChars(lower), 0, lower.length, pattern, 0, pattern.length, false)
                            || TextUtils.regionEquals(TextUtils.toUpperCaseChars(lower), 0, lower.length, pattern, 0, pattern.length, false);

            candidates = lookupCandidates(this.type, pattern);
            candidateCount = countPositive(candidates);
            // A non-empty pattern with no positive candidates marks the iterator empty, so next()
            // returns false without reading anything. An empty pattern is not marked this way.
            if (candidateCount == 0 && ((String) value).length() != 0)
            {
                empty = true;
            }
        }
        // Sorting puts the ids in ascending order, as the binary search in skipTo and the walk in
        // next() require; the array returned by the lookup is sorted in place.
        if (candidates != null)
            Arrays.sort(candidates);
    }

    /**
     * tests for a next position and if true then it stops there until {@link #next()} or {@link #skipTo(int)} are invoked again
     */
    public boolean next()
    {
        if (empty)
            return false;

        // With no candidate list, ids are tried from currentId + 1 up to recordCount, so record
        // ids start at 1. For example, with currentId 0 and recordCount 3, ids 1, 2 and 3 are
        // read.
        if (candidates == null)
        {
            for (;;)
            {
                if (currentId >= store.recordCount)
                    return false;
                ++currentId;
                if (deletedFilter != null && deletedFilter.isSet(currentId))
                {
                    continue;
                }

                try
                {
                    store.readChars(currentId, entry, false);
                    if (matchesEntry(entry))
                    {
                        return true;
                    }
                }
                catch (IOException e)
                {
                    // skip records that cannot be read
                }
            }
        }
        else
        {
            while (pos < candidates.length)
            {
                // pos only moves forward until reset(), so each candidate is tried once a pass. Ids
                // at or below zero are passed over without reading the record, as deleted ids are.
                currentId = candidates[pos++];
                if (deletedFilter != null && deletedFilter.isSet(currentId))
                {
                    continue;
                }
                if (currentId <= 0)
                {
                    continue;
                }

                try
                {
                    store.readChars(currentId, entry, false);
                    if (matchesEntry(entry))
                    {
                        return true;
                    }
                }
                catch (IOException e)
                { /* skip records that cannot be read */
                }
            }
            return false;
        }
    }
}
