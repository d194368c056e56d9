/*
 * Holds an ordered array of Attribute parts that form one compound attribute, and offers
 * structural comparison, membership tests, conversion to words and several string forms. The
 * constructors build the array from a size, one part, two parts, an existing array, a Vector or a
 * Collection; the array constructor keeps the caller's array itself, so later changes to it show
 * here.
 */
package unnamed;

import java.util.Collection;
import java.util.Vector;

/**
 * Attribute that is a compound of other attributes, for instance an n-gram
 * or a phrase.
 */
class TermList implements Attribute {

	private final Dictionary owner;

	/** the parts */
	public Attribute elements[];

	/** ctor. */
	public TermList(Dictionary dictionary) {

		owner = dictionary;
		// All ten slots start as null and size() reports all ten, so they must be filled before
		// equalsStructure, containsRecursive or getName dereference the parts.
		this.elements = new Attribute[10];
	}

	public boolean equalsStructure(Attribute c) {
		// Lists match when they have equal length and, position by position, nested lists match
		// recursively while non-list parts are the same object; a null or non-list argument gives
		// false.
		if (c != null && c.isList()) {
			if (((TermList) c).size() != this.elements.length)
				return false;
			Attribute other[] = ((TermList) c).elements;
			for (int i = 0; i < this.elements.length; i++) {
				if (this.elements[i].isList()){
					if (!other[i].isList())
						return false;
					if (!((TermList) this.elements[i]).equalsStructure(other[i]))
						return false;
				}else {
					if (other[i].isList())
						return false;
					if (this.elements[i] != other[i])
						return false;
				}
			}
			return true;
		}
		return false;
	}
	/** ctor */
	public TermList(Dictionary dict, int nelements) {
		owner = dict;
		this.elements = new Attribute[nelements];
	}

	/** ctor. */
	public TermList(Dictionary dict, Attribute c1, Attribute c2) {

		owner = dict;
		Attribute v[] = new Attribute[2];
		v[0] = c1;
		v[1] = c2;
		this.elements = v;
	}

	/** ctor from else */
	public TermList(Dictionary dictionary, Attribute components[]) {
		owner = dictionary;
		this.elements = components;
	}

	public boolean containsRecursive(Attribute v) {
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] == v)
				return true;
			// A part matches by identity or, when both it and v are lists, by equalsStructure; the
			// search checks only the top-level parts and does not look inside nested lists.
			if (v.isList() && elements[i].isList() &&
				((TermList) elements[i]).equalsStructure(v))
				return true;
		}
		return false;
	}

	/** Check for nesting. ( basically lookup )  */
	public boolean containsElement(Attribute v) {
		for (int i = 0; i < elements.length; i++)
			if (elements[i] == v)
				return true;
		return false;
	}

	/** strip out components as list */
	public Word[] toWords() {

		// Returns null for an empty or null array; each non-Word part is reported on standard
		// output and dropped, so parts Word, list, Word give a two-element array.
		if (elements == null || elements.length == 0)
			return null;

		int n = elements.length;
		Word words[] = new Word[n];
		int valid = 0;
		for (int i = 0; i < n; i++) {
			Attribute ch = elements[i];
			if (ch instanceof Word)
				words[valid++] = (Word) ch;
			else
				System.out.println("can't make a word of element " + i +
				" in List " + this);
		}
		if (valid == n)
			return words;

		// trim back
		Word w2[] = new Word[valid];
		for (int i = 0; i < valid; i++) {
			w2[i] = words[i];
		}
		return w2;
	}

	public TermList(Dictionary owner, Vector v) {
		this.owner = owner;
		elements = new Attribute[v.size()];
		v.copyInto(elements);

	}

	public Number getNumericValue() {
		// Uses only the first part's numeric value; a null or empty array gives null.
		return elements == null || elements.length < 1 ?
		null : elements[0].getNumericValue();
	}

	public synchronized String getName() {

		if (elements == null || elements.length == 0)
			return "";

		// The first part contributes its name and later parts their keys, joined by underscores;
		// later null parts are skipped, so a first name x and second key y give (x_y).
		String string = "(" + elements[0].getName();
		for (int i = 1; i < elements.length; i++) {
			Attribute ti = elements[i];
			if (ti != null)
				string += "_" + ti.getKey();
		}
		return string + ")";
	}


	public int size() {
		// Counts every slot, including null ones.
		return elements.length;
	}

	/** constuttor */
	public TermList(Dictionary owner, Attribute n) {
		this.owner = owner;
		this.elements = new Attribute[1];
		elements[0] = n;
	}

	public boolean isList() {
		return true;
	}

	/** construct from collection */
	public TermList(Dictionary owner, Collection coll) {
		this.owner = owner;
		elements = (Attribute[]) coll.toArray(new Attribute[coll.size()]);
	}
	public boolean isVariable() {
		return false;
	}

	public Attribute get(int i) {
		return this.elements[i];
	}

	public boolean isWord() {
		return false;
	}

	public boolean isNumeric() {
		return false;
	}

	public synchronized String getKey() {
		if (this.elements == null)
			return "null";
		// Keys are separated by spaces and null parts print as null, so keys x and y give (x y).
		String s = "(";
		for (int i = 0; i < this.elements.length; i++) {
			Attribute ch = elements[i];
			if (i > 0)
				s += " ";
			if (ch == null)
				s += "null";
			else
				s += ch.getKey();
		}
		return s + ")";
	}

	public synchronized String toString() {
		if (this.elements == null)
			return "List:null";
		String s = "LIST:(";
		for (int i = 0; i < this.elements.length; i++) {
			Attribute ch = elements[i];
			if (i > 0)
				s += " ";
			if (ch == null)
				s += "null";
			else
				s += ch.toString();
		}
		return s + ")";
	}

	public synchronized String describe() {
		if (this.elements == null)
			return "null";
		String s = "(";
		for (int i = 0; i < this.elements.length; i++) {
			Attribute ch = elements[i];
			if (i > 0)
				s += " ";
			if (ch == null)
				s += "null";
			else
				s += ch.describe();
		}
		return s + ")";
	}

}
