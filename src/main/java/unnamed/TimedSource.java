package unnamed;

public class TimedSource
{
    protected ReadContext key;
    protected long timestamp;
    private final CacheStore store;

    protected TimedSource(CacheStore store,
                          ReadContext key,
                          long timestamp)
    {
        this.store = store;
        this.key = key;
        this.timestamp = timestamp;
    }
}
