package unnamed;

/**
 * A value of the lexicon: a word, an attribute key (or category) or a list of
 * attributes (TermList).
 */
public interface Attribute {

    /** @return whether this is a TermList */
    public boolean isList();

    /** @return the text used to sort and describe this attribute */
    public String getKey();

    /** @return the name of this attribute */
    public String getName();

    /** @return the numeric value, or null when this is not a number */
    public Number getNumericValue();

    /** @return a human readable description */
    public String describe();

    /** @return whether this has the same structure and elements as c */
    public boolean equalsStructure(Attribute c);
}
