package unnamed;

/**
 * A simple delimiter-based string splitter
 */
public class DelimitedSplitter
{
    protected int end;
    protected char[] chars;
    protected boolean finished;
    protected int start;
    protected int limit;
    protected char delimiter;

    /**
     * Advances to the next value of the splitter and returns true if a
     * value was found, false once the end of the buffer has been reached.
     */
    public boolean advance()
    {
        if (this.end == this.limit || this.finished) {
            this.finished = true;
            return false;
        }
        for (int i = this.end + 1; i < this.limit; i++) {
            if (this.chars[i] == this.delimiter) {
                this.start = this.end + 1;
                this.end = i;
                return true;
            }
        }
        this.start = this.end + 1;
        this.end = this.limit;

        return true;
    }

    /**
     * Creates a new splitter. You can use this constructor if you want to
     * reuse the splitter. Note: you must call reset() before calling
     * anything else.
     */
    public DelimitedSplitter()
    {
    }

    /**
     * Returns the starting position of the last value extracted.
     */
    public int getStart()
    {
        return start;
    }

    /**
     * Returns the ending position of the last value extracted.
     */
    public int getEnd()
    {
        return end;
    }

    /**
     * Resets the text buffer associated with this string splitter. Be sure to
     * call this method before enumerating the buffer with getStart() or
     * getEnd().
     *
     * @param chars the character data to split into values
     * @param limit the maximum number of characters to include in the array
     * @param delimiter the character that delimits the values
     */
    public void reset(char[] chars, int limit, char delimiter)
    {
        this.chars = chars;
        this.limit = limit;
        this.delimiter = delimiter;

        this.start = -1;
        this.end = -1;
        this.finished = false;
    }

    /**
     * Creates a new splitter. Equivalent to creating a new splitter with the
     * default constructor and then invoking its reset() method. This
     * constructor is provided for convenience.
     *
     * @param chars the character data to split into values.
     * @param limit the maximum number of characters to include in the array.
     * @param delimiter the character that delimits the values.
     */
    public DelimitedSplitter(char[] chars,
                             int limit,
                             char delimiter)
    {
        this.chars = chars;
        this.limit = limit;
        this.delimiter = delimiter;

        this.start = -1;
        this.end = -1;
        this.finished = false;
    }
}
