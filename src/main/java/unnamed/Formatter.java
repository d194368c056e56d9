package unnamed;

/**
 * Writes the markup around a passage, its context and its matching words.
 */
public interface Formatter {
    public String startPassage();

    public String endPassage();

    public String startContext();

    public String endContext();

    public StringBuffer highlightMatching(String text, int score, StringBuffer emit, boolean xml);
}
