/*
 * Gives a read-only Map view of one field's keys across several read contexts, with one
 * ObjectCache per context. Lookups try each cache in array order, and the first non-null answer
 * wins. The mutators add caches, append caches, or merge several caches into one. They build a new
 * array and then swap it in under the object lock, so a reader that is already looping keeps its
 * old array.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocKeyMap implements Map
{
	protected static Logger logger = Logger.getInstance();
	protected ObjectCache[] keyMaps;
	protected String fieldName;
	protected static String docKeyTag = "DKM";
	
public Collection values() {return null;}
public DocKeyMap(List readContexts,String field)
{
	
	fieldName = field;
	keyMaps = new ObjectCache[readContexts.size()];
	for(int i = 0; i <  readContexts.size(); ++i)
		keyMaps[i] = new ObjectCache((ReadContext) readContexts.get(i),fieldName);
}
public synchronized Object remove(Object key)
{
	Object result;
    for(int i = 0; i <  keyMaps.length; ++i)
    	if((result = keyMaps[i].fetch((String)key)) != null) return result;
    return null;
}
public boolean containsValue(Object value)
{ 
    for(int i = 0; i <  keyMaps.length; ++i)
    	if(keyMaps[i].containsValue(value)) return true;
    return false;
}
public void putAll(Map t) {throw new UnsupportedOperationException("DocKeyMap is read only");}
protected DocKeyMap()
{
}
public Set keySet()  
{
	return new DocKeyMapKeySet(this);
}
public int size()
{
	int sizeN = 0;
	// Sums the size of each cache, so a key held by two contexts is counted twice.
	for(int i = 0; i <  keyMaps.length; ++i) sizeN += keyMaps[i].size();
	return sizeN;
}
protected synchronized void addKeyMap(ReadContext readContext)
{
	// This is a copy-then-swap, so code holding the old array reference does not see the new cache
	// appear mid-iteration.
	ObjectCache[] newList = new ObjectCache[keyMaps.length+1];
	System.arraycopy(keyMaps,0,newList,0,keyMaps.length);
	newList[keyMaps.length] = new ObjectCache(readContext,fieldName);
	keyMaps = newList;
}

public Object get(Object key) 
{
	Object v;
    for(int i = 0; i <  keyMaps.length; ++i)
    	if((v = keyMaps[i].lookup((String)key)) != null) return v;
    return null;
}
public Set entrySet() 
{
	return new DocKeyMapEntrySet(this);
}
public Object put(Object key,Object value) 
{
	throw new UnsupportedOperationException("DocKeyMap is read only");
}
/**
 * Merges the key maps of the old contexts into one key map for the new
 * context, shifting and remapping the set bit positions.
 */
protected synchronized void replaceKeyMaps(List oldContexts,BitStream[] newBitStreams,ReadContext newReadContext)
{
			// The size assumes each old context has exactly one cache in keyMaps; the merged cache
			// replaces all of them.
			ObjectCache[] newKeyMaps = new ObjectCache[keyMaps.length-oldContexts.size()+1];

			ObjectCache newKeyMap = new ObjectCache(newReadContext,fieldName);

			int base = 0;
			int[] map = null;
			ReadContext oldReadContext = null;
			for(int r = 0; r <  oldContexts.size(); ++r)
			{
				// base is the bit offset where this context's documents start in the merged
				// stream: it is the previous context's docCount when no remap exists, otherwise
				// map[0]. For example, a first context with docCount 10 and no map puts the second
				// context's bit 3 at bit 13.
				if(r > 0)
				{
					if(map == null)
						base += oldReadContext.docCount;
					else base += map[0];
				}
				oldReadContext = (ReadContext) oldContexts.get(r);
				map = oldReadContext.offsetsFor(newBitStreams[r]);

				for(int k = 0; k < keyMaps.length; ++k)
					if(keyMaps[k].index == oldReadContext)
					{
						if(keyMaps[k].fetchedCount == 0) break;
						BitStream s = keyMaps[k].fetched;
						// Skips bit 0, so document positions are numbered from 1, matching j.
						s.nextBit();
						int j = 1;
						while(s.remaining() > 0)
						{
							// With a map, only entries with map[j] > 0 are carried over, at their
							// new position map[j]+base.
							if(s.nextBit() && (map == null || map[j] > 0))
							{
								if(map == null) newKeyMap.fetched.setBit(j+base);
								else newKeyMap.fetched.setBit(map[j]+base);
								newKeyMap.fetchedCount++;
							}
							j += 1;
						}
					}
			}

			int k = 0;
			for(int r = 0; r < keyMaps.length; ++r)
			{
				// Caches for other contexts keep their relative order, and the merged cache goes
				// last.
				if(oldContexts.contains(keyMaps[r].index) == false) newKeyMaps[k++] = keyMaps[r];
			}
			newKeyMaps[k] = newKeyMap;
			keyMaps = newKeyMaps;
	}
protected synchronized void appendKeyMaps(List readContexts)
{
	ObjectCache[] newList = new ObjectCache[keyMaps.length+readContexts.size()];
	System.arraycopy(keyMaps,0,newList,0,keyMaps.length);
	
	int offset = keyMaps.length;
	
	for(Iterator it = readContexts.iterator(); it.hasNext();)
		newList[offset++] = new ObjectCache((ReadContext)it.next(),fieldName);
		
	keyMaps = newList;
}
public void clear() {throw new UnsupportedOperationException("Cannot clear a DocKeyMap");}
public boolean containsKey(Object key)
{
	for(int i = 0; i <  keyMaps.length; ++i)
    	if(keyMaps[i].hasKey((String)key)) return true;
	return false;
	}
public boolean isEmpty() 
{
	for(int i = 0; i <  keyMaps.length; ++i)
		if(keyMaps[i].isEmpty() == false) return false;
	return true;
}
}
