package unnamed;

/**
 * Base of the writers of a partition's field index file; the file starts
 * with HEADER.
 */
public class FileStorage {
	protected static String HEADER = "Field index 1";
}
