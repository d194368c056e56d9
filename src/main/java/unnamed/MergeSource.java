package unnamed;

import java.io.IOException;

/** 
*Reads the records of a taxonomy file one after the other, remapping
*their ids, for use when merging sources.
**/

class MergeSource implements Comparable {

	/** position in the reading files **/

	protected int position;

	/** id remapping applied to each loaded record **/

	protected int[] mapping;

	/** currently loaded record **/

	protected Concept record;

	/** associated reader itself **/

	protected TaxonomyReader taxonomy;

	/** create a new record, used in merging the sources **/

	protected MergeSource(TaxonomyReader t, int[] map) {
		super();
		taxonomy = t;
		mapping = map;
		record = null;
		position = 0;
	}

	/** Orders sources by the id of their currently loaded record.
	*/
	public int compareTo(Object o) {
		return record.id - ((MergeSource) o).record.id;
	}

	/**
	 * @return true if a new record was loaded
	 */

	protected boolean nextRecord() throws IOException {
		BitStream in;

		if (position >= taxonomy.filePositions.length)
			return false;

		// load the next record from the taxonomy file.  When a new
		// record was loaded, return true.

		try {
			synchronized (taxonomy) {
				taxonomy.file.seek(taxonomy.filePositions[position]);
				in = new BitStream(taxonomy.file);
			}
		}
		catch (IOException e) {
			Logger.error(TaxonomyReader.logName, 
				1,"Error reading taxonomy file during merge.");
			throw e;
		}

		// wrap the input record and remap the ids.

		record = new Concept(in);
		record.remap(mapping);

		position++;
		return true;
	}

}
