package unnamed;

/**
 * Base of the writers of the dictionary file sections.
 */
public abstract class BaseWriter {
    protected int version, levels, offset;
}
