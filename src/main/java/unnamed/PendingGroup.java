package unnamed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PendingGroup {
	protected String label;
	protected List entries;

	SavedField savedField;
	FieldInfo config;
	private final IndexWriter context;

	int firstPos, lastPos;

	/** save postings after the record is finished */
	public void flushInto(PendingGroup group) {
		// update postings for each section
		for (BaseHit nextEntry: (List<BaseHit>) entries) {
			nextEntry.postings.addEntry(config.id, firstPos, lastPos);
		}

		// add a field context if there is a field segment
		if (label!=null && savedField!=null) {
			savedField.addValue(context.currentBlock, label);
		}

		// only do this if there are group members
		if (group!=null) {
			if (group.firstPos<0) group.firstPos = firstPos;
			if (lastPos>=0) group.lastPos = lastPos;

			// append running label if there is one
			if (label!=null) {
				if (group.label==null)
					group.label = label;
				else
					group.label = group.label + label;
			}
			
			// record the entries
			group.entries.addAll(entries);
		}
	}

	/** assign a label to this group */
	public void setLabel(String label) {
		this.label = label;
	}

	public PendingGroup(IndexWriter context, FieldInfo config) {
		this.context = context;
		this.config = (FieldInfo) config.clone();
		savedField = null;
		label = null;
		entries = new LinkedList();
		firstPos=-1;
		lastPos=-1;
	}

	public PendingGroup(IndexWriter context, SavedField savedField) {
		this.context = context;
		this.config = savedField.info;
		entries = new ArrayList();
		this.savedField = savedField;
		firstPos=-1;
		lastPos=-1;
	}

	/** add an entry at a position, tracking the first and last positions */
	public void addEntry(BaseHit entry, int boundary) {
		if (firstPos<0) firstPos = boundary;
		lastPos = boundary;
		entries.add(entry);
	}
}
