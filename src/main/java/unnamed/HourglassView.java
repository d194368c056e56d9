package unnamed;

import java.util.HashSet;

/**
 * View of the taxonomy around a focus term, made of an upward
 * and a downward half.
 */
public class HourglassView {
	
	/** 
	 * Construct a new hourglass view.
	 * @param conceptId  Positon of the focus term in the taxonomy
	 * @param levelsUp  Parent links to traverse from the focus term.
	 *		A negative value means there is no upward component.
	 * @param levelsDown  Child links to traverse from the focus term.
	 *		A negative value means there is no downward component.
	 * @param t  Taxonomy reader used to access the taxonomy.
	 * @param dicts  Dictionaries used to count occurrences.
	 */
	protected HourglassView (int conceptId, int levelsUp, int levelsDown, 
	 		TaxonomyReader t, FileDictionary [] dicts) { 
		this (conceptId, levelsUp, levelsDown, t, dicts, false);
	}
	
	/**
	 * Construct a new hourglass view.
	 * @param conceptId  Positon of the focus term in the taxonomy
	 * @param levelsUp  Parent links to traverse from the focus term.
	 *		A negative value means there is no upward component.
	 * @param levelsDown  Child links to traverse from the focus term.
	 *		A negative value means there is no downward component.
	 * @param t  Taxonomy reader used to access the taxonomy.
	 * @param dicts  Dictionaries used to count occurrences.
	 * @param ignoreEmpty  Flag indicating that empty nodes are to be ignored.
	 */
	protected HourglassView (int conceptId, int levelsUp, int levelsDown, 
	 		TaxonomyReader t, FileDictionary [] dicts, boolean ignoreEmpty) { 
		if (conceptId == 0) {
			this.centerName = "_TOP_";
			this.totalCount = 0;
		} else {
			this.centerName = t.lookup.getEntryById(conceptId).getLabel();
			this.totalCount = countOccurrences (dicts, centerName);
		}
		this.ignoreEmpty = ignoreEmpty;
		this.seen = new HashSet ();
		if (levelsUp >= 0) {
		    this.upperHalf = new ConceptNode (this, conceptId, levelsUp, 
			    1, t, dicts);
		}
		if (levelsDown >= 0) {
		    this.lowerHalf = new ConceptNode (this, conceptId, levelsDown, 
			    2, t, dicts);
		}
	}
	
	/**
	 * Create a union of two hourglass views, the current view centered on a
	 * certain taxonomy term, and the argument centered on the same term.
	 * @param h  View to merge into this one.
	 */
	public void merge (HourglassView h) {
		if (!this.centerName.equals (h.centerName)) {
		    Logger.warn(tag, 2, "Attempting to merge hourglass views centered on different concepts.");
		    return;
		}
		if (this.upperHalf == null) 
		    this.upperHalf = h.upperHalf;
		else if (h.upperHalf != null)
		    this.upperHalf.mergeWith (h.upperHalf);
		if (this.lowerHalf == null) 
		    this.lowerHalf = h.lowerHalf;
		else if (h.lowerHalf != null)
		    this.lowerHalf.mergeWith (h.lowerHalf);
		if (!this.hasData && h.hasData)
		    this.hasData = h.hasData;
	}
		
	protected static int countOccurrences (FileDictionary [] dicts, String term) {
		int hits = 0;
		for (int i = 0; i < dicts.length; i++) {
			BaseHit [] l = dicts[i].prefixSearch (term, -1);
			if (l != null)
			    for (int j = 0; j < l.length; j++)
				hits += l[j].getCount();
		}
	
		return hits;
	}
	
	/**
	 * Create a hierarchy view associated with a given term within this
	 * class.
	 * @param term  Term to create a view of
	 * @param levelsUp  Number of levels up to traverse
	 * @param levelsDown  Number of levels down to traverse
	 * @param dicts  Array of dictionary files, corresponding to
	 *		<code>taxes</code>
	 * @param taxes  Corresponding array of taxonomy readers.
	 * @param ignoreEmpty  Flag passed on to each view.
	 */
	public static HourglassView create (String term, int levelsUp, int levelsDown,
			FileDictionary [] dicts, TaxonomyReader [] taxes, boolean ignoreEmpty) {	
		HourglassView hg = null;
		term = CaseFolding.toLowerString (term);	
		for (int t = 0; t < taxes.length; t++) {
			BaseHit h = dicts[t].getEntry (term);
			if (h == null || taxes[t] == null)
			    continue;
		
			HourglassView parts = new HourglassView (h.getConceptId(), 
				levelsUp, levelsDown, taxes[t], dicts,
				ignoreEmpty);
			if (parts != null) {
				if (hg == null)
			    	hg = parts;
				else
			    	hg.merge (parts);
			}
		}
		return hg;
	}
	
	protected static int MAX_DEPTH = 250;
	
	protected HashSet seen;
	
	protected ConceptNode lowerHalf;
    protected ConceptNode upperHalf;
    protected boolean ignoreEmpty;
    protected int totalCount;
    protected boolean hasData;
    
    protected String centerName;
    
    protected static Logger logger = Logger.getInstance();
    protected static String tag = "HG";
}
