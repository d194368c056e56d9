package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The lexicon: its words, its attribute keys and its categories (at most 499,
 * each with a bit set of itself and of itself plus its subcategories).
 * <p>
 * The keys and categories the senses use are named in one place, the static
 * getXxx(Dictionary) accessors below: plain names such as "scope",
 * "priority1", "compound", "numeric", "integer" or "decimal". The word that
 * integers are an instance of is "number", the overflow value of a too large
 * integer is the key "overflow", and a sense name is a mark character
 * followed by category/word[/subsense], as in "@noun/bank/river".
 */
public class Dictionary {

    public static String logName = "lexicon";

    /** the initial size of the sets of visited categories */
    public static int visitedSetSize = 64;

    /** the words that every word with subsenses implies */
    public static Collection defaultWords = new Vector();

    protected Hashtable words = new Hashtable();

    protected Hashtable keys = new Hashtable();

    protected Hashtable categoryTable = new Hashtable();

    protected Category[] categories = new Category[500];

    protected int numCategories;

    /** the word that integers are an instance of */
    public Word fallbackWord = wordFor("number");

    /** @return the word in the lexicon, null if none */
    public Word find(String name) {
        return (Word) words.get(name);
    }

    /** @return a new word that is not put in the lexicon */
    public Word newWord(String name) {
        return new Word(this, name);
    }

    /** @return the word in the lexicon, added if it was not there */
    public Word wordFor(String name) {
        Word w = find(name);
        if (w == null) {
            w = newWord(name);
            words.put(name, w);
        }
        return w;
    }

    public Word wordFor(TextValue value) {
        return wordFor(value.getNormalized());
    }

    public Word[] splitWords(String text, String sep) {
        StringTokenizer st = new StringTokenizer(text, sep);
        Word[] result = new Word[st.countTokens()];
        for (int i = 0; i < result.length; i++) result[i] = wordFor(st.nextToken());
        return result;
    }

    public TermList createTermList(Attribute[] elements) {
        return new TermList(this, elements);
    }

    /** @return the key of this name, the same instance for the same name */
    public AttributeKey keyFor(String name) {
        AttributeKey k = (AttributeKey) keys.get(name);
        if (k == null) {
            k = new AttributeKey(this, name);
            keys.put(name, k);
        }
        return k;
    }

    public Category findCategory(String name) {
        return (Category) categoryTable.get(name);
    }

    /** @return the category of this name, added if it was not there */
    public Category lookupCategory(String name) {
        Category c = findCategory(name);
        if (c == null) {
            c = new Category(this, name);
            categoryTable.put(name, c);
            if (c.assignCategoryIndex() > 0) {
                c.catBits = new long[8];
                c.catBits[c.index >> 6] = 1L << c.index;
                c.subCatsBits = c.catBits.clone();
            }
        }
        return c;
    }

    /** Makes child a subcategory of parent, for parent and all that contain it. */
    public void addSubcategory(Category parent, Category child) {
        parent.children = appendCategory(child, parent.children);
        child.root = false;
        for (int i = 1; i <= numCategories && child.subCatsBits != null; i++) {
            long[] bits = categories[i].subCatsBits;
            if (parent.catBits != null && (bits[parent.index >> 6] & parent.catBits[parent.index >> 6]) != 0)
                for (int j = 0; j < bits.length; j++) bits[j] |= child.subCatsBits[j];
        }
    }

    /** @return the sense word of the word name that has category c, null if none */
    public Word findSubsense(Category c, String name) {
        Word w = find(name);
        Word[] senses = w == null || w.getSense() == null ? null : w.getSense().subsenses;
        for (int i = 0; senses != null && i < senses.length; i++) {
            Object[] senseName = senses[i].getSense().senseName;
            if (senseName != null && senseName[0] == c) return senses[i];
        }
        return null;
    }

    public int getNumCategories() {
        return numCategories;
    }

    public void incrementNumCategories() {
        numCategories++;
    }

    /** @return the category table, indexed 1 to 499 */
    public Category[] categories() {
        return categories;
    }

    public void writeKeyData(BitStream stream, int keyData) {
        stream.writeValue(keyData + 1);
    }

    public void writeKeyFlags(BitStream stream, int keyFlags) {
        stream.writeValue(keyFlags + 1);
    }

    /** Writes the number of categories and their indexes. */
    public void writeCategories(BitStream stream, Category[] cats) {
        stream.writeValue(cats == null ? 1 : cats.length + 1);
        for (int i = 0; cats != null && i < cats.length; i++) stream.writeValue(cats[i].index + 1);
    }

    public static boolean isNumber(String s) {
        int i = s.length() > 1 && "+-.".indexOf(s.charAt(0)) >= 0 ? 1 : 0;
        return s.length() > i && Character.isDigit(s.charAt(i));
    }

    public static boolean isSlashSense(String s) {
        return s.indexOf('/') > 1 && !Character.isLetterOrDigit(s.charAt(0));
    }

    public static boolean isUnderscoreSense(String s) {
        return s.indexOf('_') > 0 || s.indexOf('-') > 0;
    }

    public static String joinCategories(AttributeKey[] keys) {
        return joinWords(keys);
    }

    public static String joinWords(Attribute[] words) {
        String s = "";
        for (int i = 0; i < words.length; i++) s += (i > 0 ? " " : "") + words[i].getName();
        return s;
    }

    public static Category[] appendCategory(Category c, Category[] cats) {
        Category[] result = new Category[cats == null ? 1 : cats.length + 1];
        if (cats != null) System.arraycopy(cats, 0, result, 0, cats.length);
        result[result.length - 1] = c;
        return result;
    }

