package unnamed;

/**
 * A sort key made of a list of attribute names, ascending or descending.
 */
public class SortKey {


	protected static String elementTag = "SortPreferenceElement";

	/** the components hold the list of attributes */
	public String elements[];

	public boolean ascending;



	public synchronized String toString() {
		StringBuffer ans = new StringBuffer();
		if (ascending)
			ans.append("+");
		else
			ans.append("-");
		for (int i = 0; i < elements.length; i++) {
			if (i > 0)
				ans.append('.');
			if (elements[i] == null)
				ans.append("null");
			else
				ans.append(elements[i].toString());
		}
		return ans.toString();
	}

}
