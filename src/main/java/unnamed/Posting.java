package unnamed;

/**
 * A scored document of a partition, ranked by its sort values, then by its
 * score: the greater posting is the better hit.
 */
public class Posting implements Comparable {
	/** score */
	protected float v;
	/** document id */
	protected int h;
	/** partition */
	protected ReadContext e;
	/** label */
	protected String q;
	/** rank the lower scores first */
	protected boolean reversed;
	protected Comparable[] values;
	protected boolean[] ascending;

	public Posting(ColumnAccumulator column, int doc, float score) {
		if (column != null) {
			e = column.readContext;
			q = column.label;
		}
		h = doc;
		v = score;
	}

	/** load the values of the sort fields */
	protected void c(boolean[] ascending, String[] fieldNames) {
		this.ascending = ascending;
		if (fieldNames == null)
			return;
		values = new Comparable[fieldNames.length];
		for (int i = 0; i < values.length; i++)
			values[i] = (Comparable) e.getStoredField(fieldNames[i], h);
	}

	public int compareTo(Object o) {
		Posting other = (Posting) o;
		for (int i = 0; values != null && i < values.length; i++) {
			Comparable a = values[i], b = other.values[i];
			int c = a == null ? (b == null ? 0 : -1) : b == null ? 1 : a.compareTo(b);
			if (c != 0)
				return ascending[i] ? -c : c;
		}
		if (v != other.v)
			return (v < other.v) != reversed ? -1 : 1;
		return other.h - h;
	}
}
