package unnamed;

import java.util.List;

/**
 * The query parser of a search: the operator table with the search's
 * default operator and sort keys.
 */
public class QueryParser extends OperatorTable {

	/** the default operator code */
	public int operatorCode = defaultOperator;

	/**
	 * parse a query string
	 *
	 * @param sortKeys the sort keys ("+field" or "-field"), or null
	 * @param defaultField unused: the query names its fields
	 */
	public Query parse(int mode, String query, List sortKeys, String defaultField,
			int numHits, int minScore, int truthCut) {
		setDefaultOperator(operatorCode);
		StringBuffer spec = new StringBuffer();
		for (int i = 0; sortKeys != null && i < sortKeys.size(); i++)
			spec.append(i > 0 ? "," : "").append(sortKeys.get(i));
		return parseWithDefaults(mode, query, null, spec.toString(), numHits, minScore, truthCut);
	}

	/** the proximity parameters of the evaluation */
	public ProximityParams getOptions() {
		ProximityParams options = new ProximityParams(null, null);
		options.keepPositions = true;
		return options;
	}
}
