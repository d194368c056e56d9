package unnamed;

/**
 * Printing of character pairs; a word boundary (char 0) shows as '#'.
 */
public class CharPairs {
    public static String format(char a, char b) {
        return "" + (a == 0 ? '#' : a) + (b == 0 ? '#' : b);
    }
}
