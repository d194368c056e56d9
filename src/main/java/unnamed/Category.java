/*
 * Represents a category node owned by a Dictionary. Each category links to child categories, can
 * claim a slot in the owner's category table, and serialises itself to a BitStream. Overlap
 * between two categories is tested with precomputed bit sets (this category's subCatsBits against
 * the other's catBits) when both exist. Otherwise it falls back to a depth-first walk of the
 * children, which uses a visited set so cycles end.
 */
package unnamed;

import java.util.HashSet;

public class Category extends AttributeKey
{
   
	public Category[] children ;
	public boolean root;
	public State state;
	public long[] catBits;
	public long[] subCatsBits;
	private final Dictionary owner;
	
	 public boolean isRoot()
	 {
		 return root;
	 }
	 
  /**
   * The new index is one past the owner's current count, so this method never hands out slot 0.
   * The count is incremented and the table slot filled before the index field is set. Any index of
   * 500 or more is refused with -1 and changes nothing; for example, with 499 categories already
   * counted, idx is 500 and is rejected.
   */
  protected int assignCategoryIndex()
  {
    int idx = owner.getNumCategories()+1;
    if (idx >= 500)
    {
      System.err.println("Too many categories "+idx);
      return -1;
    }
    owner.incrementNumCategories();
    owner.categories()[idx] = this;
    Logger.debug(Dictionary.logName, 10, "assignCategoryIndex "+idx+" for "+getPath());
    index = idx;
    return idx;
  }

  public boolean hasSubcategoryIn(Category[] cats)
  {
    return Dictionary.hasSubcategoryIn(this, cats);
  }

  /**
   * Fields are written in a fixed order (key data, key flags, children, root flag), and whatever
   * reads them back must consume them in that same order.
   */
  public BitStream write(BitStream stream)
  {
    owner.writeKeyData(stream, keyData);
    owner.writeKeyFlags(stream, keyFlags);
    owner.writeCategories(stream, children);
    stream.writeBoolean(root);
    return stream;
  }

  public synchronized String toString() 
{
    return "CATEGORY:"+name;
}

  /**
   * The bit loop runs over this array's length and indexes the other array at the same positions;
   * for example, a word 0x4 against 0x6 gives 0x4, which is nonzero, so the result is true. The
   * fallback returns true when cat is this category or is reachable through its children.
   */
  public boolean intersects(Category cat)
  {
    long[] a = this.subCatsBits;
    long[] b = cat.catBits;
    int lim;

    // Use the bit sets when both are available, else walk the subcategories.
    if ((a != null) & (b != null))
    {
      lim = a.length;
      for (int i = 0; i < lim; i++)
      {
        if ((a[i] & b[i]) != 0)
          return true;
      }
      return false;
    }
    else
      return isDescendantOf(cat, new HashSet(Dictionary.visitedSetSize));
  }

  public boolean intersectsAny(Category[] cats)
  {
    if (cats == null)
      return false;

    for (int i = 0; i < cats.length; i++)
    {
      if (intersects(cats[i]))
        return true;
    }
    return false;
  }

  @Override
  public boolean isCategory() {
    return true;
  }

  /**
   * The equality test comes before the visited test, so a category already seen still matches when
   * it is cat. A category with no children returns false without being added to visited, and every
   * other category is expanded at most once.
   */
  public boolean isDescendantOf(Category cat, HashSet visited)
  {
    if (this == null)
      return false;
    else if (this == cat)
      return true;
    else if (this.children == null)
      return false;
    else if (visited.contains(this))
      return false;

    visited.add(this);
    for (int i = 0; i < this.children.length; i++)
    {
      if (this.children[i].isDescendantOf(cat, visited))
        return true;
    }
    return false;
  }

  /**
   * New categories start as roots with no state and no bit sets, so intersects uses the graph walk
   * until bits are assigned.
   */
  Category(Dictionary dictionary, String name)
{
    super(dictionary, name);
this.owner = dictionary;
    this.root = true;
    this.state = null;
    this.catBits = null;
    this.subCatsBits = null;
}

  /**
   * Prints to standard output on one line per category, with each bit-set word shown in hex.
   */
  public void dump()
  {
    String category = "root";
    if (!root)
      category = "NOT root";

    System.out.print(name+" ("+category+") ");
    Category[] cats = children;
    if (cats != null)
    {
      System.out.print("subcats: ");
      for (int i = 0; i < cats.length; i++)
      {
        System.out.print(cats[i].getLabel() + " ");
      }
    }
    if (catBits != null)
    {
      System.out.print("\ncatBits = ");
      for (int i = 0; i < catBits.length; i++)
      {
        System.out.print(Long.toHexString(catBits[i]) + " ");
      }
    }
    if (subCatsBits != null)
    {
      System.out.print("\nsubCatsBits = ");
      for (int i = 0; i < subCatsBits.length; i++)
      {
        System.out.print(Long.toHexString(subCatsBits[i]) + " ");
      }
    }
    System.out.println("");
  }

}
