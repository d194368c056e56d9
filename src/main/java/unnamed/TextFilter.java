package unnamed;

/**
 * A filter for query text.
 */
public interface TextFilter {
}
