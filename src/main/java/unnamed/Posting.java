package unnamed;

/**
 * A scored document of a partition, ranked by its sort values, then by its
 * score: the greater posting is the better hit.
 */
public class Posting implements Comparable {
	/** score */
	protected float score;
	/** document id */
	protected int docId;
	/** partition */
	protected ReadContext readContext;
	/** label */
	protected String label;
	/** rank the lower scores first */
	protected boolean reversed;
	protected Comparable[] values;
	protected boolean[] ascending;

	public Posting(ColumnAccumulator column, int doc, float score) {
		if (column != null) {
			readContext = column.readContext;
			label = column.label;
		}
		docId = doc;
		this.score = score;
	}

	/** load the values of the sort fields */
	protected void loadSortValues(boolean[] ascending, String[] fieldNames) {
		this.ascending = ascending;
		if (fieldNames == null)
			return;
		values = new Comparable[fieldNames.length];
		for (int i = 0; i < values.length; i++)
			values[i] = (Comparable) readContext.getStoredField(fieldNames[i], docId);
	}

	public int compareTo(Object o) {
		Posting other = (Posting) o;
		for (int i = 0; values != null && i < values.length; i++) {
			Comparable a = values[i], b = other.values[i];
			int c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
			if (c != 0)
				return ascending[i] ? -c : c;
		}
		if (score != other.score)
			return (score < other.score) != reversed ? -1 : 1;
		return other.docId - docId;
	}
}
