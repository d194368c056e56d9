package unnamed;

/**
 * Marks a class that reads and writes itself.
 */
public interface Persistable {
}
