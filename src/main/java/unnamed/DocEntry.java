package unnamed;

/**
 * Postings of type 2 ("Doc"), kept in the same layout as <code>WordEntry</code>.
 */
public class DocEntry extends WordEntry
{
}
