/*
 * Holds a word with its case-folded form and a kind code that records which characters the folding
 * changed. Optionally it also holds a dictionary Word, found either from a Dictionary or from a
 * suggester's findTerm on the folded text. getAllNodes gathers the words linked from that Word's
 * sense, and the kind code decides whether non-preferred words are kept apart.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TextValue
{

	protected String normalized;
	protected int kind;
	protected boolean unchanged;
	protected Word node;
	protected String original;
	protected boolean hasDigit;

/**
 * @return String
 */
public String getOriginal() {return original;}
public Word[] getNodes() {return node == null ? null : node.getLinkedWords();}
public TextValue(Dictionary dictionary,String text) 
{
	this(text);
	// The dictionary lookup runs after this(text), so normalized and kind are already set when
	// wordFor receives this object.
	node = dictionary.wordFor(this);
}
/**
 * @return String
 */
public String getNormalized() {return normalized;}

protected void resolveNode(AbstractSuggester s)
{
	node = s.findTerm(normalized);
}

public Word getNode() {return node;}

/**
 * Collects the words linked from this node's sense; preferred words win,
 * the others are returned only when no preferred word exists.
 */
public Word[] getAllNodes() 
{
	if (node == null) return null;
	SenseEntry sense = node.getSense();
	if (sense == null) return null;

	Word[] iioTargets = sense.iioTargets;
	Word[] impliedWords = sense.impliedWords;
	Word[] items = sense.getItems();
	Word[] subsenses = sense.subsenses;
	Word[] variants = sense.variantOf;

	int total = 0;
	if(iioTargets != null) total += iioTargets.length;
	if(impliedWords != null) total += impliedWords.length;
	if(items != null) total += items.length;
	if(subsenses != null) total += subsenses.length;
	if(variants != null) total += variants.length;
	// Returns null when the sense has no linked words in any of the five arrays.
	if(total == 0) return null;

	// The sets merge a word that appears in several arrays into one entry, so the result can be
	// shorter than total. Its order follows HashSet iteration.
	Set good = new HashSet(total);
	Set bad = null;
	
	// When any character was folded (kind not 0), every linked word goes into good, and bad stays
	// null and unused.
	boolean keepPrivate = (kind != 0); 
	if(!keepPrivate) bad = new HashSet(total);
	
	if(iioTargets != null)
	{
		for (int i = 0; i < iioTargets.length; i++) 
		{
			if(keepPrivate || iioTargets[i].isPreferred())
				good.add(iioTargets[i]);
			else bad.add(iioTargets[i]);
		}
	}
	
	if(impliedWords != null)
	{
		for (int i = 0; i < impliedWords.length; i++) 
		{
			if(keepPrivate || impliedWords[i].isPreferred())
				good.add(impliedWords[i]);
			else bad.add(impliedWords[i]);
		}
	}
	
	if(items != null)
	{
		for (int i = 0; i < items.length; i++) 
		{
			if(keepPrivate || items[i].isPreferred())
				good.add(items[i]);
			else bad.add(items[i]);
		}
	}
	
	if(subsenses != null)
	{
		for (int i = 0; i < subsenses.length; i++) 
		{
			if(keepPrivate || subsenses[i].isPreferred())
				good.add(subsenses[i]);
			else bad.add(subsenses[i]);
		}
	}

	if(variants != null)
	{
		for (int i = 0; i < variants.length; i++) 
		{
			if(keepPrivate || variants[i].isPreferred())
				good.add(variants[i]);
			else bad.add(variants[i]);
		}
	}

	Set ret = null;
	int len;
	// Non-preferred words are returned only when not one preferred word was found. For example,
	// two preferred and three non-preferred words give just the two preferred ones.
	if((len = good.size()) > 0) ret = good;
	else if((len = bad.size()) > 0) ret = bad;
	else return null;
		
	Word[] toReturn = new Word[len];
	int i = 0;
	
	for(Iterator it = ret.iterator(); it.hasNext();)
		toReturn[i++] = (Word) it.next();
		
	return toReturn;
}
public boolean isUnchanged() {return unchanged;}
public TextValue(String text) 
{

	original = text;
	node = null;

	unchanged = true;

	char folded[] = new char[original.length()];
	boolean allChanged = true;
	boolean firstChanged = true;
	boolean laterChanged = false;
	char ch;
	char mapped;

	for (int index = 0; index < folded.length; index++) {
		ch = original.charAt(index);
		if(Character.isDigit(ch)) hasDigit = true;
		// Each char is used directly as an index into the folding table.
		mapped = CaseFolding.lowerCase[ch];
		if (ch != mapped) {
			// A change at index 0 does not set laterChanged; firstChanged starts true and is
			// cleared only when the first character is unchanged.
			if (index > 0)
				laterChanged = true;
			unchanged = false;
		} else {
			if (index == 0)
				firstChanged = false;
			allChanged = false;
		}
		folded[index] = mapped;
	}

		normalized = new String(folded);

	// kind: 2 = every character folded, 3 = a later character folded,
	// 1 = only the first character folded, 0 = nothing folded
	if (allChanged) {
		kind = 2;
	} else if (laterChanged) {
		kind = 3;
	} else if (firstChanged) {
		kind = 1;
	} else if (unchanged) {
		kind = 0;
	}
}
public String toString() 
{
	return new StringBuffer().append(original).append(" ").append(normalized).append(" ").append(kind).append(" ").append(unchanged).toString();
}
}
