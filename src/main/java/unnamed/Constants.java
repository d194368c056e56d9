package unnamed;

/**
 * Names shared by the document parsers.
 */
public class Constants {
  /** the field holding the document key: a saved string valued with the source location */
  public static final String DOCKEY_FIELD = "dockey";
}
