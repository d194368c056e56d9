package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates a parsed query over the partitions of an index, giving the
 * matching documents as an AccumulatorSet.
 */
public class Context {

	protected static String logTag = "CTX";

	/** patterns may not cross fields */
	public static boolean fieldCrossDisabled;

	/** proximity operators look at the field ranges of the documents */
	public static boolean positional;

	/** the partitions, in the order of the columns of an AccumulatorSet */
	protected ReadContext[] layers;

	protected Query query;
	protected Averager averager;
	protected ProximityParams params;
	protected Map fieldMults;
	/** field name to FieldInfo, telling the indexed fields */
	protected Map fieldInfo;
	/** the indexed field the words are looked up in, or null */
	protected String field;
	protected long maxWCTime;
	protected long proxLimit;
	protected int maxTerms = -1;
	protected boolean allUpperIsCI;
	protected boolean alwaysFindCaseVariants;

	/** the terms looked up so far */
	protected Set terms;
	protected long endTime;

	public Context(Query query, Averager averager) {
		this.query = query;
		this.averager = averager;
	}

	public void setFieldMults(Map fieldMults) {
		this.fieldMults = fieldMults;
	}

	public void setFieldInfo(Map fieldInfo) {
		this.fieldInfo = fieldInfo;
	}

	public void setMaxWCTime(long maxWCTime) {
		this.maxWCTime = maxWCTime;
	}

	public void setProxLimit(long proxLimit) {
		this.proxLimit = proxLimit;
	}

	public void setMaxTerms(int maxTerms) {
		this.maxTerms = maxTerms;
	}

	public void setAllUpperIsCI(boolean allUpperIsCI) {
		this.allUpperIsCI = allUpperIsCI;
	}

	public void setAlwaysFindCaseVariants(boolean alwaysFindCaseVariants) {
		this.alwaysFindCaseVariants = alwaysFindCaseVariants;
	}

	/** run the query over the partitions */
	public AccumulatorSet run(ReadContext[] reader, ProximityParams options) {
		layers = reader.clone();
		TextUtils.sortObjects(layers);
		if (averager == null) {
			averager = new Averager(0);
			for (int i = 0; i < layers.length; i++)
				averager.total += layers[i].getDocCount();
		}
		params = options;
		positional = fieldCrossDisabled;
		if (fieldMults != null && fieldMults.size() > 0) {
			params.fields = (String[]) fieldMults.keySet().toArray(new String[0]);
			params.boosts = new float[params.fields.length];
			for (int i = 0; i < params.fields.length; i++)
				params.boosts[i] = ((Number) fieldMults.get(params.fields[i])).floatValue();
		}
		terms = new HashSet();
		endTime = maxWCTime > 0 ? System.currentTimeMillis() + maxWCTime : 0;
		if (query.terms.length == 0)
			return newAccumulator();
		return evaluate(query.terms[0], query.caseSensitive);
	}

	public AccumulatorSet newAccumulator() {
		return new AccumulatorSet(layers, averager, query.sortKeys, positional);
	}

	protected static boolean isTerm(int type) {
		return type <= 3 || type == 38 || type == 42 || type == 44;
	}

	/** the set of documents matching a query element */
	protected AccumulatorSet evaluate(QueryElement qe, boolean caseSensitive) {
		AccumulatorSet set;
		if (isTerm(qe.type)) {
			set = newAccumulator();
			set.add(cursor(qe, 0, caseSensitive || qe.type == 0));
			return set;
		}
		switch (qe.type) {
		case 4:
		case 5:
		case 7:
		case 8:
		case 18:
			set = evaluate((QueryElement) qe.args[0], caseSensitive);
			for (int i = 1; i < qe.args.length; i++) {
				AccumulatorSet next = evaluate((QueryElement) qe.args[i], caseSensitive);
				if (qe.type == 4 || qe.type == 7)
					set.addFrom(next, 1);
				else
					set.unionWith(next, 2);
			}
			return set;
		case 6:
			set = evaluate((QueryElement) qe.args[0], caseSensitive);
			set.setNegated(!set.negated);
			return set;
		case 9:
			return evaluate((QueryElement) qe.args[0], true);
		case 11:
			set = evaluate((QueryElement) qe.args[qe.args.length - 1], caseSensitive);
			set.multiply(((Number) qe.args[0]).floatValue());
			return set;
		case 12:
		case 13:
		case 14:
		case 15:
		case 19:
		case 26:
		case 27:
		case 28:
		case 39:
			return proximity(qe, caseSensitive);
		case 24:
			return field(qe);
		default:
			Logger.warn(logTag, 2, "Operator not evaluated: " + qe);
			return newAccumulator();
		}
	}

