package unnamed;

/**
 * The character machine that splitters share with WordBreakTokenizer: it
 * gathers the characters of a word, each with the number of source chars
 * it stands for, and hands the word on when white space or a structural
 * event ends it.
 */
public abstract class SplitterBase extends TextAccumulatingHandler
{
    protected char[] chars;  // the chars of the current word
    protected int size;  // how many of them are valid
    protected int[] widths;  // the source width of each char
    protected int pendingChars;
    protected char lastChar;
    protected int pendingCount;
    protected char symbol;  // the char being handled, count is its width
    protected int position;  // its source offset
    protected int startPos;  // source offset of the word
    protected int endOffset;  // source offset of its last char

    public SplitterBase(Navigator sink)
    {
        super(sink);
    }


    /**
     * hands on the word gathered so far
     */
    protected abstract void flushBuffer();


    /**
     * adds the symbol to the word, or ends the word on white space
     */
    protected void addSymbol()
    {
        if (Character.isWhitespace(symbol) || symbol == 160) {
            if (size > 0)
                flushBuffer();
            return;
        }

        if (size >= chars.length) {
            chars = TextUtils.copyCharArray(chars, size + 32);
            widths = TextUtils.copyIntArray(widths, size + 32);
        }

        // marks around the word are trimmed when it is handed on
        if (!isWordChar(symbol))
            trimText = true;

        chars[size] = symbol;
        widths[size++] = count;
    }


    public void characters(char[] chs, int start, int end, int pos)
    {
        count = 1;
        for (int i = start; i < end; i++) {
            symbol = chs[i];
            position = pos + i - start;
            if (size == 0)
                startPos = position;
            addSymbol();
            if (size > 0)
                endOffset = position;
        }
    }


    public void finish()
    {
        if (size > 0)
            flushBuffer();
    }


    /**
     * true for the events that end a word: kinds 1 to 4
     */
    protected boolean isBoundary(int kind, int type)
    {
        return kind >= 1 && kind <= 4;
    }


    /**
     * true for a char that belongs to a word
     */
    protected boolean isWordChar(char c)
    {
        return WordBreakTokenizer.isWordChar(c);
    }


    /**
     * true for a mark kept before a word
     */
    protected boolean isOpenMark(char c)
    {
        return isCloseMark(c);
    }


    /**
     * true for a mark kept after a word, as WordBreakTokenizer keeps a final
     * separator
     */
    protected boolean isCloseMark(char c)
    {
        return c == '/' || c == '$';
    }
}
