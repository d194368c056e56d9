package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stored index for floating point field.
 */
public class FloatSavedField extends IntegerField {
	
	/**
	 * Return the type indentifier of this field.
	 */
	public int getType() {
		return 2;
	}
	
	public Object readValue (int doc) throws IOException {
		return this.readString(doc);
	}
	
	/**
	 * Read the float value stored at the given document position.
	 */
	public Object readString(int doc) throws IOException {
		Integer i = (Integer)super.readString(doc);
		if (i == null)
			return null;
		else
			return new Float(Float.intBitsToFloat (i.intValue()));
	}
	
	/**
	 *  Construct a field stored index for a new field.
	 *  @param f  Configuration data for the field
	 */
	public FloatSavedField (FieldInfo f) {
		super(f);
	}
	
	/**
	 * Construct a field source for an existing field.
	 *  @param dirFile  File to read the field from.
	 */
	public FloatSavedField (RandomAccessFile dirFile) throws IOException {
		super(dirFile);
	}

	/**
	 * Add a value to this index, if it is a valid float value.  If not,
	 * add the default value for this field type to the index.
	 * @param docId  The document position to add the value at.
	 * @param value  String representation of the value to add to the index. 
	 */
	public void addValue(int docId, String value) {
		try {
			float f = Float.parseFloat(value);
			appendIntValue (docId, Float.floatToIntBits(f));
		} catch (NumberFormatException e) {
			Logger.warn ("FloatSavedField", 2, "Non-float value for FLOAT SAVED field: "+value+" \""+e+"\", using default value");
			appendIntValue (docId, Float.floatToIntBits(0));
		}
	}
	
	/**
	 * Create a document iterator for this saved index (i.e., return
		 * a stored value of a document when enumerated.
		 * @param t  Taxonomy associated with the field.
		 * @param op  Operator to use for filtering
		 * @param val  Value to compare against, or an expression to use to prefilter
		 *  document values.	
		 */
	public Cursor createIterator(ReadContext t, int op, Object val) {
		if (val instanceof Float || val instanceof QueryElement)
			return new FloatFieldIterator(this, t, op, val);
		else
			return null;
	}
	
	protected static String typeId = "FlSF";
}