	/** the documents where the words and subqueries of a proximity operator match together */
	protected AccumulatorSet proximity(QueryElement qe, boolean caseSensitive) {
		List words = new ArrayList();
		List phrases = new ArrayList();
		int first = qe.type != 12 ? 0 : qe.args[1] instanceof Integer ? 2 : 1;
		boolean aligned = qe.type != 13 && qe.type != 14;
		for (int i = first; i < qe.args.length; i++) {
			QueryElement child = (QueryElement) qe.args[i];
			PostingCursor word = aligned || isTerm(child.type) ? words(child, i - first, caseSensitive) : null;
			if (word != null)
				words.add(word);
			else {
				AccumulatorSet sub = evaluate(child, caseSensitive);
				sub.setValue(i - first);
				phrases.add(sub);
			}
		}
		PhraseAligner aligner = new PhraseAligner(this, qe, qe.type, (ProximityParams) params.clone(),
				words, new ArrayList(), phrases, null);
		if (proxLimit > 0)
			aligner.maxSpan = (int) Math.min(aligner.maxSpan, proxLimit);
		// nested results are aligned with the words by the positions where they
		// matched, but for passage and pand, which score them per document
		return phrases.isEmpty() || !aligned ? aligner.nextTree(endTime) : aligner.mergeGroups(endTime);
	}

	/**
	 * the entries of a query word, or of the words of an or of words, which
	 * a proximity operator takes as one word; null for other elements
	 */
	protected PostingCursor words(QueryElement qe, int index, boolean caseSensitive) {
		if (isTerm(qe.type))
			return cursor(qe, index, caseSensitive || qe.type == 0);
		PostingCursor words = null;
		for (int i = 0; qe.type == 5 && i < qe.args.length; i++) {
			PostingCursor word = words((QueryElement) qe.args[i], index, caseSensitive);
			if (word == null)
				return null;
			if (words == null)
				words = word;
			else
				words.entries.addAll(word.entries);
		}
		return words;
	}

	/** the dictionary entries of a query word in every partition */
	protected PostingCursor cursor(QueryElement qe, int index, boolean caseSensitive) {
		String word = (String) qe.args[0];
		PostingCursor cursor = new PostingCursor(word, index, averager);
		boolean variants = !caseSensitive && (alwaysFindCaseVariants || word.equals(word.toLowerCase())
				|| allUpperIsCI && word.equals(word.toUpperCase()));
		Map counts = new HashMap();
		List names = new ArrayList();
		for (int i = 0; i < layers.length; i++) {
			ReadContext layer = layers[i];
			BaseHit[] hits = new BaseHit[] { layer.findTerm(word) };
			float[] weights = params.fields == null ? null : layer.loadWeights(params.fields, params.boosts);
			int[] fields = field == null ? null : layer.createCounts(null);
			if (fields != null)
				fields[layer.store.metaFile.getId(field)] = 1;
			if (qe.type == 3)
				hits = endTime > 0 && System.currentTimeMillis() > endTime ? null : layer.terms.search(word, maxTerms, 0);
			else if (variants)
				hits = layer.terms.prefixSearch(word, maxTerms);
			for (int j = 0; hits != null && j < hits.length && hits[j] != null; j++) {
				if (maxTerms < 0 || terms.size() < maxTerms || terms.contains(hits[j].term)) {
					terms.add(hits[j].term);
					cursor.addScored(new ScoredResult(hits[j], layer, fields, weights));
					names.add(hits[j].term);
					Integer n = (Integer) counts.get(hits[j].term);
					counts.put(hits[j].term, new Integer(hits[j].docCount + (n == null ? 0 : n.intValue())));
				}
			}
		}
		// a term's document frequency is counted over every partition, so that
		// its scores do not depend on how the documents are partitioned
		for (int i = 0; i < cursor.size(); i++)
			((ScoredResult) cursor.getEntry(i)).docCount = ((Integer) counts.get(names.get(i))).intValue();
		return cursor;
	}

