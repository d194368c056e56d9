package unnamed;

/**
 * One passage of a document: the text of a window of a field around words
 * that match the query, and where those words are in it.
 */
public class Snippet {

    /** the text of the passage */
    public String text;

    /** start and end offset in text of each matching word, in order */
    public int[] spans;

    /** the number of matching words */
    public int score;

    public Snippet(String text, int[] spans) {
        this.text = text;
        this.spans = spans;
        score = spans.length / 2;
    }
}
