package unnamed;

/**
 * Base class for handlers that collect character data into text events.
 */
public abstract class TextAccumulatingHandler
{
    protected Navigator sink = null;
    protected boolean trimText;
    protected boolean tokenizing;
    protected boolean collecting;
    protected boolean emitPunctuation;
    protected boolean indexing;
    protected int count = 0;
    protected char[] buffer;  // A scratch buffer that holds the collected chars.
    protected int length;  // How many chars of the buffer is valid.
    protected int bufferSize = 256;
    protected TokenizerConfig treeSink = null;

    public boolean handleEvent(int eventType,
                               int subtype,
                               Object eventData)
    {
        // Type 3 and 4 with code 33 apply flags and flush the text;
        // type 5 carries text, and code 2 marks its last block.
        if (eventType == 3 && subtype == 33)
            applyFlags((FieldInfo)eventData);

        else if (eventType == 4 && subtype == 33)
            flushText();

        else if (eventType == 5) {

            appendText((String)eventData);

            if (subtype == 2)
                return false;
        }
        return true;
    }


    protected void appendText(String chars)
    {
        if (!collecting)
            return;
        int charsLength = chars.length();
        if (length + charsLength >= buffer.length) {
            buffer = TextUtils.copyCharArray(buffer, 2*(length + charsLength));
        }
        chars.getChars(0, charsLength, buffer, length);
        length += charsLength;
    }


    public void applyFlags(FieldInfo flags)
    {
        final int f = flags.getFlags();

        if ((f & 1) == 0)
            tokenizing = false;
        if ((f & 2) == 0)
            indexing = false;

        // Start collecting. If bit 8 is also set, trim the chars
        // before sending them on.
        if ((f & 4) != 0) {
            collecting = true;
            if ((f & 8) != 0)
                trimText = true;
        }
    }


    protected void appendChars(char chars[], int start, int end)
    {
        if (collecting) {
            int newLength = end - start;

            if (length + newLength >= buffer.length) {
                buffer = TextUtils.copyCharArray(buffer, 2*(length + newLength));
            }

            System.arraycopy(chars, start, buffer, length, newLength);
            length += newLength;
        }
    }


    public abstract void emit(int eventType,
                              int subtype,
                              int start,
                              int end,
                              Object eventData);


    public abstract void finish();


    public void reset()
    {
        tokenizing = true;
        indexing = true;
        length = 0;
        collecting = false;
        trimText = false;
    }


    public abstract TextAccumulatingHandler createChild(
        TokenizerConfig treeSink,
        boolean emitPunctuation);


    public void flushText()
    {
        this.tokenizing = true;
        this.indexing = true;

        if (collecting) {
            // Get the collected text.
            String text = new String(buffer, 0, length);

            // Trim if specified by the FieldInfo's text info flags.
            if (trimText)
                text = text.trim();

            // append a text node to the content tree.
            if (treeSink != null)
                treeSink.handle(5, 2, 0, 0, text);
            else
                sink.setCurrent(
                    new Event(5, 2, 0, 0, text));

            length = 0;
        }

        // reset text state for next (sibling) node.
        collecting = false;
        trimText = false;
    }


    public abstract void characters(char[] chars, int start, int end, int position);


    public TokenizerConfig getTreeSink()
    { return treeSink; }


    public TextAccumulatingHandler(TokenizerConfig treeSink, boolean emitPunctuation)
    {
        this.treeSink = treeSink;
        this.buffer = new char[128];
        this.emitPunctuation = emitPunctuation;
        this.indexing = true;
    }


    public TextAccumulatingHandler(TokenizerConfig treeSink)
    {
        this.treeSink = treeSink;
        this.buffer = new char[128];
        this.emitPunctuation = false;
        this.indexing = true;
    }


    public TextAccumulatingHandler(Navigator sink, boolean emitPunctuation)
    {
        this.sink = sink;
        this.buffer = new char[128];
        this.emitPunctuation = emitPunctuation;
        this.indexing = true;
    }



    public TextAccumulatingHandler(Navigator sink)
    {
        this.sink = sink;
        this.buffer = new char[128];
        this.emitPunctuation = false;
        this.indexing = true;
    }


}
