package com.sun.kt.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.CaseFolding;
import unnamed.Constants;
import unnamed.Query;
import unnamed.QueryElement;
import unnamed.ScoredHit;
import unnamed.Snippet;
import unnamed.TokenCollector;
import unnamed.TextUtils;

/**
 * The passage highlighter of a result set. It breaks the fields of a hit's
 * document into words and spaces with a highlighting pipeline, and cuts
 * windows of text around the words of the query out of them.
 */
public class PHLP {

    /**
     * The query whose words are highlighted.
     */
    protected Query query;

    /**
     * The term elements of the query, found on first use.
     */
    protected List terms;

    /**
     * Pipeline whose tokenizer hands the tokens of a text to a TokenCollector.
     */
    protected Pipeline pipe;

    /**
     * The text of the document's body, "" for none.
     */
    protected String body;

    /**
     * The text of the fields of the document, by field name, or null.
     */
    protected Map doc;

    /**
     * The fields added to each hit: from hit to a map from field name to
     * its settings.
     */
    protected Map added = new HashMap();

    public PHLP(SearchEngine engine) {
        pipe = new Pipeline(engine, 0, Pipeline.HIGHLIGHTING, 0);
    }

    /**
     * Sets the document the passages are cut from.
     *
     * @param text the text of the body, "" for none.
     * @param doc the text of the fields by field name; a field it does not
     * hold has the hit's saved value.
     */
    public void setDocument(String text, Map doc) {
        body = text;
        this.doc = doc;
    }

    /**
     * Returns the passages of all fields of a hit, best first.
     *
     * @param maxNum most passages returned, 0 or less for all.
     * @param maxLen most characters in a passage, 0 or less for the whole field.
     */
    public synchronized Iterator getPassageIterator(ScoredHit hit, int maxNum, int maxLen) {
        List all = new ArrayList();
        Iterator i = fields(hit).values().iterator();
        while (i.hasNext()) {
            String text = (String) i.next();
            all.addAll(passages(text, text.length(), 0, maxLen, false));
        }
        return best(all, maxNum).iterator();
    }

    /**
     * Adds a field to the passages of a hit.
     */
    public synchronized void addPassageField(ScoredHit hit, String key, int lookaroundWords,
            int marginCharacters, int maxPassages, boolean completePartialWords) {
        Map f = (Map) added.get(hit);
        if (f == null) {
            added.put(hit, f = new LinkedHashMap());
        }
        f.put(key, new int[] {lookaroundWords, marginCharacters, maxPassages,
                completePartialWords ? 1 : 0});
    }

