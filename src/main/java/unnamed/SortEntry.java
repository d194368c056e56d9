package unnamed;

/**
 *  Class used to wrap an entry in the sort list.
 *
 */
 
class SortEntry implements Comparable {

	/** key used for ordering **/

	int key;

	/** source reader **/

	ReadContext source;

	private final CacheStore owner;

	/**
	 *  compare two entries.  Returns a negative value if this entry
	 *  should be sorted ahead of the comparison one, a positive value
	 *  if this entry should be sorted after the comparison record, or
	 *  0 if they should be sorted in the same order.  Used to maintain
	 *  a sort of the record entries.
	 *
	 *  @param  o  Object to compare this one to
	 *  @return  comparison of order for two entries
	 */

	public int compareTo(Object o) {
		return key - ((SortEntry) o).key;
	}

	/**
	 *  create a new entry to use in the sort.
	 *
	 *  @param  source  source reader for the next value
	 */

	SortEntry(CacheStore owner, ReadContext source) {
		super();
		this.owner = owner;
		this.source = source;
		key = this.source.getSortKey();
	}

}
