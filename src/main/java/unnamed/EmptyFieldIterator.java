package unnamed;

import java.util.Date;

public class EmptyFieldIterator implements Cursor {
	public float getScore() {
		return 1f;
	}
	
	public ReadContext getTaxonomy() {
		return field;
	}
	
	public int getDocId() {
		return docId;
	}
	
	public int getCategoryCount() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Field iterators have no count data");
	}
	
	public int[] [] getCategoryLists() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Field iterators have no start/end data");
	}

	public int[] getPositions() {
		throw new UnsupportedOperationException("Field iterators have no positions.");
	}
	
	public int getFrequency() {
		return 1;
	}
	
	public int[] getCategoryCounts() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Field iterators have no count data");
	}
	
	/**
	 * Construct an iterator for a field.
	 * @param context  Search context
	 * @param field  Field to iterate over
	 * @param op  Operator used ('=', '<', etc.)
	 * @param value  Value to compare iterator values against.  If this is a <code>QueryElement</code>,
	 *	recursive tests on the parameters are performed.
	 */
	public EmptyFieldIterator(Grammar context, ReadContext field, int op, Object value) {
		this.context = context;
		this.field = field;
		context.docCount = this.field.docCount;
		docId = 0;
		if (value instanceof QueryElement)
			matchesAll = this.matches((QueryElement)value);
		else
			matchesAll = this.matchesValue(op,value);
		if (matchesAll)
			filter = field.getDeletedFilter();
	}
	
	/**
	 * Compare this field's value to the query.
	 * @param query  Query to test
	 * @return Boolean indicating if the query condition is met
	 */
	protected boolean matches(QueryElement query) {
        
		switch (query.type) {
			case 4:
				for (int i = 0;i < query.args.length; i++)
					if (!this.matches((QueryElement)query.args[i]))
						return false;
					return true;
            
			case 5:
				for (int i = 0; i < query.args.length; i++)
					if (this.matches((QueryElement)query.args[i]))
						return true;
					return false;
		}
        
		return this.matchesValue(query.type,query.args[0]);	
	}
	
	/**
	 * Compare this field's value to the given value.
	 * @param op  Operator used ('=', '<', etc.)
	 * @param value  Value to compare iterator values against
	 * @return Boolean indicating if the query condition is met
	 */
	protected boolean matchesValue(int op, Object value) {
		// zero value of the same type to compare against
		Object zero = null;
		if (value instanceof String )
			zero = "";
		else if (value instanceof Date )
			zero = new Date(0);
		else if (value instanceof Integer )
			zero = new Integer(0);
		else if (value instanceof Float )
			zero = new Float(0);
        
		if (value instanceof String && ((String) value).length() == 0 &&
			(op == 36 || op == 37 || op == 29 ||
			op == 30))
			return true;
		
		if (zero == null)
			return true;
        
		int cmp = ((Comparable)zero).compareTo(value);
		if (cmp < 0) {
			if (op == 31 || op == 34 || op == 43)
				return true;
		} else if (cmp == 0) {
			if (op == 34 || op == 35 || op == 32)
				return true;	
		} else {
			if (op == 35 || op == 33 || op == 43)
				return true;
		}
        
		return false;
		
	}
    
	/**
	 * Constructor for derived classes.
	 */
	protected EmptyFieldIterator(Grammar context) {
		this.context = context;
	}
	
	/**
	 * Return to the beginning of the document set.
	 */
	public void reset() {
		docId = 0;
	}
	
	/**
	 * Move to the next document in the set.
	 */
	public boolean next() {
	    if (!(matchesAll && docId < context.docCount)) {
	      docId = context.docCount;
	      return false;
	    } else {
	        while (docId <= context.docCount) {
		        docId++;
			    if (filter == null || !filter.isSet(docId))
				    break;
			}
		    return docId <= context.docCount;
		}
	}
	
	/**
	 * Move to the given position in the document set.  Note that
	 * if this document is not a match, the next call to <code>next()</code>
	 * will move at least one position past this document.
	 * @param target  Document position to advance to
	 */
	public boolean skipTo(int target) {
		this.docId = target;
		if (matchesAll) {
		  if (filter != null && filter.isSet(this.docId)) {
		    this.docId++;
			  return false;
		  }
		  else
		    return true;
	  }
      else
	    this.docId++;
        return false;
	}
	
    protected int   docId;
    protected boolean matchesAll;
    protected ReadContext field;
	protected BitStream filter;
    protected int size;
    private final Grammar context;
}
