/*
 * Runs a processing loop that calls process() repeatedly until finished is set. When waiting is
 * raised, the loop holds this object's monitor, keeps processing until input reports more input,
 * advances output exactly once, clears waiting, and notifies one thread waiting on the monitor.
 * Subclasses supply process() and handle(), and input must be set whenever waiting is raised.
 */
package unnamed;

/**
 * A task that keeps processing and, when asked to wait, processes until its navigator has more input and then advances its partner
 * navigator once.
 */
public abstract class TokenizerConfig implements Runnable
{
    protected boolean finished = false;
    /**
     * the navigator this task listens to and waits on
     */
    protected Navigator input = null;
    /**
     * the navigator advanced once after each wait
     */
    protected Navigator output = null;
    /**
     * true when a wait-and-advance is requested
     */
    protected boolean waiting;
    /**
     * the parent task
     */
    protected TokenizerConfig parent = null;

    /**
     * handles an item
     */
    public abstract void handle(int kind, int type, int first, int second, Object payload);

    /**
     * performs one processing step
     */
    public abstract void process();

    /**
     * Creates a linked set of tokenizers
     * 
     * @param parent the parent task
     */
    public TokenizerConfig(TokenizerConfig parent)
    {
        this.parent = parent;
    }

    public void run()
    {
        // Registration as input's listener happens on the running thread, before the first call to
        // process().
        if (input != null)
            input.setListener(this);

        while (!finished)
        {
            process();
            if (waiting)
            {
                synchronized (this)
                {
                    while (!input.hasNext())
                    {
                        process();
                    }

                    // actually advance... exactly ONCE
                    if (output != null)
                        output.advance();

                    waiting = false;
                    // The notified thread wakes only after output has advanced and waiting is
                    // false, so it sees the completed step.
                    this.notify();
                }
            }
        }
    }

    /**
     * creates a task over a pair of linked navigators
     * 
     * @param input the navigator this task listens to and waits on
     * @param output the navigator advanced after each wait
     */
    public TokenizerConfig(Navigator input, Navigator output)
    {
        this.input = input;
        this.output = output;
    }

    public TokenizerConfig()
    {
    }
}
