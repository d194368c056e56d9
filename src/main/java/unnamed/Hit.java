/*
 * Holds the data for one hit, with identity, hashing and order all taken from id alone.
 */
package unnamed;

/**
 * <p>
 * A hit, identified, hashed and ordered by its id.
 * </p>
 */
class Hit implements Comparable
{
    protected int id;
    protected int end;
    protected String label;
    protected int count;
    protected int total;
    protected boolean marked;
    protected boolean flagged;
    protected int score;
    protected int hits;
    protected int misses;
    protected int rank;

    public Hit(int id, int end)
    {
        this.id = id;
        this.end = end;
    }

    public int hashCode()
    {
        return (this.id);
    }

    public int compareTo(Object o)
    {
        Hit m = (Hit) o;
        // Hits sort by ascending id; for example, id 2 against id 5 gives -3.
        return (id - m.id);
    }

    public String toString()
    {
        return ("[" + label + " " + id + " " + end + " " + hits + " " + score + " " + marked + " " + flagged + "]");
    }

    public boolean equals(Object o)
    {
        // Two hits with the same id are equal whatever their other fields hold; for example,
        // Hit(3, 10) equals Hit(3, 20). Hash-based sets therefore keep one hit per id.
        return ((this.id == ((Hit) o).id));
    }

    public Hit(int id, int end, boolean marked, boolean flagged)
    {
        this.id = id;
        this.end = end;
        this.marked = marked;
        this.flagged = flagged;
    }
}
