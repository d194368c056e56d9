package unnamed;

/**
 * An entry of the lexicon. Its sense (categories, roots, links and
 * attributes) is a SenseEntry that is made on demand: a word without one is
 * terminal until resolved, and a resolved word with neither a category nor a
 * root is unresolved, so the suggesters derive it.
 */
public class Word implements Attribute {

    public String text;

    private SenseEntry sense;

    private final Dictionary owner;

    /** the words linked to this one, e.g. the forms of a number */
    private Word[] links;

    Word(Dictionary dictionary, String text) {
        owner = dictionary;
        this.text = text;
    }

    static void setSenseEntry(Word w, SenseEntry s) {
        w.sense = s;
    }

    public SenseEntry getSense() {
        return sense;
    }

    /** Makes the sense of this word if it has none yet. */
    public void resolve() {
        if (sense == null) new SenseEntry(owner, this);
    }

    public boolean isTerminal() {
        return sense == null;
    }

    public boolean isUnresolved() {
        return sense != null && sense.roots == null && sense.primaryScopes == null
            && sense.priority1Scopes == null && sense.priority2Scopes == null
            && sense.priority3Scopes == null;
    }

    /** @return whether this is a resolved word that derives from no other */
    public boolean isRoot() {
        return sense != null && sense.roots == null && !isUnresolved();
    }

    /** @return the first root of this word, null if it has none */
    public Word getBase() {
        return sense == null || sense.roots == null ? null : sense.roots[0];
    }

    public void addRoot(Word w) {
        resolve();
        sense.roots = join(sense.roots, new Word[] { w });
    }

    public boolean hasCategory(Category c) {
        return sense != null && sense.hasAnyScope(c);
    }

    public void addCategory(Category c, int prio) {
        resolve();
        sense.assignPriority(c, prio);
    }

    /** Adds w to the sense words (subsenses) of this word. */
    public void registerSense(Word w) {
        resolve();
        sense.subsenses = join(sense.subsenses, new Word[] { w });
    }

    /** Adds words implied by this word. */
    public void addRelated(Word[] words) {
        resolve();
        sense.impliedWords = join(sense.impliedWords, words);
    }

    public void addCompounds(Word[] words) {
        resolve();
        sense.compoundOf = words;
    }

    public void addVariant(Word w) {
        resolve();
        sense.variantOf = join(sense.variantOf, new Word[] { w });
    }

    public void linkTo(Word w) {
        links = join(links, new Word[] { w });
    }

    public Word[] getLinkedWords() {
        return links;
    }

    /** @return whether the word has a "form" attribute */
    public boolean hasForms() {
        return getAttribute(owner.keyFor("form")) != null;
    }

    /** @return whether the word is in lower case, the preferred form */
    public boolean isPreferred() {
        return text.equals(CaseFolding.toLowerString(text));
    }

    public Attribute getAttribute(AttributeKey key) {
        return sense == null ? null : sense.getAttribute(key);
    }

    /** Copies (or with append adds) the value of one attribute to another. */
    public void copyAttribute(AttributeKey from, AttributeKey to, boolean append) {
        if (sense != null) sense.setAttribute(to, sense.getAttribute(from), append);
    }

    public Number getNumericValue() {
        resolve();
        return sense.numValue;
    }

    public String getName() {
        return text;
    }

    public String getKey() {
        return text;
    }

    public String describe() {
        return text;
    }

    public boolean isList() {
        return false;
    }

    public boolean equalsStructure(Attribute c) {
        return c == this;
    }

    private static Word[] join(Word[] a, Word[] b) {
        if (a == null) return b;
        Word[] r = new Word[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