    public static Category[] removeCategory(Category c, Category[] cats) {
        Vector v = new Vector();
        for (int i = 0; cats != null && i < cats.length; i++)
            if (cats[i] != c) v.addElement(cats[i]);
        Category[] result = new Category[v.size()];
        v.copyInto(result);
        return result;
    }

    public static boolean hasElement(Attribute key, TermList list) {
        return list != null && list.containsElement(key);
    }

    public static boolean hasSubcategoryIn(Category c, Category[] cats) {
        return c.intersectsAny(cats);
    }

    /** @return the keys a sense keeps on reset(false): those applyRules reads */
    static Set getPreservedKeys(Dictionary d) {
        return new HashSet(Arrays.asList(new AttributeKey[] { getPrimaryScopeKey(d),
            getPriority1Key(d), getPriority2Key(d), getPriority3Key(d), getFallbackPriorityKey(d) }));
    }

    static Attribute getNumericOverflowValue(Dictionary d) {return d.keyFor("overflow");}

    static AttributeKey getPrimaryScopeKey(Dictionary d) {return d.keyFor("scope");}
    static AttributeKey getPriority1Key(Dictionary d) {return d.keyFor("priority1");}
    static AttributeKey getPriority2Key(Dictionary d) {return d.keyFor("priority2");}
    static AttributeKey getPriority3Key(Dictionary d) {return d.keyFor("priority3");}
    static AttributeKey getFallbackPriorityKey(Dictionary d) {return d.keyFor("priority");}
    static AttributeKey getFirstRoleKey(Dictionary d) {return d.keyFor("role1");}
    static AttributeKey getSecondRoleKey(Dictionary d) {return d.keyFor("role2");}
    static AttributeKey getThirdRoleKey(Dictionary d) {return d.keyFor("role3");}
    static AttributeKey getAlternateRoleKey(Dictionary d) {return d.keyFor("altrole");}
    static AttributeKey getCompoundScopeKey(Dictionary d) {return d.keyFor("compoundscope");}
    static AttributeKey getCompoundAltKey(Dictionary d) {return d.keyFor("compoundalt");}
    static AttributeKey getFirstStemKey(Dictionary d) {return d.keyFor("stem1");}
    static AttributeKey getSecondStemKey(Dictionary d) {return d.keyFor("stem2");}
    static AttributeKey getStemWordKey(Dictionary d) {return d.keyFor("stemword");}
    static AttributeKey getVerbKey(Dictionary d) {return d.keyFor("verb");}
    static AttributeKey getVerbAltKey(Dictionary d) {return d.keyFor("verbalt");}
    static AttributeKey getVerbWordKey(Dictionary d) {return d.keyFor("verbword");}
    static AttributeKey getAdjKey(Dictionary d) {return d.keyFor("adj");}
    static AttributeKey getAdjAltKey(Dictionary d) {return d.keyFor("adjalt");}
    static AttributeKey getAdjWordKey(Dictionary d) {return d.keyFor("adjword");}
    static AttributeKey getAdvKey(Dictionary d) {return d.keyFor("adv");}
    static AttributeKey getAdvAltKey(Dictionary d) {return d.keyFor("advalt");}
    static AttributeKey getAdvWordKey(Dictionary d) {return d.keyFor("advword");}
    static AttributeKey getPrepKey(Dictionary d) {return d.keyFor("prep");}
    static AttributeKey getPrepAltKey(Dictionary d) {return d.keyFor("prepalt");}
    static AttributeKey getPrepWordKey(Dictionary d) {return d.keyFor("prepword");}
    static AttributeKey getConjKey(Dictionary d) {return d.keyFor("conj");}
    static AttributeKey getConjAltKey(Dictionary d) {return d.keyFor("conjalt");}
    static AttributeKey getNumericKey(Dictionary d) {return d.keyFor("numeric");}
    static AttributeKey getCompoundKey(Dictionary d) {return d.keyFor("compound");}

    static Category getDefaultScope(Dictionary d) {return d.lookupCategory("default");}
    static Category getBlockedScope(Dictionary d) {return d.lookupCategory("blocked");}
    static Category getFirstReplacement(Dictionary d) {return d.lookupCategory("replacement1");}
    static Category getSecondReplacement(Dictionary d) {return d.lookupCategory("replacement2");}
    static Category getPrimaryCategory(Dictionary d) {return d.lookupCategory("primary");}
    static Category getSecondaryCategory(Dictionary d) {return d.lookupCategory("secondary");}
    static Category getReducedCategory(Dictionary d) {return d.lookupCategory("reduced");}
    static Category getStemReplacement(Dictionary d) {return d.lookupCategory("stem");}
    static Category getVerbFallback(Dictionary d) {return d.lookupCategory("verb");}
    static Category getAdjFallback(Dictionary d) {return d.lookupCategory("adj");}
    static Category getAdvFallback(Dictionary d) {return d.lookupCategory("adv");}
    static Category getPrepFallback(Dictionary d) {return d.lookupCategory("prep");}
    static Category getPrepDefault(Dictionary d) {return d.lookupCategory("prepdefault");}
    static Category getConjDefault(Dictionary d) {return d.lookupCategory("conj");}
    static Category getLetterCategory(Dictionary d) {return d.lookupCategory("letter");}
    static Category getIntegerCategory(Dictionary d) {return d.lookupCategory("integer");}
    static Category getDecimalCategory(Dictionary d) {return d.lookupCategory("decimal");}
}
