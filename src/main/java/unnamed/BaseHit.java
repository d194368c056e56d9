package unnamed;

/**
 * A dictionary entry, also the base of a search hit: the term, its entry id
 * (also the taxonomy category id), its document count, its first document
 * and the offset of its postings.
 */
public class BaseHit implements Comparable {
    public int id;
    public String term;
    public int docCount;
    public int firstDoc;
    public long entryId;
    public int ordinal;

    public int docId;
    public int score;
    public Object context;
    public Postings postings;

    public BaseHit() {
    }

    public BaseHit(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getConceptId() {
        return id;
    }

    public String getLabel() {
        return term;
    }

    public int getCount() {
        return docCount;
    }

    /** the document holding this key, or 0 */
    public int getDocNumber() {
        return firstDoc;
    }

    public int compareTo(Object o) {
        return id - ((BaseHit) o).id;
    }
}
