package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One concept of an hourglass view: its label, its document count and, to
 * the depth asked, its parents (direction 1) or its children (direction 2).
 */
class ConceptNode {

	protected String label;

	protected int count;

	/** the ConceptNodes one level further */
	protected List children = new ArrayList();

	protected ConceptNode(HourglassView view, int conceptId, int levels,
			int direction, TaxonomyReader t, FileDictionary[] dicts) {
		view.seen.add(new Integer(conceptId));
		if (conceptId == 0) {
			label = "_TOP_";
		} else {
			label = t.lookup.getEntryById(conceptId).getLabel();
			count = HourglassView.countOccurrences(dicts, label);
			if (count > 0)
				view.hasData = true;
		}
		levels = Math.min(levels, HourglassView.MAX_DEPTH);
		BaseHit[] next = levels <= 0 ? null
				: direction == 1 ? t.getParents(conceptId) : t.getChildren(conceptId);
		for (int i = 0; next != null && i < next.length; i++) {
			// the guard against cycles
			if (view.seen.contains(new Integer(next[i].getId())))
				continue;
			ConceptNode n = new ConceptNode(view, next[i].getId(), levels - 1,
					direction, t, dicts);
			if (!view.ignoreEmpty || n.count > 0 || !n.children.isEmpty())
				children.add(n);
		}
	}

	/** add the nodes of another view of the same concept, matched by label */
	protected void mergeWith(ConceptNode other) {
		for (int i = 0; i < other.children.size(); i++) {
			ConceptNode o = (ConceptNode) other.children.get(i);
			int j = 0;
			while (j < children.size() && !((ConceptNode) children.get(j)).label.equals(o.label))
				j++;
			if (j < children.size())
				((ConceptNode) children.get(j)).mergeWith(o);
			else
				children.add(o);
		}
	}
}