	/**
	 * the documents where the text query of contains, is, begins or finishes
	 * matches inside an indexed field, through the postings; otherwise those
	 * whose saved field passes a comparison, each scored 1, where contains,
	 * is, begins and finishes test the saved value as substring, equal,
	 * starts and ends
	 */
	protected AccumulatorSet field(QueryElement qe) {
		FieldInfo info = fieldInfo == null ? null : (FieldInfo) fieldInfo.get(qe.getFieldNames()[0].toLowerCase());
		if (qe.getFieldId() >= 25 && qe.getFieldId() <= 28 && info != null && (info.flags & 2) != 0) {
			field = info.name;
			AccumulatorSet set = evaluate(anchored(qe.getFieldId(), (QueryElement) qe.args[2]), false);
			field = null;
			return set;
		}
		int op = qe.getFieldId() >= 25 && qe.getFieldId() <= 28 ? new int[] { 37, 32, 29, 30 }[qe.getFieldId() - 25] : qe.getFieldId();
		AccumulatorSet set = newAccumulator();
		for (int i = 0; i < layers.length; i++) {
			Cursor docs = null;
			for (int t = 0; t < 4 && docs == null; t++) {
				try {
					docs = layers[i].find(qe.getFieldNames()[0], op, typed(qe.args[2], t, op));
				} catch (Exception e) {
					// the value is not of this type
				}
			}
			ColumnAccumulator column = set.columnFor(layers[i]);
			while (docs != null && docs.next())
				column.addScore(column.scores.sortLength++, docs.getDocId(), 1);
			column.scores.count = column.scores.sortLength;
		}
		return set;
	}

	/**
	 * a text query of contains (op 25) as it is, or of is, begins or finishes
	 * as that operator over the words of a phrase, over each word of an
	 * and/or group; the starts or ends test inside a contains as begins or
	 * finishes
	 */
	protected QueryElement anchored(int op, QueryElement value) {
		if (value.type == 29 || value.type == 30)
			return anchored(value.type - 2, (QueryElement) value.args[0]);
		if (value.type != 4 && value.type != 5)
			return op == 25 ? value : new QueryElement(op, value.type == 19 ? value.args : new Object[] { value });
		Object[] args = new Object[value.args.length];
		for (int i = 0; i < args.length; i++)
			args[i] = anchored(op, (QueryElement) value.args[i]);
		return new QueryElement(value.type, args);
	}

	/**
	 * a comparison value (the words of a phrase as one string), the starts or
	 * ends test inside a contains, or the comparisons of an and/or tree, each
	 * word of it compared by op, as an
	 * Integer (t = 0), a Float (1), a Date (2) or a String (3)
	 */
	protected Object typed(Object value, int t, int op) throws Exception {
		if (value instanceof QueryElement) {
			QueryElement qe = (QueryElement) value;
			if (qe.type == 24)
				return new QueryElement(qe.getFieldId(), new Object[] { typed(qe.args[2], t, op) });
			if (qe.type == 29 || qe.type == 30)
				return new QueryElement(qe.type, new Object[] { typed(qe.args[0], t, op) });
			if (qe.type == 19) {
				String words = "";
				for (int i = 0; i < qe.args.length; i++)
					words += (i > 0 ? " " : "") + ((QueryElement) qe.args[i]).args[0];
				return typed(words, t, op);
			}
			if (qe.type != 4 && qe.type != 5)
				return typed(qe.args[0], t, op);
			Object[] args = new Object[qe.args.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = typed(qe.args[i], t, op);
				if (!(args[i] instanceof QueryElement))
					args[i] = new QueryElement(op, new Object[] { args[i] });
			}
			return new QueryElement(qe.type, args);
		}
		String s = (String) value;
		return t == 0 ? Integer.valueOf(s) : t == 1 ? Float.valueOf(s) : t == 2 ? (Object) DsfDateReader.dateFormat.parse(s) : s;
	}
}
