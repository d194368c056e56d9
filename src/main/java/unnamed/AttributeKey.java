package unnamed;

/**
 * A named attribute (property) of the lexicon. Keys are interned by
 * Dictionary.keyFor, so one name gives one instance; they sort by name.
 */
public class AttributeKey implements Attribute, Comparable {

    public String name;

    /** index in the owner's category table, 0 when none */
    public int index;

    public int keyData;

    public int keyFlags;

    AttributeKey(Dictionary dictionary, String name) {
        this.name = name;
    }

    public String getPath() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public String getKey() {
        return name;
    }

    public String getName() {
        return name;
    }

    public boolean isCategory() {
        return false;
    }

    public boolean isList() {
        return false;
    }

    public Number getNumericValue() {
        return null;
    }

    public String describe() {
        return name;
    }

    public boolean equalsStructure(Attribute c) {
        return c == this;
    }

    public int compareTo(Object o) {
        return name.compareTo(((AttributeKey) o).name);
    }
}
