/*
 * Static helpers over char regions, strings, int/float arrays and object arrays. The char-region
 * helpers take each operand as an array plus a [start, end) window. When ignoreCase is set they
 * compare chars through the CaseFolding.lowerCase table. The wildcard entry points copy and
 * optionally lowercase their inputs, and then each calls matchWildcard, which backtracks using a
 * stack of saved positions. Three versions of one three-way quicksort order Comparable objects,
 * int keys with a parallel float array, and int keys with a parallel int and boolean array; each
 * picks its pivot with medianOfThreeInts or medianIndex and keeps parallel arrays in step through
 * private swap helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextUtils {
    
    /**
     * Counts the matching leading chars of a[aStart, aEnd) and b[bStart, bEnd), case-sensitively,
     * and stops at the shorter length. Example: "abcx" against "abd" gives max 3 and a mismatch at
     * i=2, so it returns 2; "ab" against "abc" runs out and returns 2.
     */
    public static final int commonPrefixLength(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd) {
        int max = Math.min(aEnd - aStart, bEnd - bStart);
        for (int i=0, j=aStart, k=bStart; i<max; i++, j++, k++) {
            if (a[j] != b[k]) {
                return i;
            }
        }
        return max;
    }
    
    /**
     * Copies source[start, end) into a new array beginning at 0, so matchWildcard, which reads
     * from srcLen-1 downward, sees only that region. In the case-insensitive branch the pattern is
     * cloned before lowercasing, which leaves the caller's pattern as given; the case-sensitive
     * branch passes the caller's pattern directly.
     */
    public static final boolean matchWildcardRegion(char[] pattern, char[] source, boolean caseSensitive, int start, int end) {
        int len = end - start;
        char[] dest = new char[len];
        System.arraycopy(source, start, dest, 0, len);
        if (caseSensitive) {
            return matchWildcard(pattern, dest, len);
        } else {
            pattern = pattern.clone();
            toLowerCaseChars(pattern);
            dest = dest.clone();
            toLowerCaseChars(dest);
            return matchWildcard(pattern, dest, len);
        }
    }
    
    /**
     * The result has b's length. Over the shared length, a's char is kept wherever
     * CaseFolding.toLowerChar maps both chars to the same value; otherwise b's char is used. Chars
     * of a beyond b's length are dropped.
     */
    public static final String mergeCommonChars(String a, String b) {
        int commonLen = Math.min(a.length(), b.length());
        char newChars[] = new char[b.length()];
        for (int i=0; i<commonLen; i++) {
            char charA = a.charAt(i);
            char charB = b.charAt(i);
            if (CaseFolding.toLowerChar(charA) == CaseFolding.toLowerChar(charB)) {
                newChars[i] = charA;
            } else {
                newChars[i] = charB;
            }
        }
        // Positions past a's end are taken from b unchanged.
        if (commonLen < b.length()) {
            b.getChars(commonLen, b.length(), newChars, commonLen);
        }
        return new String(newChars);
    }
    
    /**
     * Divides the common prefix length by the longer region's length, so the result is 1.0 only
     * when the regions are equal. Example: "abc" against "abxy" gives 2/4 = 0.5. Two empty regions
     * give 0/0, which is NaN in double arithmetic.
     */
    public static final double commonPrefixRatio(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd) {
        return ((double) commonPrefixLength(a, aStart, aEnd, b, bStart, bEnd)) /
               ((double) Math.max(aEnd - aStart, bEnd - bStart));
    }
    
    /**
     * Sorts the whole array in place by compareTo; each element must be a non-null Comparable that
     * accepts the others.
     */
    public static final void sortObjects(Object[] data) {
        sortObjectRange(data, 0, data.length);
    }
    
    /**
     * Both inputs must be ascending. A negative entry at the current position is stepped over and
     * never emitted, and values found in both arrays are written once, in order. The result is
     * sized to the shorter input and the count is not returned, so slots after the last match stay
     * 0. Example: a=[1,3,5] and b=[3,4,5,6] give [3,5,0].
     */
    public static int[] intersectSorted(int[] a, int[] b) {
        int j=0, k=0, t=0, ret[] = new int[Math.min(a.length, b.length)];
        while (j<a.length && k<b.length) {
            if (a[j] < 0) {
                j++;
                continue;
            }
            if (b[k] < 0) {
                k++;
                continue;
            }
            if (a[j] < b[k]) {
                j++;
                continue;
            }
            if (a[j] > b[k]) {
                k++;
                continue;
            }
            ret[t++] = a[j];
            j++;
            k++;
        }
        return ret;
    }
    
    /**
     * Returns the text after the last '.'. A null str or one without a dot gives an empty string,
     * so "abc" gives "" rather than "abc"; "a.b.c" gives "c" and "abc." gives "".
     */
    public static String afterLastDot(String str) {
        if (str == null) {
            return "";
        }
        int dot = str.lastIndexOf('.');
        return (dot >= 0 ? str.substring(dot+1) : "");
    }
    
    /**
     * Creates a new array of the same runtime type and copies every element of oldArray to its
     * start. newLength must be at least the old length, or System.arraycopy throws an
     * IndexOutOfBoundsException. For nested arrays only the outer level is new, and the inner
     * arrays are shared with oldArray. Any type other than the ten listed returns null.
     */
    public static final Object resizeArray(Object oldArray, int newLength) {
        if (oldArray instanceof int[]) {
            int[] newArray = new int[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, ((int[]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof float[]) {
            float[] newArray = new float[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, ((float[]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof String[]) {
            String[] newArray = new String[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, ((String[]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof boolean[]) {
            boolean[] newArray = new boolean[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, ((boolean[]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof int[][]) {
            int[][] newArray = new int[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, ((int[][]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof float[][]) {
            float[][] newArray = new float[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, ((float[][]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof String[][]) {
            String[][] newArray = new String[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, ((String[][]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof int[][][]) {
            int[][][] newArray = new int[newLength][][];
            System.arraycopy(oldArray, 0, newArray, 0, ((int[][][]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof float[][][]) {
            float[][][] newArray = new float[newLength][][];
            System.arraycopy(oldArray, 0, newArray, 0, ((float[][][]) oldArray).length);
            return newArray;
        } else if (oldArray instanceof String[][][]) {
            String[][][] newArray = new String[newLength][][];
            System.arraycopy(oldArray, 0, newArray, 0, ((String[][][]) oldArray).length);
            return newArray;
        } else {
            return null;
        }
    }
    
    /**
     * Delegates with countCaseDifferences false. A folded char difference still returns first, but
     * when lengths differ the length difference then outranks any case-only difference.
     */
    public static final int compareRegionIgnoreCase(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd) {
        return compareRegionFolded(a, aStart, aEnd, b, bStart, bEnd, false);
    }
    
    /**
     * Sorts a[fromIndex, fromIndex+len) ascending and applies every swap to carry as well, so
     * carry[i] stays paired with a[i]. Ranges shorter than 7 use insertion sort. Otherwise the
     * pivot is the middle element at length 7, the median of first, middle and last up to 40, and
     * above 40 the median of three medians taken at spacing len/8.
     */
    public static void sortIntsWithFloats(int[] a, float[] carry, int fromIndex, int len) {
        if (len < 7) {
            for (int i=fromIndex; i<len+fromIndex; i++) {
                for (int j=i; j>fromIndex && (a[j-1]>a[j]); j--) {
                    swapIntsAndFloats(a, carry, j, j-1);
                }
            }
            return;
        }
        int m = fromIndex + len / 2;
        if (len > 7) {
            int l = fromIndex;
            int n = fromIndex + len - 1;
            if (len > 40) {
                int s = len / 8;
                l = medianOfThreeInts(a, l, l + s, l + 2 * s);
                m = medianOfThreeInts(a, m - s, m, m + s);
                n = medianOfThreeInts(a, n - 2 * s, n - s, n);
            }
            m = medianOfThreeInts(a, l, m, n);
        }
        int v = a[m];

        // Three-way partition around v. As b and c pass values equal to v, those values are
        // swapped to the far left (a1 grows) or the far right (d shrinks). When b crosses c this
        // leaves [fromIndex, a1) equal to v, [a1, b) less, (c, d] greater, and (d, end] equal
        // again.
        int a1 = fromIndex, b = a1, c = fromIndex + len - 1, d = c;
        while (true) {
            while (b <= c && a[b] <= v) {
                if (a[b] == v) {
                    swapIntsAndFloats(a, carry, a1++, b);
                }
                b++;
            }
            while (c >= b && a[c] >= v) {
                if (a[c] == v) {
                    swapIntsAndFloats(a, carry, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swapIntsAndFloats(a, carry, b++, c--);
        }

        // Moves both equal blocks into the middle with few swaps. s is the smaller of the equal
        // block and its neighbouring block, and that many swaps suffice. Example: 2 equal on the
        // left and 5 smaller gives s=2, which swaps fromIndex..fromIndex+1 with b-2..b-1.
        int s, n = fromIndex + len;
        s = Math.min(a1 - fromIndex, b - a1);
        swapRangeWithFloats(a, carry, fromIndex, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRangeWithFloats(a, carry, b, n - s, s);

        // Only the strictly-less block (b-a1 elements) and the strictly-greater block (d-c
        // elements) recurse; the equal middle is already in its final place.
        if ((s = b - a1) > 1) {
            sortIntsWithFloats(a, carry, fromIndex, s);
        }
        if ((s = d - c) > 1) {
            sortIntsWithFloats(a, carry, n - s, s);
        }
    }
    
    /**
     * Pads the hex code with leading zeros to four digits, so 'A' gives "41" and then "0041" after
     * the backslash-u prefix. A char's hex never exceeds four digits, so the switch has no default
     * case.
     */
    public static final String toUnicodeEscape(char chr) {
        StringBuffer buff = new StringBuffer();
        buff.append("\\u");
        String hex = Integer.toHexString(chr);
        switch (hex.length()) {
            case 1:
                hex = "000" + hex;
                break;
            case 2:
                hex = "00" + hex;
                break;
            case 3:
                hex = "0" + hex;
                break;
        }
        buff.append(hex);
        return buff.toString();
    }
    
    /**
     * Compares the last bLength chars of each region, walking backward from aEnd-1 and bEnd-1. It
     * returns false when b is longer and true when b is empty. With ignoreCase, each char is
     * looked up in CaseFolding.lowerCase by its code.
     */
    public static final boolean regionEndsWith(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, boolean ignoreCase) {
        int aLength = aEnd - aStart;
        int bLength = bEnd - bStart;
        if (bLength > aLength) {
            return false;
        }
        for (int i=bLength, j=aEnd-1, k=bEnd-1; i>0; i--, j--, k--) {
            if ((ignoreCase ? CaseFolding.lowerCase[a[j]] : a[j]) != (ignoreCase ? CaseFolding.lowerCase[b[k]] : b[k])) {
                return false;
            }
        }
        return true;
    }
    
    // Backtracking match of '*' and '?' wildcards, walking both arrays from the end.
    public final static boolean matchWildcard(char[] pattern, char[] source, int srcLen) {
        final int sourceLength = srcLen;
        final int patternLength = pattern.length;
        boolean successful = true;
        // i and j index the current source and pattern chars, and matching runs right to left.
        // savePoints stacks {i, j} pairs to resume from when the current path fails. visited
        // records each (i, j) state packed into one long, with i in the high 32 bits.
        int i = sourceLength-1, j = patternLength-1;
        ArrayList savePoints = new ArrayList();
        HashMap visited = new HashMap();

        // Keeps looping while the pattern still has chars on a live path or a saved state remains
        // to try.
        while (successful && j > -1 || (i > -1 && savePoints.size() > 0) || (!successful && savePoints.size() > 0)) {
            
            // When the pattern or the source is used up, or the last step failed, matching resumes
            // from the newest save point. The one exception is a used-up source with a '*' still
            // pending, which the i < 0 branch below consumes. If no save point is left, the match
            // fails.
            if (((j < 0) || (!successful) || (i < 0)) && !((i < 0) && (successful) && (j > -1) && (pattern[j] == '*'))) {
                if (savePoints.size() > 0) {
                    int index = savePoints.size() - 1;
                    int[] sp = ((int[]) savePoints.get(index));
                    savePoints.remove(index);
                    i = sp[0];
                    j = sp[1];
                    successful = true;
                } else {
                    successful = false;
                    break;
                }
            }
            
            if (i > -1) {
                Long value = new Long((((long) i) << 32) | j);
                if (visited.get(value) == null) {
                    visited.put(value, value);
                }
            }
            
            // The source is exhausted, so only '*' can still match (as empty); any other pattern
            // char fails this path.
            if (i < 0) {
                if (pattern[j] != '*') {
                    successful = false;
                } else {
                    j--;
                }
                continue;
            }
            
            // A '*' at index 0 matches whatever prefix is left, so matching succeeds here. A "?*"
            // pair is rewritten to "*?" inside the caller's pattern array, and the '?' consumes
            // one source char. A run of '*' collapses to one.
            if (pattern[j] == '*') {
                if (j == 0) {
                    break;
                }
                char prev = pattern[j-1];
                if (prev == '?') {
                    pattern[j] = prev;
                    pattern[j-1] = '*';
                    j--;
                    i--;
                    continue;
                }
                if (prev == '*') {
                    j--;
                    continue;
                }
                // The literal before '*' equals source[i]. This path first lets '*' match nothing
                // and matches that literal against source[i]. It saves (i-1, j) so a later failure
                // can retry with '*' absorbing source[i] instead.
                if (prev == source[i]) {
                    pushUnvisited(i - 1, j, savePoints, visited);
                    i--;
                    j -= 2;
                    continue;
                }
                // Otherwise '*' absorbs source[i] and stays at j.
                i--;
                continue;
            }

            // '?' consumes exactly one source char.
            if (pattern[j] == '?') {
                j--;
                i--;
                continue;
            }

            if (pattern[j] == source[i]) {
                // The first pattern char is a literal, and source chars remain to its left, so
                // this path fails.
                if (j == 0 && pattern[0] != '*' && i > 0) {
                    successful = false;
                    continue;
                }
                // The first pattern char matched the first source char, so the whole match
                // succeeds.
                if (j == 0 && successful && (pattern[0] == '*' || i <= 0)) {
                    break;
                }
                i--;
                j--;
                continue;
            }

            successful = false;
        }

        // A path that ends with source chars unmatched fails unless the pattern starts with '*'.
        // Trace for pattern "a*c" and source "abbc": c matches c (i=2, j=1), and '*' absorbs both
        // b's (i=0). The prior 'a' equals source[0], so pushUnvisited gets i-1=-1 and saves
        // nothing, leaving i=j=-1 and ending the loop. Neither i > 0 nor i > j holds, so the
        // result is true.
        if ((successful) && (pattern[0] != '*') && ((i > 0) || (i > j))) {
            successful = false;
        }
        return successful;
    }
    
    /**
     * Checks that b's region equals the first bLength chars of a's region; an empty b always
     * matches.
     */
    public static final boolean regionStartsWith(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, boolean ignoreCase) {
        int aLength = aEnd - aStart;
        int bLength = bEnd - bStart;
        if (bLength > aLength) {
            return false;
        }
        for (int i=0, j=aStart, k=bStart; i<bLength; i++, j++, k++) {
            if ((ignoreCase ? CaseFolding.lowerCase[a[j]] : a[j]) != (ignoreCase ? CaseFolding.lowerCase[b[k]] : b[k])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Picks the median index by compareTo, using the same decision tree as medianOfThreeInts.
     */
    private static final int medianIndex(Object[] data, int a, int b, int c) {
        return (((Comparable) data[a]).compareTo(data[b]) < 0 ?
               (((Comparable) data[b]).compareTo(data[c]) < 0 ? b : (((Comparable) data[a]).compareTo(data[c]) < 0 ? c : a)) :
               (((Comparable) data[b]).compareTo(data[c]) > 0 ? b : (((Comparable) data[a]).compareTo(data[c]) > 0 ? c : a)));
    }
    
    /**
     * Runs the same algorithm as sortIntsWithFloats, keyed on keys. high and flag are permuted in
     * lockstep through swapParallelElements, so the three values at each index stay together.
     */
    public static void sortIntsWithPayloads(int[] keys, int[] high, boolean[] flag, int off, int len) {
        if (len < 7) {
            for (int i=off; i<len+off; i++) {
                for (int j=i; j>off && (keys[j-1]>keys[j]); j--) {
                    swapParallelElements(keys, high, flag, j, j-1);
                }
            }
            return;
        }
        int m = off + len / 2;
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {
                int s = len / 8;
                l = medianOfThreeInts(keys, l, l + s, l + 2 * s);
                m = medianOfThreeInts(keys, m - s, m, m + s);
                n = medianOfThreeInts(keys, n - 2 * s, n - s, n);
            }
            m = medianOfThreeInts(keys, l, m, n);
        }
        int v = keys[m];

        // Keeps the same layout as sortIntsWithFloats: equal keys are parked at both ends, smaller
        // keys fill [a, b) and larger keys fill (c, d].
        int a = off, b = a, c = off + len - 1, d = c;
        while (true) {
            while (b <= c && keys[b] <= v) {
                if (keys[b] == v) {
                    swapParallelElements(keys, high, flag, a++, b);
                }
                b++;
            }
            while (c >= b && keys[c] >= v) {
                if (keys[c] == v) {
                    swapParallelElements(keys, high, flag, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swapParallelElements(keys, high, flag, b++, c--);
        }

        // Swaps the equal blocks into the middle; then only the smaller and larger blocks recurse.
        int s, n = off + len;
        s = Math.min(a - off, b - a);
        swapRangeParallel(keys, high, flag, off, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRangeParallel(keys, high, flag, b, n - s, s);

        if ((s = b - a) > 1) {
            sortIntsWithPayloads(keys, high, flag, off, s);
        }
        if ((s = d - c) > 1) {
            sortIntsWithPayloads(keys, high, flag, n - s, s);
        }
    }

    /**
     * Matches against the whole source array.
     */
    public final static boolean matchesWildcard(char[] pattern, char[] source) {
        return matchWildcard(pattern, source, source.length);
    }

    /**
     * Swaps index a with index c in both arrays; the parameter named b is the int array.
     */
    private static void swapIntsAndFloats(int[] b, float[] carry, int a, int c) {
        int t = b[a];
        b[a] = b[c];
        b[c] = t;
        float f = carry[a];
        carry[a] = carry[c];
        carry[c] = f;
    }
    
    /**
     * Swaps count consecutive pairs starting at a and b. In sortObjectRange the two ranges never
     * overlap, because off+s <= a <= b-s.
     */
    private static final void swapObjectRange(Object[] objects, int a, int b, int count) {
        for (int i=0; i<count; i++, a++, b++) {
            swapObjects(objects, a, b);
        }
    }
    
    /**
     * Replaces &, <, >, the double quote and the single quote with entity references and copies
     * every other char. Each input char is handled once, so the '&' of an inserted entity is never
     * escaped again. Appends into the given buffer and returns it for chaining.
     */
    public static StringBuffer appendHtmlEscaped(String input, StringBuffer buff) {
        for (int i=0; i<input.length(); i++) {
            char chr = input.charAt(i);
            switch (chr) {
                case '&':
                    buff.append("&amp;");
                    break;
                case '>':
                    buff.append("&gt;");
                    break;
                case '<':
                    buff.append("&lt;");
                    break;
                case '"':
                    buff.append("&quot;");
                    break;
                case '\'':
                    buff.append("&#39;");
                    break;
                default:
                    buff.append(chr);
            }
        }
        return buff;
    }
    
    /**
     * Formats array[from, to) as "[1, 2, 3]"; from >= to gives "[]".
     */
    public static final String intArrayToString(int[] array, int from, int to) {
        StringBuffer ret = new StringBuffer();
        ret.append('[');
        for (int i=from; i<to; i++) {
            if (i > from) {
                ret.append(", ");
            }
            ret.append(array[i]);
        }
        ret.append(']');
        return ret.toString();
    }
    
    /**
     * Returns whichever of b, c or d indexes the median value in a. Example: a[b]=5, a[c]=1 and
     * a[d]=3: 5<1 fails, 1>3 fails and 5>3 holds, so it returns d.
     */
    public static int medianOfThreeInts(int[] a, int b, int c, int d) {
        return (a[b] < a[c] ?
               (a[c] < a[d] ? c : (a[b] < a[d] ? d : b)) :
               (a[c] > a[d] ? c : (a[b] > a[d] ? d : b)));
    }
    
    /**
     * Runs the same three-way quicksort as sortIntsWithFloats on Object elements, using compareTo;
     * elements must be non-null.
     */
    @SuppressWarnings("unchecked")
    public static final void sortObjectRange(Object[] data, int off, int len) {
        
        if (len < 7) {
            for (int i=off; i<len+off; i++) {
                for (int j=i; j>off && (((Comparable) data[j-1]).compareTo(data[j])>0); j--) {
                    swapObjects(data, j, j-1);
                }
            }
            return;
        }
        int m = off + len / 2;
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            if (len > 40) {
                int s = len / 8;
                l = medianIndex(data, l, l + s, l + 2 * s);
                m = medianIndex(data, m - s, m, m + s);
                n = medianIndex(data, n - 2 * s, n - s, n);
            }
            m = medianIndex(data, l, m, n);
        }
        Object v = data[m];

        // compareTo decides which side an element goes to, while equals() decides which elements
        // are parked with the pivot at the ends.
        int a = off, b = a, c = off + len - 1, d = c;
        while (true) {
            while (b <= c && ((Comparable) data[b]).compareTo(v) <= 0) {
                if (data[b].equals(v)) {
                    swapObjects(data, a++, b);
                }
                b++;
            }
            while (c >= b && (((Comparable) data[c]).compareTo(v) >= 0)) {
                if (data[c].equals(v)) {
                    swapObjects(data, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swapObjects(data, b++, c--);
        }

        int s, n = off + len;
        s = Math.min(a - off, b - a);
        swapObjectRange(data, off, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapObjectRange(data, b, n - s, s);

        if ((s = b - a) > 1) {
            sortObjectRange(data, off, s);
        }
        if ((s = d - c) > 1) {
            sortObjectRange(data, n - s, s);
        }
    }
    
    /**
     * Escapes, as backslash-u plus four hex digits, only the chars for which
     * WordBreakTokenizer.isCjk returns true; every other char is copied unchanged. The zero
     * padding is appended before the hex, so each escape has four digits.
     */
    public static String escapeNonAscii(String original) {
        StringBuffer buff = new StringBuffer();
        for (int i=0; i<original.length(); i++) {
            char chr = original.charAt(i);
            if (WordBreakTokenizer.isCjk(chr)) {
                buff.append("\\u");
                String hex = Integer.toHexString(chr);
                switch (hex.length()) {
                    case 1:
                        buff.append("000");
                        break;
                    case 2:
                        buff.append("00");
                        break;
                    case 3:
                        buff.append("0");
                        break;
                }
                buff.append(hex);
            } else {
                buff.append(chr);
            }
        }
        return buff.toString();
    }
    
    /**
     * Maps every char in place through CaseFolding.canonical and returns the same array.
     */
    public static final char[] toUpperCaseChars(char[] chars) {
        return canonicalizeRegion(chars, 0, chars.length);
    }
    
    /**
     * When caseSensitive is false, both arrays are cloned before lowercasing, so the caller's
     * arrays keep their case. srcLen limits how much of source is matched, counting from index 0.
     */
    public final static boolean matchWildcardOptionalCase(char[] mask, char[] source, boolean caseSensitive, int srcLen) {
        if (caseSensitive) {
            return matchWildcard(mask, source, srcLen);
        } else {
            mask = mask.clone();
            char[] src = source.clone();
            toLowerCaseChars(mask);
            toLowerCaseChars(src);
            return matchWildcard(mask, src, srcLen);
        }
    }
    
    /**
     * Searches array[first..last] inclusive, which must be ascending. It returns the index of key,
     * or -(insertion point + 1). Example: [2,4,6] with key 5: middle 1 holds 4<5, so first becomes
     * 2; middle 2 holds 6>5, so last becomes 1; the loop ends and it returns -3.
     */
    public static int binarySearchInts(int[] array, int first, int last, int key) {
        while (first <= last) {
            int middle = (first+last)/2;
            int value = array[middle];
            if (value < key) {
                first = middle + 1;
            } else if (value > key) {
                last = middle - 1;
            } else {
                return middle;
            }
        }
        return -(first + 1);
    }
    
    /**
     * Saves (i, j) only when both are non-negative and the state is not yet in visited, so each
     * state is pushed at most once. The i=-1 that the '*' branch can pass is dropped here.
     */
    private static void pushUnvisited(int i, int j, ArrayList savePoints, HashMap visited) {
        Long value = new Long((((long) i) << 32) | j);
        if (i > -1 && j > -1 && visited.get(value) == null) {
            visited.put(value, value);
            savePoints.add(new int[] { i, j } );
        }
    }
    
    /**
     * Merges two ascending arrays into one ascending array and writes a value found in both only
     * once. Negative entries are skipped while both inputs have elements; once one input runs out,
     * the other's remainder is copied as is. The result is sized a.length + b.length and the count
     * is not returned, so unused tail slots stay 0. Example: [1,3] and [2,3,7] give [1,2,3,7,0].
     */
    public static int[] unionSorted(int[] a, int[] b) {
        int j=0, k=0, t=0, ret[] = new int[a.length + b.length];
        while (j<a.length && k<b.length) {
            if (a[j] < 0) {
                j++;
                continue;
            }
            if (b[k] < 0) {
                k++;
                continue;
            }
            if (a[j] < b[k]) {
                ret[t++] = a[j++];
                continue;
            }
            if (a[j] > b[k]) {
                ret[t++] = b[k++];
                continue;
            }
            ret[t++] = a[j];
            j++;
            k++;
        }
        if (j < a.length) {
            System.arraycopy(a, j, ret, t, a.length - j);
        }
        if (k < b.length) {
            System.arraycopy(b, k, ret, t, b.length - k);
        }
        return ret;
    }
    
    /**
     * Returns the offset of b's region inside a's region, counted from aStart, or -1. At each
     * position whose char (lowercased if ignoreCase) equals b's first char, regionMatches confirms
     * the rest; it also rejects starts too close to aEnd for b to fit. Example: a="xxabc" and
     * b="bc" give 3.
     */
    public static final int indexOfRegion(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, boolean ignoreCase) {
        int aLength = aEnd - aStart;
        int bLength = bEnd - bStart;
        if (bLength > aLength) {
            return -1;
        }
        final char first = ignoreCase ? CaseFolding.lowerCase[b[bStart]] : b[bStart];
        int max = aEnd;
        for (int i=aStart; i<max; i++) {
            char chr = ignoreCase ? CaseFolding.lowerCase[a[i]] : a[i];
            if (chr == first && regionMatches(a, i, aEnd, b, bStart, bEnd, bLength, ignoreCase)) {
                return i - aStart;
            }
        }
        return -1;
    }
    
    /**
     * newLength must be at least oldArray.length; the extra slots are 0.
     */
    public static final float[] copyFloatArray(float[] oldArray, int newLength) {
        float[] newArray = new float[newLength];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }
    
    /**
     * Compares the first length chars of both regions; it returns false when either region is
     * shorter than length.
     */
    public static final boolean regionMatches(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, int length, boolean ignoreCase) {
        if (length > aEnd - aStart || length > bEnd - bStart) {
            return false;
        }
        for (int i=0, j=aStart, k=bStart; i<length; i++, j++, k++) {
            if ((ignoreCase ? CaseFolding.lowerCase[a[j]] : a[j]) != (ignoreCase ? CaseFolding.lowerCase[b[k]] : b[k])) {
                return false;
            }
        }
        return true;
    }
    
    private static final void swapObjects(Object[] objects, int i, int j) {
        Object o = objects[i];
        objects[i] = objects[j];
        objects[j] = o;
    }
    
    /**
     * newLength must be at least oldArray.length; the extra slots are 0.
     */
    public static final int[] copyIntArray(int[] oldArray, int newLength) {
        int[] newArray = new int[newLength];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }
    
    /**
     * Uses the same bracketed, comma-separated format as intArrayToString, for floats.
     */
    public static final String floatArrayToString(float[] array, int from, int to) {
        StringBuffer ret = new StringBuffer();
        ret.append('[');
        for (int i=from; i<to; i++) {
            if (i > from) {
                ret.append(", ");
            }
            ret.append(array[i]);
        }
        ret.append(']');
        return ret.toString();
    }
    
    /**
     * Applies swapParallelElements to count consecutive index pairs.
     */
    private static void swapRangeParallel(int[] a, int[] b, boolean[] c, int i, int j, int count) {
        for (int n=0; n<count; n++, i++, j++) {
            swapParallelElements(a, b, c, i, j);
        }
    }
    
    /**
     * True only when both regions have the same length and every char matches, through
     * CaseFolding.lowerCase if ignoreCase is set.
     */
    public static final boolean regionEquals(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, boolean ignoreCase) {
        int aLength = aEnd - aStart;
        int bLength = bEnd - bStart;
        if (bLength != aLength) {
            return false;
        }
        for (int i=0, j=aStart, k=bStart; i<bLength; i++, j++, k++) {
            if ((ignoreCase ? CaseFolding.lowerCase[a[j]] : a[j]) != (ignoreCase ? CaseFolding.lowerCase[b[k]] : b[k])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Replaces each char in [start, end) with its entry in CaseFolding.canonical, in place, and
     * returns the array for chaining.
     */
    public static final char[] canonicalizeRegion(char[] a, int start, int end) {
        for (int i=start; i<end; i++) {
            a[i] = CaseFolding.canonical[a[i]];
        }
        return a;
    }
    
    /**
     * Returns the first char difference after folding with CaseFolding.lowerCase. At chars that
     * are equal only after folding, ret records a tie-breaker, set once from the first such
     * position: -1 if a's char is already in folded form, 1 if b's is, and otherwise the raw
     * difference.
     */
    public static final int compareRegionFolded(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd, boolean countCaseDifferences) {
        int ret = 0;
        int aLength = aEnd - aStart;
        int bLength = bEnd - bStart;
        int lim = Math.min(aLength, bLength);
        int i = 0;
        for (int j=aStart, k=bStart; i<lim; i++, j++, k++) {
            char chrA = a[j];
            char chrB = b[k];
            if (chrA != chrB) {
                chrA = CaseFolding.lowerCase[chrA];
                chrB = CaseFolding.lowerCase[chrB];
                if (chrA != chrB) {
                    return chrA - chrB;
                } 
                if (ret == 0) {
                    if (a[j] == chrA) {
                        ret = -1;
                    } else if (b[k] == chrB) {
                        ret = 1;
                    } else {
                        ret = a[j] - b[k];
                    }
                }
            }
        }
        // The loop leaves early only by returning, so i equals lim here. When countCaseDifferences
        // is false, or a is the longer region, unequal lengths return aLength - bLength; when
        // countCaseDifferences is true and a is shorter, ret is returned instead.
        if (aLength != bLength) {
            if (!countCaseDifferences || i != lim || lim != aLength) {
                return aLength - bLength;
            }
        }
        return ret;
    }
    
    /**
     * Makes a shallow copy into a new ArrayList, in the list's own order.
     */
    public static final List copyList(List list) {
        Object[] data = list.toArray();
        List ret = new ArrayList();
        for (int i=0; i<data.length; i++) {
            ret.add(data[i]);
        }
        return ret;
    }
    
    /**
     * Compares chars folded through CaseFolding.lowerCase, then lengths. There is no case
     * tie-breaker, so regions that differ only in case compare as 0.
     */
    public static final int compareRegionIgnoreCaseStrict(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd) {
        int lim = Math.min(aEnd - aStart, bEnd - bStart);
        for (int i=0, j=aStart, k=bStart; i<lim; i++, j++, k++) {
            char aChr = CaseFolding.lowerCase[a[j]];
            char bChr = CaseFolding.lowerCase[b[k]];
            if (aChr != bChr) {
                return aChr - bChr;
            }
        }
        return aEnd-aStart - (bEnd-bStart);
    }
    
    /**
     * newLength must be at least oldArray.length; the extra slots are 0.
     */
    public static final char[] copyCharArray(char[] oldArray, int newLength) {
        char[] newArray = new char[newLength];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }
    
    /**
     * Swaps positions i and j in all three arrays, so a key and its payloads move together.
     */
    private static void swapParallelElements(int[] a, int[] b, boolean[] c, int i, int j) {
        int t = a[i];
        a[i] = a[j];
        a[j] = t;
        t = b[i];
        b[i] = b[j];
        b[j] = t;
        boolean boo = c[i];
        c[i] = c[j];
        c[j] = boo;
    }
    
    /**
     * Replaces the chars in [start, end) in place with their CaseFolding.lowerCase entries.
     */
    public static final char[] toLowerCaseRegion(char[] a, int start, int end) {
        for (int i=start; i<end; i++) {
            a[i] = CaseFolding.lowerCase[a[i]];
        }
        return a;
    }
    
    /**
     * Swaps count consecutive pairs in both arrays, keeping each int paired with its float.
     */
    private static void swapRangeWithFloats(int[] b, float[] carry, int a, int c, int count) {
        for (int i=0; i<count; i++, a++, c++) {
            int t = b[a];
            b[a] = b[c];
            b[c] = t;
            float f = carry[a];
            carry[a] = carry[c];
            carry[c] = f;
        }
    }
    
    /**
     * Works like resizeArray but copies only min(newLength, old length) elements, so it can also
     * shrink. It handles char[] but not boolean[] or three-dimensional arrays; unsupported types
     * return null.
     */
    public static final Object resizeArrayCopy(Object oldArray, int newLength) {
        if (oldArray instanceof int[]) {
            int[] newArray = new int[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((int[]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof char[]) {
            char[] newArray = new char[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((char[]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof float[]) {
            float[] newArray = new float[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((float[]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof String[]) {
            String[] newArray = new String[newLength];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((String[]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof int[][]) {
            int[][] newArray = new int[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((int[][]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof float[][]) {
            float[][] newArray = new float[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((float[][]) oldArray).length));
            return newArray;
        } else if (oldArray instanceof String[][]) {
            String[][] newArray = new String[newLength][];
            System.arraycopy(oldArray, 0, newArray, 0, Math.min(newLength, ((String[][]) oldArray).length));
            return newArray;
        } else {
            return null;
        }
    }
    
    /**
     * Escapes every char, ASCII included, as backslash-u plus four hex digits. Example: "A1"
     * yields the codes 0041 and 0031.
     */
    public static final String escapeAllUnicode(String original) {
        StringBuffer buff = new StringBuffer();
        for (int i=0; i<original.length(); i++) {
            char chr = original.charAt(i);
            String hex = Integer.toHexString(chr);
            switch (hex.length()) {
                case 1:
                    hex = "000" + hex;
                    break;
                case 2:
                    hex = "00" + hex;
                    break;
                case 3:
                    hex = "0" + hex;
                    break;
            }
            buff.append("\\u");
            buff.append(hex);
        }
        return buff.toString();
    }
    
    /**
     * Lowercases the whole array in place through toLowerCaseRegion.
     */
    public static final char[] toLowerCaseChars(char[] chars) {
        return toLowerCaseRegion(chars, 0, chars.length);
    }
    
    /**
     * Compares by raw char code first and then by length, returning the first char difference or
     * the length difference, so a shorter region that is a prefix of the other sorts first.
     */
    public static final int compareRegionCaseSensitive(char[] a, int aStart, int aEnd, char[] b, int bStart, int bEnd) {
        int lim = Math.min(aEnd - aStart, bEnd - bStart);
        for (int i=0, j=aStart, k=bStart; i<lim; i++, j++, k++) {
            char aChr = a[j];
            char bChr = b[k];
            if (aChr != bChr) {
                return aChr - bChr;
            }
        }
        return aEnd-aStart - (bEnd-bStart);
    }
}
