/*
 * Holds the settings of a parsed query as public fields: its terms, filters, sort keys, show
 * fields, numeric limits, case flag and error text. toString renders them as one line of keyword
 * sections in a fixed order. It starts with QUERY:, then the terms, WITH FILTERS, SHOW, SORT-BY,
 * the changed numeric limits and ERROR:. The optional formatter controls how terms are printed.
 * hasError reports whether non-empty error text is present.
 */
package unnamed;

import java.util.List;

public class Query
  /**
* A parsed query. The Query contains a list of search terms
* (QueryElement objects), optional filters, sort keys and the fields
* to display results from (showFields).
    */
{
    /**
     * toString prints PASSAGES when this is positive, otherwise DOCUMENTS.
     */
    public int passages;
    /** Error message for this query, or null. */
    public String error = null;

    /** The elements of the query. */
    public QueryElement[] terms;

    /** Filters to apply on matched documents. */
    public List filters;

    /** List of sort keys. */
    public SortKey[] sortKeys = null;

    /** Columns to return with matching documents. */
    public String showFields[][] = null;

    /** Maximum number of results to return. */
    public int numHits = 20;
    /**
     * The default* fields are the baselines in toString; a limit is printed only when it differs
     * from its default.
     */
    public int defaultNumHits = 20;
    public int minScore = 0;
    public int defaultMinScore = 0;
    public int truthCut = 50;
    public int defaultTruthCut = 50;

    public boolean caseSensitive = false;
    public boolean hasExtra = false;

    public OperatorTable formatter;

    /**
     * For example, a case-sensitive document query with one term, no filters, show fields or sort
     * keys, and numHits 50 renders as "QUERY: CASE DOCUMENTS 1 <term> NUM-HITS 50".
     */
    public synchronized String toString () {
    StringBuffer buffer = new StringBuffer ();

    // A leading asterisk flags a non-empty error, matching the test in hasError.
    if (error != null && error.length () > 0) {
        buffer.append("*");
    }

    buffer.append("QUERY:");

    if (caseSensitive) {
        buffer.append(" CASE");
    }

    if (passages > 0) {
        buffer.append(" PASSAGES");
    }
    else {
        buffer.append(" DOCUMENTS");
    }

    // terms must be non-null here; null elements are printed as the word null.
    buffer.append(" " + terms.length + " ");
    for (int i = 0; i < terms.length; i++) {
        if (i > 0)
        buffer.append (' ');
        if (terms[i] != null) {
        if (formatter != null)
            buffer.append(formatter.toQueryString(terms[i], false));
        else
            buffer.append (terms[i].toString());
        }
        else
        buffer.append ("null");
    }

    if (filters != null && filters.size() > 0) {
        buffer.append(" WITH FILTERS");
        buffer.append(" " + filters.size() + " ");
        for (int i = 0; i < filters.size(); i++) {
        if (i > 0)
            buffer.append(' ');
        if (filters.get(i) != null)
            buffer.append(filters.get(i).toString());
        else
            buffer.append ("null");
        }
    }

    if (showFields != null) {
        buffer.append(" SHOW");
        buffer.append(" " + showFields.length + " ");
        for (int i = 0; i < showFields.length; i++) {
        if (i > 0)
            buffer.append(' ');
        if (showFields[i] != null) {
            // Each row of showFields is joined with dots, so {"doc", "title"} prints as doc.title;
            // the row's elements must be non-null.
            String[] lhs = showFields[i];
            for (int j = 0; j < lhs.length; j++) {
            if (j > 0) buffer.append('.');
            buffer.append(lhs[j].toString());
            }
        }
        else
            buffer.append ("null");
        }
    }

    if (sortKeys != null) {
        buffer.append(" SORT-BY");
        buffer.append(" " + sortKeys.length + " ");
        for (int i = 0; i < sortKeys.length; i++) {
        if (i > 0)
            buffer.append(' ');
        if (sortKeys[i] != null)
            buffer.append(sortKeys[i].toString());
        else
            buffer.append ("null");
        }
    }

    if (numHits != defaultNumHits) {
        buffer.append(" NUM-HITS");
        buffer.append(" " + numHits);
    }

    if (minScore != defaultMinScore) {
        buffer.append(" MIN-SCORE");
        buffer.append(" " + minScore);
    }

    if (truthCut != defaultTruthCut) {
        buffer.append(" TRUTH-CUT");
        buffer.append(" " + truthCut);
    }

    // Unlike the asterisk test, an empty error string is still printed, giving " ERROR: " with no
    // message.
    if (error != null) {
        buffer.append(" ERROR:");
        buffer.append(" " + error);
    }

    return buffer.toString();
    }

    /**
    *  Return true if any errors are associated with this query.
    *
    *  @return true if any errors are associated with this query.
    */
    public boolean hasError() {
	    // Both null and the empty string count as no error.
	    if (error != null && error.length () > 0)
	    {
	        return true;
	    }
        else
        {
            return false;
        }   
    }

    /**
     * The default* fields and hasExtra are not set here, so they keep 20, 0, 50 and false; for
     * example, passing numHits 20 leaves NUM-HITS out of toString.
     */
    public Query (int passages,
                  QueryElement[] terms,
                  List filters,
                  SortKey[] sortKeys,
                  int numHits,
                  int minScore,
                  int truthCut,
                  String error,
                  boolean caseSensitive,
                  String[][] showFields,
                  OperatorTable formatter) {
    this.passages = passages;
    this.terms = terms;
    this.filters = filters;
    this.sortKeys = sortKeys;
    this.numHits = numHits;
    this.minScore = minScore;
    this.truthCut = truthCut;
    this.error = error;
    this.caseSensitive = caseSensitive;
    this.showFields = showFields;
    this.formatter = formatter;
    }
}
