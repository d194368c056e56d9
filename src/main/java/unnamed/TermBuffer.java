package unnamed;

/**
 * A growable buffer a FileDictionary decodes its front-coded terms into.
 */
public class TermBuffer {
    public char[] chars;
    public int len;

    public TermBuffer(FileDictionary dict, int capacity) {
        chars = new char[capacity];
    }

    /** make room for n chars, keeping the content */
    public void ensureCapacity(int n) {
        if (n > chars.length)
            chars = TextUtils.copyCharArray(chars, Math.max(n, 2 * chars.length));
    }
}
