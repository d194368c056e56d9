/*
 * Acts as a ThreadLocal whose values live in a synchronized WeakHashMap keyed by Thread, so one
 * thread can read, set or remove another thread's value. An entry goes away once its Thread is no
 * longer reachable. Each entry is a holder object that is created lazily.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LockHolder extends ThreadLocal
{
	Map valuesByThread;

public LockHolder() 
{
	valuesByThread = Collections.synchronizedMap(new WeakHashMap(53));
}

    public void setForThread(Thread thread,Object value) 
    {holderFor(thread,false).value = value;}
private ThreadValueHolder currentHolder(boolean initialize) 
{
	return holderFor(Thread.currentThread(),initialize);
}
public void removeForThread(Thread thread) 
{
	valuesByThread.remove(thread);
}
 ThreadValueHolder newHolder(Object value) {return new ThreadValueHolder(value);}
    public Object get() {return currentHolder(true).value;}
    public void removeCurrent() {removeForThread(Thread.currentThread());}
private ThreadValueHolder holderFor(Thread thread,boolean initialize) 
{

	ThreadValueHolder holder = (ThreadValueHolder) valuesByThread.get(thread);
	if (holder == null) {
		// Only the get paths pass initialize true. set and setForThread create a holder with null
		// first and then overwrite it, so initialValue is not called for them.
		holder = newHolder(initialize ? initialValue() : null);
			valuesByThread.put(thread, holder);
	}
	return holder;
}
public String toString() 
{
	StringBuffer buffer = new StringBuffer();
	buffer.append("[");
	boolean first = true;
	Iterator iterator = valuesByThread.entrySet().iterator();
	while (iterator.hasNext()) {
		if (!first) {
			buffer.append(", ");
		}
		Map.Entry e = (Map.Entry) iterator.next();
		// Prints each entry as "threadName: value", with entries separated by commas.
		buffer.append(((Thread) e.getKey()).getName()+": "+((ThreadValueHolder) e.getValue()).value);
		first = false;
	}
	buffer.append("]");
	return buffer.toString();

}
    protected Object initialValue() {return null;}
    public Object getForThread(Thread thread) {return holderFor(thread,true).value;}
    public void set(Object value) {currentHolder(false).value=value;}
}
