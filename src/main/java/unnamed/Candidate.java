package unnamed;

/**
 * A derivation found by a suggester: the name of the derived word (null for
 * the input word), its category, the matched root and the attributes as
 * alternating key and value.
 */
public class Candidate {

    public String wordName;

    public Category category;

    public Word word;

    public Attribute[] attributes;
}