    /**
     * Returns the passages of the fields added to a hit, or, when none was
     * added and defaultIfEmpty, of every field with the given settings.
     *
     * @return a map from field name to a list of Snippet, or null for none.
     */
    public synchronized Map getPassageMap(ScoredHit hit, boolean defaultIfEmpty, int lookaroundWords,
            int maxNum, int maxFieldChars, boolean completePartialWords) {
        Map f = (Map) added.get(hit);
        if (f == null) {
            if (!defaultIfEmpty) {
                return null;
            }
            f = new LinkedHashMap();
            Iterator i = fields(hit).keySet().iterator();
            while (i.hasNext()) {
                f.put(i.next(), new int[] {lookaroundWords, 0, maxNum, completePartialWords ? 1 : 0});
            }
        }
        Map result = new LinkedHashMap();
        Iterator i = f.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            String name = (String) e.getKey();
            int[] s = (int[]) e.getValue();
            String text = name == null ? body : text(hit, name);
            if (maxFieldChars > 0 && text.length() > maxFieldChars) {
                text = text.substring(0, maxFieldChars);
            }
            result.put(name, best(passages(text, s[0], s[1], 0, s[3] == 1), s[2]));
        }
        return result;
    }

    /**
     * Returns the number of passages of a hit, around each run of matching
     * words of its added fields, or of every field when none was added.
     */
    public synchronized int countPassages(ScoredHit hit) {
        int n = 0;
        Iterator i = getPassageMap(hit, true, 0, 0, 0, false).values().iterator();
        while (i.hasNext()) {
            n += ((List) i.next()).size();
        }
        return n;
    }

    /**
     * The fields of the hit's document, from name to text: those of the
     * document map, or else the saved ones, but for the document key, and
     * the body under null.
     */
    protected Map fields(ScoredHit hit) {
        Map m = new LinkedHashMap();
        Iterator i = doc != null ? doc.keySet().iterator() : hit.getFieldIterator();
        while (i.hasNext()) {
            Object o = i.next();
            String name = (String) (o instanceof Map.Entry ? ((Map.Entry) o).getKey() : o);
            if (!Constants.DOCKEY_FIELD.equals(name)) {
                m.put(name, text(hit, name));
            }
        }
        if (body != null && body.length() > 0) {
            m.put(null, body);
        }
        return m;
    }

    /**
     * The text of a field: its value in the document map, else its saved value.
     */
    protected String text(ScoredHit hit, String name) {
        Object v = doc == null ? null : doc.get(name);
        if (v == null) {
            v = hit.getIndex().getStoredField(name, hit.getDocId());
        }
        return v == null ? "" : v.toString();
    }

    /**
     * Cuts the passages of a text: windows reaching words words on each side
     * of the matching words, and at most margin characters (0 or less for
     * no limit), or, when maxLen is more than 0, windows of up to maxLen
     * characters. Windows that touch are merged.
     *
     * @param whole widen a window cut inside a word to the whole word.
     */
    protected List passages(String text, int words, int margin, int maxLen, boolean whole) {
        TokenCollector tcs = (TokenCollector) pipe.indexer;
        tcs.reset();
        pipe.tok.characters(text.toCharArray(), 0, text.length(), 0);
        pipe.tok.finish();
        String[] toks = tcs.getTokens();
        int[] types = tcs.getTokenTypes();
        int n = toks.length;
        int[] off = new int[n];
        int[] end = new int[n];
        int[] m = new int[n];
        int nm = 0;
        for (int i = 0, pos = 0; i < n; i++) {
            // n-grams of CJK text overlap the token before; a lone CJK char ends in '\0'
            toks[i] = toks[i].replace("\0", "");
            int at = text.indexOf(toks[i], pos);
            at = at < 0 && i > 0 ? text.indexOf(toks[i], off[i - 1] + 1) : at;
            off[i] = at < 0 ? pos : at;
            pos = end[i] = Math.min(text.length(), off[i] + toks[i].length());
            if (types[i] == 5 && matches(toks[i])) {
                m[nm++] = i;
            }
        }
        List result = new ArrayList();
        for (int g = 0, h, prevEnd = 0; g < nm; g = h) {
            for (h = g + 1; h < nm; h++) {
                int between = 0;
                for (int k = m[h - 1] + 1; k < m[h]; k++) {
                    between += types[k] == 5 ? 1 : 0;
                }
                if (maxLen > 0 ? end[m[h]] - off[m[g]] > maxLen : between > 2L * words) {
                    break;
                }
            }
            int a = m[g], b = m[h - 1];
            for (int c = 0; a > 0 && c < words; ) {
                c += types[--a] == 5 ? 1 : 0;
            }
            for (int c = 0; b < n - 1 && c < words; ) {
                c += types[++b] == 5 ? 1 : 0;
            }
            int s = off[a], e = end[b];
            int mg = maxLen > 0 ? Math.max(0, maxLen - end[m[h - 1]] + off[m[g]]) / 2 : margin;
            if (maxLen > 0 || margin > 0) {
                s = Math.max(s, off[m[g]] - mg);
                e = Math.min(e, end[m[h - 1]] + mg);
            }
            if (maxLen > 0 || whole) {
                s = cut(s, off, end, types, whole);
                e = cut(e, off, end, types, !whole);
            }
            s = Math.max(s, prevEnd);
            prevEnd = e = Math.min(e, h < nm ? off[m[h]] : e);
            int[] spans = new int[2 * (h - g)];
            for (int k = g; k < h; k++) {
                // overlapping CJK n-grams are marked once
                spans[2 * (k - g)] = Math.max(off[m[k]] - s, k > g ? spans[2 * (k - g) - 1] : 0);
                spans[2 * (k - g) + 1] = end[m[k]] - s;
            }
            result.add(new Snippet(text.substring(s, e), spans));
        }
        return result;
    }

    /**
     * Moves a position inside a word to the start of the word (toStart) or
     * to its end.
     */
    protected static int cut(int pos, int[] off, int[] end, int[] types, boolean toStart) {
        for (int i = 0; i < off.length; i++) {
            if (types[i] == 5 && off[i] < pos && pos < end[i]) {
                return toStart ? off[i] : end[i];
            }
        }
        return pos;
    }

    /**
     * Sorts passages best first, keeping their order among equals, and keeps
     * at most maxNum (0 or less for all).
     */
    protected static List best(List passages, int maxNum) {
        Collections.sort(passages, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Snippet) b).score - ((Snippet) a).score;
            }
        });
        return maxNum > 0 && passages.size() > maxNum ? passages.subList(0, maxNum) : passages;
    }

    /**
     * Tells whether a word matches a term of the query: by wildcard for a
     * wildcard term; for an exact term or a case sensitive query, as the word
     * or its lower case form, under both of which the index posts it; else
     * ignoring case.
     */
    protected boolean matches(String word) {
        if (terms == null) {
            terms = new ArrayList();
            for (int i = 0; query != null && query.terms != null && i < query.terms.length; i++) {
                collect(query.terms[i]);
            }
        }
        boolean cs = query != null && query.caseSensitive;
        for (int i = 0; i < terms.size(); i++) {
            QueryElement qe = (QueryElement) terms.get(i);
            for (int j = 0; j < qe.args.length; j++) {
                if (!(qe.args[j] instanceof String)) {
                    continue;
                }
                String t = (String) qe.args[j];
                if (qe.type == 3 ? TextUtils.matchWildcardOptionalCase(t.toCharArray(),
                        word.toCharArray(), cs, word.length())
                        : qe.type == 0 || cs ? t.equals(word) || t.equals(CaseFolding.toLowerString(word))
                        : t.equalsIgnoreCase(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the term elements of a query tree to terms.
     */
    protected void collect(Object o) {
        if (!(o instanceof QueryElement) || ((QueryElement) o).args == null) {
            return;
        }
        QueryElement qe = (QueryElement) o;
        if (qe.type <= 3 || qe.type == 38 || qe.type == 42 || qe.type == 44) {
            terms.add(qe);
            return;
        }
        for (int i = 0; i < qe.args.length; i++) {
            collect(qe.args[i]);
        }
    }
}
