/*
 * Holds a cursor over the bigrams of one BigramIndex page and exposes the current character pair,
 * its frequency and its decoded bit stream. compareTo orders entries by first character, then
 * second character, then docId, so entries from several pages can be merged in bigram order with
 * the document as tie breaker.
 */
package unnamed;

/**
 * class for holding elements of the search space, sorted on character 1 and 2 with document number as secondary key element
 */
class BigramCursor implements Comparable
{
    BitStream bits;
    int docId, freq, startPos, cursorIndex;
    char charA, charB;
    int[] offsets;
    BigramIndex source;

    public String toString()
    {
        return (CharPairs.format(charA, charB) + " " + docId + " " + freq);
    }

    /**
     * creates an entry positioned at the first bigram of the source
     * 
     * @param source the page
     * @param docId the document id (tie breaker)
     * @param offsets the offsets to draw characters from
     * @param startPos the starting position with regard to the offsets
     */
    public BigramCursor(BigramIndex source, int docId, int[] offsets, int startPos)
    {
        this.source = source;
        this.docId = docId;
        this.offsets = offsets;
        this.startPos = startPos;
        cursorIndex = 0;
        // bigramChars stores two characters per bigram, so bigram i sits at 2*i and 2*i+1. Reading
        // index 0 here requires the page to hold at least one bigram.
        charA = this.source.bigramChars[0];
        charB = this.source.bigramChars[1];
        freq = this.source.bigramCounts[0];
        bits = BitStream.decode(this.source.bitStreams[0]);
    }

    /**
     * advances to the next item, if any returns true if one is found
     */
    public boolean advance()
    {
        // Returns false once cursorIndex reaches bigramCount and leaves the previous bigram's
        // fields in place. For example, with 3 bigrams the cursor visits 0, 1 and 2.
        if (++cursorIndex >= source.bigramCount)
            return false;
        charA = source.bigramChars[cursorIndex * 2];
        charB = source.bigramChars[cursorIndex * 2 + 1];
        freq = source.bigramCounts[cursorIndex];
        bits = BitStream.decode(source.bitStreams[cursorIndex]);

        return true;
    }

    public int compareTo(Object o)
    {
        BigramCursor other = (BigramCursor) o;
        // Chars widen to int, so their difference cannot overflow; for example, 'a' against 'b'
        // gives -1 and puts this entry first.
        int cmp = charA - other.charA;
        if (cmp == 0)
        {
            cmp = charB - other.charB;
            if (cmp == 0)
                cmp = docId - other.docId;
        }
        return cmp;
    }
}
