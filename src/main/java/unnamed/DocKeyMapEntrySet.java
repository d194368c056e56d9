/*
 * Exposes the entries of a DocKeyMap as a java.util.Set, holding no state except the map it wraps.
 * Iteration wraps the map's key iterator in an EntryIterator. Membership is decided by looking up
 * an entry's key in the map and comparing the stored value. size and isEmpty come straight from
 * the map. Adding entries, clearing and retainAll throw UnsupportedOperationException, while
 * remove and removeAll delegate to the map's remove.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocKeyMapEntrySet implements Set
{
    private final DocKeyMap map;
    public Iterator iterator()
    {
        return new EntryIterator(map,new KeyIterator(map));
    }

    public boolean equals(final Object object)
    {
        if(!(object instanceof Set))
        {
            return false;
        }
        final Set theSet = (Set)object;
        // Equal when sizes match and every element of the other set is contained here, so two sets
        // of the same size holding the same key/value pairs compare equal.
        return theSet.size() == size() && containsAll(theSet);
    }

    public void clear()
    {
        throw new UnsupportedOperationException("DocKeyMap is read only");
    }

    public boolean containsAll(Collection collection)
    {
        final Iterator lookingFor = collection.iterator();

        while(lookingFor.hasNext())
        {
            if(!contains(lookingFor.next()))
            {
                return false;
            }
        }

        return true;
    }

    public boolean retainAll(Collection collection)
    {
        throw new UnsupportedOperationException("Won't do that!");
    }

    public boolean addAll(Collection collection)
    {
        throw new UnsupportedOperationException("DocKeyMap is read only");
    }

    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    public boolean remove(Object o)
    {
        // The map is touched only when contains has matched both key and value, so a non-entry or
        // a value mismatch returns false without removing anything.
        return contains(o) && (map.remove(((Map.Entry)o).getKey()) != null);
    }

    public Object[] toArray(Object[] objects)
    {
        // The given array is only type-checked and never filled; the result is always a separate
        // array typed as SimpleMapEntry[].
        if(!(objects instanceof Map.Entry[]))
        {
            throw new ArrayStoreException("Must returm map entries");
        }

        List list = new ArrayList();

        Iterator itr = iterator();

        while(itr.hasNext())
        {
            list.add(itr.next());
        }

        return list.toArray(new SimpleMapEntry[0]);
    }

    public boolean removeAll(Collection collection)
    {
        boolean modified = false;

        Iterator that = collection.iterator();
        while(that.hasNext())
        {
            if(remove(that.next()))
            {
                modified = true;
            }
        }

        return modified;
    }

    public Object[] toArray()
    {
        List list = new ArrayList();

        for(Iterator itr = iterator(); itr.hasNext(); list.add(itr.next()));

        return list.toArray();
    }

    public DocKeyMapEntrySet(final DocKeyMap map)
    {
        this.map = map;
    }

    public boolean contains(Object o)
    {
        if(!(o instanceof Map.Entry))
        {
            return false;
        }
        Object value = map.get(((Map.Entry)o).getKey());
        // A key that is absent from the map, or mapped to null, yields false even if the entry's
        // own value is null.
        return value != null && value.equals(((Map.Entry)o).getValue());
    }

    public boolean add(Object o)
    {
        throw new UnsupportedOperationException("DocKeyMap is read only");
    }

    public int size()
    {
        return map.size();
    }
}
