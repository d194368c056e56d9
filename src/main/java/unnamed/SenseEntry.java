/*
 * Holds the lexical data of one dictionary word: category scopes at four priority levels plus
 * wildcard scopes, linked words, a parsed number, a sense name and a lazily created attribute
 * table. The constructor registers the entry with its word and derives what it can from the text:
 * a number gets a typed value, a category and possibly a canonical variant word; slash text gets a
 * category/word sense name and a compound attribute; underscore or hyphen text gets compounds.
 * applyRules later rewrites scopes from the attributes through replaceScope and assignPriority,
 * which move categories between levels. Attribute values pile up through addAttributeValue, which
 * wraps them in term lists and drops structural duplicates.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SenseEntry {

    // Constructor: derives numeric values, sensename parts and compounds from the word text

    public SenseEntry(Dictionary d, Word w) {
        dictionary = d;
        Word.setSenseEntry(w, this);
        String s = w.text;
        senseName = null;
        numValue = null;
        dirty = false;
        // A parse failure leaves numValue null, so the text is then handled only by the sense-name
        // checks below.
        if (Dictionary.isNumber(s)) try {
            numValue = new Double(s);
        } catch (NumberFormatException e) {}
        if (numValue != null) {
            primaryScopes = new Category[1];
            // Text that parses but ends in a letter is not kept as a number and gets the letter
            // category instead.
            if (Character.isLetter(s.charAt(s.length()-1))) {
                numValue = null;
                primaryScopes[0] = Dictionary.getLetterCategory(d);
            } else {
                dirty = true;
                if (s.indexOf(".") < 0) {
                    primaryScopes[0] = Dictionary.getIntegerCategory(d);
                    // Whole numbers outside int range stay Doubles and get the numeric overflow
                    // attribute; the rest become Integers.
                    if ((numValue.doubleValue() > Integer.MAX_VALUE) ||
                        (numValue.doubleValue() < Integer.MIN_VALUE)) {
                        putAttribute(Dictionary.getNumericKey(d),
                                     Dictionary.getNumericOverflowValue(d));
                    } else {
                        numValue = new Integer(numValue.intValue());
                    }
                    iioTargets = new Word[] { d.fallbackWord };
                } else {
                    primaryScopes[0] = Dictionary.getDecimalCategory(d);
                }
                // The canonical text comes from the stored Number: "007" becomes Integer 7, whose
                // string "7" differs, so this word is recorded as a variant of the word "7", which
                // is linked to it.
                String n = numValue.toString();
                if (!n.equalsIgnoreCase(s)) {
                    Word nw = d.wordFor(n);
                    variantOf = new Word[] { nw };
                    nw.linkTo(w);
                }
            }
        }
        if (Dictionary.isSlashSense(s)) {
            int i = s.indexOf("/");
            Category category = null;
            Word word = null;
            Word subsense = null;
            // At least one character must come before the first slash; a leading slash gives no
            // sense name.
            if (i > 0) {
                String pre = s.substring(0, i + 1);
                // The category name runs from the second character up to the first slash. For
                // "acat/word/sub+x" it is "cat", the word is "word", cr is "/sub+x" and the
                // subsense name is "sub".
                category = d.findCategory(pre.substring(1, i));
                if (category != null) {
                    primaryScopes = new Category[] { category };
                    // A root category is also recorded as a wildcard scope.
                    if (category.isRoot()) wildcardScopes = new Category[] { category };
                    String cr = "";
                    int j = s.indexOf("/", i + 1);
                    if (j >= 0) {
                        word = d.find(s.substring(i + 1, j));
                        cr = s.substring(j);
                        // cr keeps its leading slash, so a lone trailing slash gives cr "/" and no
                        // subsense lookup.
                        if (cr.length() > 1) {
                            String cn = cr.substring(1);
                            int k = cn.indexOf("+");
                            if (k > 0) cn = cn.substring(0, k);
                            subsense = d.findSubsense(category, cn);
                        }
                    } else word = d.find(s.substring(i + 1));
                    // cr is the empty string when there is no second slash.
                    senseName = new Object[] { category, word, cr };
                } else System.out.println("**** warning: unknown category in " +
                                          s + " -- not accepted as sensename");
                // word stays null when the category is unknown, so an unaccepted sense name
                // creates no compound, registration or links.
                if (word != null) {
                    putAttribute(Dictionary.getCompoundKey(d), new TermList(d, word));
                    word.registerSense(w);
                    // The component word gains the sense's category if it lacks it.
                    if (!word.hasCategory(category)) word.addCategory(category, 0);
                    if (subsense != null) w.addRelated(new Word[] { subsense });
                }
            }
        } else if (Dictionary.isUnderscoreSense(s)) {
            Word[] wordz = null;
            // Underscore is tried before hyphen; text holding both is split on underscores only.
            if (s.indexOf("_") > -1) wordz = d.splitWords(s, "_");
            else if (s.indexOf("-") > -1) wordz = d.splitWords(s, "-");
            if (wordz != null) w.addCompounds(wordz);
        }
    }

    // Linked words

    public Word[] variantOf;
    /**
     * Set by the constructor to the dictionary's fallback word for integer text.
     */
    public Word[] iioTargets;
    public Word[] subsenses;
    public Attribute[] compoundOf;
    public Word[] impliedWords;

    // Category scopes by priority

    public Category[] primaryScopes;
    public Category[] priority1Scopes;
    public Category[] priority2Scopes;
    public Category[] priority3Scopes;

    /**
     * Root categories added by the constructor or assignPriority; checked by isWildcard, apart
     * from the four priority levels.
     */
    public Category[] wildcardScopes;

    // Features and capcodes

    public AttributeKey[] features;
    public TermList capcodes;

    // Root, prefix and suffix links and icodes

    public Word[] roots;
    public Word[] prefixes;
    public Word[] suffixes;
    public AttributeKey[] icodes;

    // Standard reified fields

    public Object[] senseName;
    /**
     * An Integer for in-range whole numbers, a Double otherwise, null for text that is not
     * numeric.
     */
    public Number numValue;

    // Set when the word text parsed as a plain number

    private boolean dirty;

    // Additional attributes by key

    private Hashtable attributes;

    // A reference to the dictionary object

    private final Dictionary dictionary;

    // Construct a human readable description of this entry's scopes, features

    public synchronized String describe() {
        // Sections appear in a fixed order, each only when its field is set; the primary section
        // is followed by "; " even when there are no primary scopes.
        String s = "";
        if (primaryScopes != null) s += Dictionary.joinCategories(primaryScopes);
        s += "; ";
        if (priority1Scopes != null)
            s +=  "p1:" + Dictionary.joinCategories(priority1Scopes) + "; ";
        if (priority2Scopes != null)
            s +=  "p2:" + Dictionary.joinCategories(priority2Scopes) + "; ";
        if (priority3Scopes != null)
            s +=  "p3:" + Dictionary.joinCategories(priority3Scopes) + "; ";
        if (features != null) s += "features: " + Dictionary.joinCategories(features) + "; ";
        if (capcodes != null) {
            s += "capcodes:";
            for (int i = 0; i < capcodes.size(); i++) {
                Attribute a = capcodes.get(i);
                if (i > 0) s += " ";
                // A capcode that is itself a list prints its keys joined by commas; capcodes are
                // separated by spaces.
                if (a.isList()) {
                    TermList l = (TermList) a;
                    for (int j = 0; j < l.size(); j++) {
                        if (j > 0) s += ",";
                        s += l.get(j).getKey();
                    }
                } else s += a.getKey();
            }
            s += ";";
        }
        if (roots != null) s += "root:" + Dictionary.joinWords(roots) + "; ";
        if (prefixes != null) s += "prefix:" + Dictionary.joinWords(prefixes) + "; ";
        if (suffixes != null) s += "suffix:" + Dictionary.joinWords(suffixes) + "; ";
        if (icodes != null) s += "icodes:" + Dictionary.joinWords(icodes) + "; ";
        if (numValue != null) s += "numval:" + numValue + "; ";
        if (compoundOf != null) s += "compound-of:" + Dictionary.joinWords(compoundOf) + "; ";
        if (variantOf != null) s += "variant-of:" + Dictionary.joinWords(variantOf) + "; ";
        if (impliedWords != null) s += "iko:" + Dictionary.joinWords(impliedWords) + "; ";
        if (iioTargets != null) s += "iio:" + Dictionary.joinWords(iioTargets) + "; ";
        if (subsenses != null) s += "subsenses:" + Dictionary.joinWords(subsenses) + "; ";
        if (attributes != null) {
            // Copying into a TreeMap orders attributes by key so the text is stable; the keys must
            // be mutually comparable or TreeMap throws ClassCastException.
            for (Iterator n = (new TreeMap(attributes)).entrySet().iterator();
                 n.hasNext();) {
                Map.Entry e = (Map.Entry) n.next();
                AttributeKey k = (AttributeKey) e.getKey();
                Attribute a = (Attribute) e.getValue();
                String ds = "";
                if (a instanceof TermList)
                    ds = Dictionary.joinWords(((TermList) a).elements);
                else ds = a.describe();
                s += " " + k.getKey() + ": " + ds + ";";
            }
        }
        return s;
    }

    // Answer the priority level at which a category is in scope, 4 if none

    public int priorityOf(Category c) {
        // The first level with an intersecting category wins, so a category at several levels
        // reports the lowest number.
        if (c.intersectsAny(primaryScopes)) return 0;
        else if (c.intersectsAny(priority1Scopes)) return 1;
        else if (c.intersectsAny(priority2Scopes)) return 2;
        else if (c.intersectsAny(priority3Scopes)) return 3;
        else return 4;
    }

    // Get an attribute given a lookup key

    public Attribute getAttribute(AttributeKey key) {
        if (attributes == null) return null;
        return (Attribute) attributes.get(key);
    }

    // Assign an attribute with a lookup key

    public Attribute putAttribute(AttributeKey key, Attribute attr) {
        // The table is created even when nothing ends up stored. A null key or value is reported
        // on standard output and not stored, yet attr is still returned.
        if (attributes == null) attributes = new Hashtable(4);
        if (key == null) System.out.println("**** warning: null attribute in putdict " +
                                            " for value: " + attr);
        else if (attr == null) System.out.println("**** warning: null value in putdict " +
                                                  " for property: " + key);
        else attributes.put(key, attr);
        return attr;
    }

    // Delete an attribute named by a lookup key

    public Attribute removeAttribute(AttributeKey key) {
        if ((key != null) && (attributes != null)) attributes.remove(key);
        // Answers null whether or not a value was removed.
        return null;
    }

    // Answer the implied words, when forced merged with default words and those of the subsenses

    public Word[] expandImplied(boolean force) {
        // Without force, or with no subsenses, the stored array itself is returned and no default
        // words are added.
        if (force && (subsenses != null)) {
            // The HashSet drops duplicates, so the returned order is not defined.
            HashSet impwords = new HashSet(Dictionary.defaultWords);
            if (impliedWords != null)
                for (int i = 0; i < impliedWords.length; i++) impwords.add(impliedWords[i]);
            for (int i = 0; i < subsenses.length; i++) {
                SenseEntry e = subsenses[i].getSense();
                if (e != null) {
                    Word[] iwords = e.impliedWords;
                    if (iwords != null)
                        for (int j = 0; j < iwords.length; j++) impwords.add(iwords[j]);
                }
            }
            return (Word[]) impwords.toArray(new Word[impwords.size()]);
        } else return impliedWords;
    }

    // Static access to the numeric flag and the attribute table

    static boolean isDirty(SenseEntry s) {
        return s.dirty;
    }

    static boolean setDirty(SenseEntry s, boolean value) {
        s.dirty = value;
        return value;
    }

    static Hashtable getAttributeTable(SenseEntry s) {
        return s.attributes;
    }

    static Hashtable setAttributeTable(SenseEntry s, Hashtable table) {
        // The table is returned or replaced as is, without putAttribute's null checks.
        s.attributes = table;
        return table;
    }

    // Answer whether a category is in scope only at a lower priority

    public boolean isAlternative(Category c) {
        // Primary membership overrides lower levels: a category in both primaryScopes and
        // priority2Scopes is not an alternative.
        if (c.intersectsAny(primaryScopes)) return false;
        if (c.intersectsAny(priority1Scopes) ||
            c.intersectsAny(priority2Scopes) ||
            c.intersectsAny(priority3Scopes)) return true;
        else return false;
    }

    // Move a category to the given priority level

    public Category[] assignPriority(Category c, int prio) {
        // A root category also becomes a wildcard unless one of its subcategories already is.
        if (c.isRoot() && !c.hasSubcategoryIn(wildcardScopes))
            wildcardScopes = Dictionary.appendCategory(c, wildcardScopes);
        // Only the first level holding c or a subcategory is cleared; if that level is already the
        // target, nothing changes and it is returned.
        if (c.hasSubcategoryIn(primaryScopes)) {
            if (prio == 0) return primaryScopes;
            primaryScopes =
                Dictionary.removeCategory(c, primaryScopes);
        } else if (c.hasSubcategoryIn(priority1Scopes)) {
            if (prio == 1) return priority1Scopes;
            priority1Scopes =
                Dictionary.removeCategory(c, priority1Scopes);
        } else if (c.hasSubcategoryIn(priority2Scopes)) {
            if (prio == 2) return priority2Scopes;
            priority2Scopes =
                Dictionary.removeCategory(c, priority2Scopes);
        } else if (c.hasSubcategoryIn(priority3Scopes)) {
            if (prio == 3) return priority3Scopes;
            priority3Scopes =
                Dictionary.removeCategory(c, priority3Scopes);
        }
        // Any prio other than 0, 1 or 2 lands in priority3Scopes. Example: c found in
        // priority2Scopes with prio 0 is removed there and appended to primaryScopes.
        switch (prio) {
        case 0:
            primaryScopes =
                Dictionary.appendCategory(c, primaryScopes);
            return primaryScopes;
        case 1:
            priority1Scopes =
                Dictionary.appendCategory(c, priority1Scopes);
            return priority1Scopes;
        case 2:
            priority2Scopes =
                Dictionary.appendCategory(c, priority2Scopes);
            return priority2Scopes;
        default:
            priority3Scopes =
                Dictionary.appendCategory(c, priority3Scopes);
            return priority3Scopes;
        }
    }

    // Answer whether the category's priority level is no lower than the given one

    public boolean hasPriorityAtMost(Category c, int level) {
        // True when the first level holding the category is numbered at least level; false when it
        // is out of scope. Example: a category in priority2Scopes gives true for level 1 and false
        // for level 3.
        if (c.intersectsAny(primaryScopes)) return level <= 0;
        else if (c.intersectsAny(priority1Scopes)) return level <= 1;
        else if (c.intersectsAny(priority2Scopes)) return level <= 2;
        else if (c.intersectsAny(priority3Scopes)) return level <= 3;
        else return false;
    }

    // Apply rules that rewrite scopes from the scope and priority attributes

    public void applyRules(boolean hasString) {

        // The priority 1 and 2 attributes are used only as lists; a value that is not a list
        // counts as absent.
        Attribute scope = getAttribute(Dictionary.getPrimaryScopeKey(dictionary));
        Attribute p1set = getAttribute(Dictionary.getPriority1Key(dictionary));
        TermList p1list = (p1set == null) || !p1set.isList() ?
            null : (TermList) p1set;

        Attribute p2set = getAttribute(Dictionary.getPriority2Key(dictionary));
        TermList p2list = (p2set == null) || !p2set.isList() ?
            null : (TermList) p2set;

        Attribute p3set = getAttribute(Dictionary.getPriority3Key(dictionary));
        // The fallback priority attribute stands in only when no priority 3 attribute exists.
        if (p3set == null) p3set = getAttribute(Dictionary.getFallbackPriorityKey(dictionary));

        // The first role is checked before the second, so at most one default-scope replacement
        // happens.
        if (scope != null && scope.isList()) {
            TermList s = (TermList) scope;
            if (Dictionary.hasElement(Dictionary.getFirstRoleKey(dictionary), s))
                replaceScope(Dictionary.getDefaultScope(dictionary), Dictionary.getFirstReplacement(dictionary));
            else if (Dictionary.hasElement(Dictionary.getSecondRoleKey(dictionary), s))
                replaceScope(Dictionary.getDefaultScope(dictionary), Dictionary.getSecondReplacement(dictionary));
        }

        if (p3set != null && p3set.isList()) {
            TermList s = (TermList) p3set;
            if (Dictionary.hasElement(Dictionary.getThirdRoleKey(dictionary), s))
                replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getSecondaryCategory(dictionary));

            // Detect compound constructions

            if (Dictionary.hasElement(Dictionary.getCompoundScopeKey(dictionary), p1list) ||
                Dictionary.hasElement(Dictionary.getCompoundAltKey(dictionary), p1list) ||
                (getAttribute(Dictionary.getCompoundScopeKey(dictionary)) != null) ||
                (getAttribute(Dictionary.getCompoundAltKey(dictionary)) != null)) {
                // With hasString the secondary category is placed before the reduced one; each
                // goes to the primary category's level, or to primary if that category is out of
                // scope.
                if (hasString) replaceScope(Dictionary.getPrimaryCategory(dictionary),
                                            Dictionary.getSecondaryCategory(dictionary));
                replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getReducedCategory(dictionary));
                removeAttribute(Dictionary.getCompoundScopeKey(dictionary));
                removeAttribute(Dictionary.getCompoundAltKey(dictionary));
            }

            // Detect alternate syntax roles among various priorities

            if (Dictionary.hasElement(Dictionary.getAlternateRoleKey(dictionary), s)) {
                // The stem, verb, adj, adv and prep key groups are tried in that order; only the
                // first match applies and removes its standalone attribute, and no match gives the
                // prep default.
                if (Dictionary.hasElement(Dictionary.getFirstStemKey(dictionary), p2list) ||
                    Dictionary.hasElement(Dictionary.getSecondStemKey(dictionary), p2list) ||
                    Dictionary.hasElement(Dictionary.getStemWordKey(dictionary), p1list) ||
                    (getAttribute(Dictionary.getSecondStemKey(dictionary)) != null)) {
                    replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getStemReplacement(dictionary));
                    removeAttribute(Dictionary.getSecondStemKey(dictionary));
                } else if (Dictionary.hasElement(Dictionary.getVerbKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getVerbAltKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getVerbWordKey(dictionary), p1list) ||
                           (getAttribute(Dictionary.getVerbAltKey(dictionary)) != null)) {
                    replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getVerbFallback(dictionary));
                    removeAttribute(Dictionary.getVerbAltKey(dictionary));
                } else if (Dictionary.hasElement(Dictionary.getAdjKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getAdjAltKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getAdjWordKey(dictionary), p1list) ||
                           (getAttribute(Dictionary.getAdjAltKey(dictionary)) != null)) {
                    replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getAdjFallback(dictionary));
                    removeAttribute(Dictionary.getAdjAltKey(dictionary));
                } else if (Dictionary.hasElement(Dictionary.getAdvKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getAdvAltKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getAdvWordKey(dictionary), p1list) ||
                           (getAttribute(Dictionary.getAdvAltKey(dictionary)) != null)) {
                    replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getAdvFallback(dictionary));
                    removeAttribute(Dictionary.getAdvAltKey(dictionary));
                } else if (Dictionary.hasElement(Dictionary.getPrepKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getPrepAltKey(dictionary), p2list) ||
                           Dictionary.hasElement(Dictionary.getPrepWordKey(dictionary), p1list) ||
                           (getAttribute(Dictionary.getPrepAltKey(dictionary)) != null)) {
                    replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getPrepFallback(dictionary));
                    removeAttribute(Dictionary.getPrepAltKey(dictionary));
                } else replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getPrepDefault(dictionary));
            }
        }

        // Detect conjunctions

        if (Dictionary.hasElement(Dictionary.getConjKey(dictionary), p1list) ||
            Dictionary.hasElement(Dictionary.getConjAltKey(dictionary), p1list) ||
            (getAttribute(Dictionary.getConjKey(dictionary)) != null) ||
            (getAttribute(Dictionary.getConjAltKey(dictionary)) != null)) {
            // Both standalone conjunction attributes are removed once applied, so a later
            // applyRules call fires again only through p1list.
            replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getConjDefault(dictionary));
            removeAttribute(Dictionary.getConjKey(dictionary));
            removeAttribute(Dictionary.getConjAltKey(dictionary));
        }

        // Compound detection, applied regardless of the priority 3 attribute

        if (Dictionary.hasElement(Dictionary.getCompoundScopeKey(dictionary), p1list) ||
            Dictionary.hasElement(Dictionary.getCompoundAltKey(dictionary), p1list) ||
            (getAttribute(Dictionary.getCompoundScopeKey(dictionary)) != null) ||
            (getAttribute(Dictionary.getCompoundAltKey(dictionary)) != null)) {
            // Runs whether or not a priority 3 list exists; the removals above leave p1list
            // unchanged, so this can fire after the earlier compound block as well.
            replaceScope(Dictionary.getPrimaryCategory(dictionary), Dictionary.getReducedCategory(dictionary));
            removeAttribute(Dictionary.getCompoundScopeKey(dictionary));
            removeAttribute(Dictionary.getCompoundAltKey(dictionary));
        }
    }

    // Copy the elements of the compound attribute, null if there are none

    public Word[] getItems() {
        // Throws ClassCastException if the compound attribute is not a term list.
        Attribute attr = getAttribute(Dictionary.getCompoundKey(dictionary));
        if (attr == null) return null;
        TermList elems = (TermList) attr;
        if (elems.size() == 0) return null;
        int limit = elems.size();
        Word[] result = new Word[limit];
        // Callers get their own array, so changing it leaves the stored list alone.
        System.arraycopy(elems.elements, 0, result, 0, limit);
        return result;
    }

    // Clear the derived scopes and links; unless full, preserved attributes are kept

    public void reset(boolean full) {
        // Without full, only attributes whose keys are in the preserved set survive; with full,
        // keep stays null and the whole table is dropped.
        Hashtable keep = null;
        if (!full && (attributes != null)) {
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
                AttributeKey k = (AttributeKey) e.nextElement();
                if (Dictionary.getPreservedKeys(dictionary).contains(k)) {
                    if (keep == null) keep = new Hashtable(4);
                    keep.put(k, attributes.get(k));
                }
            }
        }
        // Primary scopes, number, sense name and direct links survive a partial reset; only a full
        // one clears them.
        if (full) {
            primaryScopes = null;
            numValue = null;
            dirty = false;
            senseName = null;
            impliedWords = null;
            iioTargets = null;
            wildcardScopes = null;
            variantOf = null;
            subsenses = null;
        }
        priority1Scopes = null;
        priority2Scopes = null;
        priority3Scopes = null;
        features = null;
        capcodes = null;
        roots = null;
        prefixes = null;
        suffixes = null;
        icodes = null;
        attributes = keep;
    }

    public boolean isWildcard(Category c) {
        if (c.intersectsAny(wildcardScopes)) return true;
        return false;
    }

    public boolean hasAnyScope(Category c) {
        if (c.intersectsAny(primaryScopes)) return true;
        if (c.intersectsAny(priority1Scopes)) return true;
        if (c.intersectsAny(priority2Scopes)) return true;
        if (c.intersectsAny(priority3Scopes)) return true;
        return false;
    }

    // Universal scope blocking filter method

    public boolean isScopeBlocked(Category c) {
        // Unscoped categories never block. A scoped category outside the default scope always
        // blocks; inside it, it blocks only when the entry also holds the blocked scope at some
        // level.
        if (!hasAnyScope(c)) return false;
        if (!Dictionary.getDefaultScope(dictionary).intersects(c)) return true;
        if (!hasAnyScope(Dictionary.getBlockedScope(dictionary))) return false;
        return true;
    }

    // Store an attribute, or with append add its values to the existing ones

    public Attribute setAttribute(AttributeKey key, Attribute a, boolean append) {
        if (a != null) {
            if (append) {
                Attribute[] elems;
                // A single value is merged once; a list is merged element by element, so each
                // element is checked for duplicates on its own.
                if (a.isList()) elems = ((TermList) a).elements;
                else return addAttributeValue(key, a, true);
                for (int i = 0; i < elems.length; i++)
                    addAttributeValue(key, elems[i], true);
                return getAttribute(key);
            } else {
                return putAttribute(key, a);
            }
        }
        // A null attribute changes nothing and answers the current value.
        return getAttribute(key);
    }

    // Check whether any of the given categories is blocked

    public boolean containsAnyScope(Category[] set) {
        if (set != null) {
            for (int i = 0; i < set.length; i++)
                if (isScopeBlocked(set[i])) return true;
            return false;
        }
        return false;
    }

    public Attribute setAttributeValues(AttributeKey key, Attribute[] elems, boolean append) {
        if (elems != null) {
            if (append) {
                for (int i = 0; i < elems.length; i++)
                    addAttributeValue(key, elems[i], true);
                return getAttribute(key);
            } else {
                // Without append the current value is replaced by a new term list of elems.
                return putAttribute(key, dictionary.createTermList(elems));
            }
        }
        return getAttribute(key);
    }

    // Put a category at the priority level of another one, primary if that is not in scope

    public void replaceScope(Category old, Category replacement) {
        // old is not removed; the replacement joins it at old's level, or at primary when
        // priorityOf answers 4.
        int prio = priorityOf(old);
        if (prio > 3) prio = 0;
        assignPriority(replacement, prio);
    }

    // Add a value to the existing attribute list at its end or start, return the result

    public Attribute addAttributeValue(AttributeKey key, Attribute attr, boolean append) {
        Attribute result = getAttribute(key);
        if (attr == null) return result;
        // A missing value or an empty list is replaced by a one-element list.
        if ((result == null) || (result.isList() && ((TermList) result).size() == 0)) {
            Attribute[] n = new Attribute[] { attr };
            return putAttribute(key, dictionary.createTermList(n));
        } else if (result.equalsStructure(attr)) return result;
        else if (!result.isList()) {
            Attribute[] n = new Attribute[] { result, attr };
            return putAttribute(key, dictionary.createTermList(n));
        } else {
            // A value already held, even nested, is not added again.
            if (((TermList) result).containsRecursive(attr)) return result;
            int len = ((TermList) result).size();
            Attribute[] props = ((TermList) result).elements;
            Attribute[] nu = new Attribute[len + 1];
            int start = 0;
            // append puts the new value last, otherwise first: adding C to [A, B] gives [A, B, C]
            // or [C, A, B].
            if (append) nu[len] = attr;
            else {
                nu[0] = attr;
                start = 1;
            }
            for (int i = 0; i < len; i++) nu[i + start] = props[i];
            return putAttribute(key, dictionary.createTermList(nu));
        }
    }
}
