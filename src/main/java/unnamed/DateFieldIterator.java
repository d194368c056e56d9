package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class DateFieldIterator extends FieldIterator {
    /**
     * Determine if this field matches the given value.
     * @param val  Date to compare value to
     * @return Boolean indicating that the condition is met
     */
    public boolean matchesDate(Date val) {
	int lowerCmp = val.compareTo(this.lowerBound);
	if (this.upperBound != null) {
	    int upperCmp = val.compareTo(this.upperBound);
	    switch (op) {
	    case 32: // equal
		return (lowerCmp >= 0) && (upperCmp <= 0);
	    case 43: // not equal
		return (lowerCmp < 0) || (upperCmp > 0);
		
	    case 33: // greater than
		return (upperCmp > 0);
	    case 35: // greater or equal
		return (lowerCmp >= 0);
	    case 31: // less than
		return (lowerCmp < 0);
	    case 34: // less or equal
		return (lowerCmp <= 0) || (upperCmp <= 0);
	    }
	} else {
	    if (lowerCmp < 0) 
		return (op == 43)||(op == 31)||(op == 34);
	    else if (lowerCmp == 0)
		return (op == 32)||(op == 34)||(op == 35);
	    else 
		return (op == 43)||(op == 33)||(op == 35);
	}
	return false;
    }
    
    /**
     * Move to the next value in the index.
     * @return Boolean indicating if the next value exists
     */
    public boolean next() {
	Date val;
	
	while (this.position < this.dataSource.count) {
	    ++this.position;
	    if (this.deleted != null && this.deleted.isSet(this.position))
		continue;
	    try {
		if ((val = (Date)this.dataSource.readString(this.position)) != null) {
		    if (this.matchesTree(val,this.filter))
			return true;
		}
	    } catch (IOException e) {
		Logger.errorCause(DsfDateReader.logTag, 1, "Unable to read the date of " + this.position, e);
		return false;
	    }
	}
	
	return false;
    }
    
    protected boolean isMidnight(Date d) {
	Calendar cal = Calendar.getInstance();
	cal.setTime(d);
	return (cal.get(Calendar.HOUR_OF_DAY) == 0)&&
		(cal.get(Calendar.MINUTE) == 0)&&
		(cal.get(Calendar.SECOND) == 0);
    }
    
    /**
     * Construct an iterator for an time field.
     * @param data  Source of the stored dates
     * @param idx  Index to build iterator for
     * @param op  Operator used ('=', '<', etc.)
     * @param val  Value to compare iterator values against.  If this is a <code>QueryElement</code>,
     *  recursive tests on the parameters are performed.
     */
    public DateFieldIterator(DsfDateReader data, ReadContext idx, int op, Object val) {
    	super(data);
    	this.dataSource = data;
    	this.index = idx;
    	this.deleted = this.index.getDeletedFilter();
    	this.op = op;
    	
    	if (val instanceof QueryElement)
    	    this.filter = this.expandFilter ((QueryElement)val);
    	else {
    	    this.lowerBound = (Date)val;
    	    long lower = this.lowerBound.getTime();
    	    if (this.isMidnight(lowerBound)) {
    		this.upperBound = new Date(lower + DsfDateReader.msPerDay - 1000);
    	        lower -= 1000;
    	    }
    	    this.lowerBound = new Date(lower);
    	    this.position = 0;
    	}
    }
    
    /**
     * Determine if a value meets the boolean condition given in the
     * constructor.
     * @param v  Value to compare
     * @param q  Query object specifying the condition
     * @return Boolean indicating if the value matches the expression
     */
    protected boolean matchesTree(Date v, QueryElement q) {
	if (q == null)
	    return this.matchesDate(v);
	
	switch (q.type) {
	case 4:
	    for (int i = 0; i < q.args.length; i++) {
		if (!this.matchesTree(v,(QueryElement)q.args[i]))
		    return false;
	    }
	    return true;
	
	case 5:
	    for (int i = 0; i < q.args.length; i++) {
		if (this.matchesTree(v,(QueryElement)q.args[i]))
		    return true;
	    }
	    return false;

	default:
	    this.op = q.type;
	    this.lowerBound = (Date)q.args[0];
        this.upperBound = (Date)q.args[1];
	    return this.matchesDate(v);		    
	}
	
    }
    
    /**
     * Move to a position in the dat file
     * @param target  Position to move to in the file
     */
    public boolean skipTo(int target) {
	this.position = target;
	if (this.deleted != null && this.deleted.isSet(this.position))
	    return false;
	else {
		try {
			Date v;
			if ((v = (Date)this.dataSource.readString(this.position)) != null)
			    if (this.matchesTree(v,this.filter))
				return true;
		} 
		catch (IOException e) {
			Logger.errorCause(DsfDateReader.logTag, 1, "Unable to read the date of " + this.position, e);
			return false;
		}
	}
        this.position++;
	return false;
    }
    
    /**
     * Empty constructor for derived classes.
     */
    protected DateFieldIterator(DsfDateReader data) {
    	super(data);
    	this.dataSource = data;
    }
    
    
    /**
     * Expand any operators of the form 'field = date' to
     * the correct range query.
     * @param f  Filter to expand
     * @return Expanded filter
     */
    protected QueryElement expandFilter(QueryElement f) {
		QueryElement q2;
	
		switch (f.type) {
		case 4:
		case 5:
	    	q2 = new QueryElement (f.type,f.args.length);
	    	for (int i = 0; i < f.args.length; i++) 
				q2.args[i] = this.expandFilter((QueryElement)f.args[i]);
	    	return q2;
	    	
		default:
			q2 = new QueryElement (f.type,2);
			Date d = (Date)f.args[0];
			if (this.isMidnight(d)) {
			    long val = d.getTime();
			    q2.args[0] = new Date(val-1000);
			    q2.args[1] = new Date(val-1000+DsfDateReader.msPerDay);
			} else {
				q2.args[0] = f.args[0];
                q2.args[1] = null;
		    }
		    return q2;
		}
    }
    
    protected Date upperBound;
    protected Date lowerBound;
    
    private final DsfDateReader dataSource;
}
