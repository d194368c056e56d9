/*
 * Holds a cache store, a read context and a timestamp, all set through the protected constructor
 * for subclasses.
 */
package unnamed;

public class TimedSource
{
    protected ReadContext reader;
    protected long timestamp;
    private final CacheStore store;

    protected TimedSource(CacheStore store,
                          ReadContext reader,
                          long timestamp)
    {
        this.store = store;
        this.reader = reader;
        this.timestamp = timestamp;
    }
}
