package unnamed;

/**
 * One event of the tokenizing pipeline, as handed from one stage to the
 * next through a Navigator: a kind, a type, two character offsets and a
 * payload.
 */
public class Event
{
    protected int kind;
    protected int type;
    protected int first;
    protected int second;
    protected Object payload;

    public Event(int kind, int type, int first, int second, Object payload)
    {
        this.kind = kind;
        this.type = type;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    public int getKind()
    { return kind; }

    public int getType()
    { return type; }

    public int getFirst()
    { return first; }

    public int getSecond()
    { return second; }

    public Object getPayload()
    { return payload; }
}
