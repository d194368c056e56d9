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

	Word[] foundList1 = sense.iioTargets;
	Word[] foundList2 = sense.impliedWords;
	Word[] foundList3 = sense.getItems();
	Word[] foundList4 = sense.subsenses;
	Word[] foundList5 = sense.variantOf;

	int total = 0;
	if(foundList1 != null) total += foundList1.length;
	if(foundList2 != null) total += foundList2.length;
	if(foundList3 != null) total += foundList3.length;
	if(foundList4 != null) total += foundList4.length;
	if(foundList5 != null) total += foundList5.length;
	if(total == 0) return null;

	Set good = new HashSet(total);
	Set bad = null;
	
	boolean keepPrivate = (kind != 0); 
	if(!keepPrivate) bad = new HashSet(total);
	
	if(foundList1 != null)
	{
		for (int i = 0; i < foundList1.length; i++) 
		{
			if(keepPrivate || foundList1[i].isPreferred())
				good.add(foundList1[i]);
			else bad.add(foundList1[i]);
		}
	}
	
	if(foundList2 != null)
	{
		for (int i = 0; i < foundList2.length; i++) 
		{
			if(keepPrivate || foundList2[i].isPreferred())
				good.add(foundList2[i]);
			else bad.add(foundList2[i]);
		}
	}
	
	if(foundList3 != null)
	{
		for (int i = 0; i < foundList3.length; i++) 
		{
			if(keepPrivate || foundList3[i].isPreferred())
				good.add(foundList3[i]);
			else bad.add(foundList3[i]);
		}
	}
	
	if(foundList4 != null)
	{
		for (int i = 0; i < foundList4.length; i++) 
		{
			if(keepPrivate || foundList4[i].isPreferred())
				good.add(foundList4[i]);
			else bad.add(foundList4[i]);
		}
	}

	if(foundList5 != null)
	{
		for (int i = 0; i < foundList5.length; i++) 
		{
			if(keepPrivate || foundList5[i].isPreferred())
				good.add(foundList5[i]);
			else bad.add(foundList5[i]);
		}
	}

	Set ret = null;
	int len;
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
		mapped = CaseFolding.lowerCase[ch];
		if (ch != mapped) {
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
