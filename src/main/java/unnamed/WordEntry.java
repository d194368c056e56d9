package unnamed;

import java.io.DataInput;
import java.io.IOException;

public class WordEntry
    extends AbstractPostings
{
    /** A buffer for the categories and positions that the current term is in. */
    protected RangeBuilder[] slots;
    /** The number of slots in use. */
    protected int usedSlots;

    /** The size of a block in this word entry */
    protected int blockSize = 16;
    protected int[] deltas = new int[1];
    protected int pendingCount;
    protected int maxDelta;
    protected BitStream blockBuffer = new BitStream(64);
    protected int lastValue;
    protected int currentDocId, prevDocId, entriesInDoc;

    public void flushPending()
    {
        if(pendingCount > 0)
        {
            final int numBits = BitStream.bitsFor(maxDelta)+1;
            blockBuffer.writeVarint(numBits);
            for (int index = 0; index < pendingCount; index++)
            {
                blockBuffer.writeBits(deltas[index], numBits);
            }
        }

        pendingCount = 0;
    }

    public WordEntry()
    {
        positionBuffer = new BitStream(64);
    }

    // used for document searches.
    public Cursor searchWithFilter( final ScoreModel scoreModel,
                                    int[] docIds,
                                    float[] weights )
    {
        return new PositionIterator(this,
                                    scoreModel,
                                    buffer, docIds, weights);
    }

    /**
     * Read the contents of this WordEntry from the given DataInput.
     *
     * @param context the read context.
     * @param in the input to read from.
     * @throws java.io.IOException
     */
    public void readFrom(ReadContext context, DataInput in)
    throws IOException
    {
        super.readFrom(context, in);

        deltas = null;
        blockBuffer = null;

        lastValue = 0;
    }

    public void addEntry(int category, int start, int end)
    {
        if( slots == null )
            slots = new RangeBuilder[category+1];

        // Grow the slots array if necessary
        if( slots.length <= category )
        {
            RangeBuilder[] tmp = new RangeBuilder[category*2];
            System.arraycopy( slots, 0, tmp, 0, slots.length );
            slots = tmp;
        }

        RangeBuilder slot = slots[category];
        if( slot == null )
        {
            slot = new RangeBuilder(category);
            slots[category] = slot;
        }

        if( slot.rangeCount == 0)
            usedSlots++;
        slot.addRange(start, end);
    }

    /**
     * Write this index entry out. Returns the size written
     * as part of the entry.
     * @return the size written for this entry.
     */
    public int writeIndex()
    {
        int bytesWritten = 0;

        // Block length
        int blockLength;

        // Category table: the used slot count, each used category with its
        // range count, then the ranges of each used category.
        positionBuffer.writeCount(usedSlots+1);
        
        if(slots != null)
        {
            for(int category=0; category<slots.length; category++)
            {
                if (slots[category] == null) continue;

                if(slots[category].rangeCount > 0)
                {
                    positionBuffer.writeVarint(category);
                    positionBuffer.writeCount(slots[category].rangeCount);
                }
            }

            for(int category=0; category<slots.length;category++)
            {
                if (slots[category] == null ) continue;

                if(slots[category].rangeCount > 0)
                {
                    positionBuffer.appendStream(slots[category].buffer);
                    slots[category].reset();
                }
            }
        }
        // Write the document id delta and the number of entries in the document
        bytesWritten += buffer.writeGamma(currentDocId-prevDocId);
        bytesWritten += buffer.writeVarint(entriesInDoc);

        // Write out any final deltas.
        this.flushPending();

        // Merge the position data length, the position data and the
        // block data, then append them to the index prefixed by their length.
        BitStream mergedStream = new BitStream(256);
        blockLength = positionBuffer.bitLength();
        mergedStream.writeGamma(blockLength);
        mergedStream.appendStream(positionBuffer);
        mergedStream.appendStream(blockBuffer);

        blockLength = mergedStream.bitLength();

        bytesWritten += buffer.writeGamma(blockLength);
        buffer.appendStream(mergedStream);

        bytesWritten += blockLength;
        
        return bytesWritten;
    }

    /**
     * Merge an entry from the given index into this WordEntry. For
     * each document in the given Index (offset by documentNumberOffset
     * number of documents), merge that document's WordEntry.
     * @param srcIndex IndexFile to copy postings data from.
     * @param documentNumberOffset number of documents that has been
     * incorporated into this Index already.
     * @param fileNumberMapping maps source document ids to new ones, or null;
     * documents mapped to a negative id are skipped.
     */
    public void mergeFrom(Postings srcIndex,
                          int documentNumberOffset,
                          int[] fileNumberMapping )
    {
        final Cursor scanner = srcIndex.search( null, null );

        BitStream mergedStream = new BitStream(256);
        
        if( blockBuffer == null )
        {
            positionBuffer = new BitStream();
            blockBuffer = new BitStream();
        }
        
        while(scanner.next())
        {
            int localFileNumber = scanner.getDocId();
            if(fileNumberMapping != null)
            {
                localFileNumber = fileNumberMapping[localFileNumber];
                // Skip documents that have been deleted.
                if( localFileNumber < 0 )
                {
                    continue;
                }
            }
            
            // Convert from 1-offset to 0-offset
            localFileNumber += documentNumberOffset-1;
            
            docCount += 1;
            
            // Record a skip entry every 10th document.
            if((docCount % 10) == 0)
            {
                addSkip(localFileNumber, buffer.bitLength());
            }
            
            int elementsWritten, onesSeen, hitsSeen;
            scanner.getFrequency();
            int[] categories;
            int[][] rangeLists;
            try
            {
                categories = scanner.getCategoryCounts();
                rangeLists = null;
                
                try
                {
                    rangeLists = scanner.getCategoryLists();
                }
                catch (UnsupportedOperationException e)
                {
                    // range lists are optional.
                }
                
                elementsWritten = scanner.getCategoryCount();
                
                positionBuffer.writeCount( elementsWritten+1 );
                
                for( int oc = 1; oc < categories.length; oc++ )
                {
                    if( categories[oc] > 0 )
                    {
                        positionBuffer.writeVarint( oc );
                        positionBuffer.writeCount( categories[oc] );
                    }
                }

                if( rangeLists != null )
                {
                    for( int oc = 1; oc < rangeLists.length; oc++ )
                    {
                        int[] ranges = rangeLists[oc];
                        onesSeen = ranges[0];
                        if( categories[oc] > 0 )
                        {
                            int idx = onesSeen * 2;
                            for( int lcv = 1; lcv <= idx; lcv += 2 )
                            {
                                int begin = ranges[lcv];
                                int end = ranges[lcv + 1];
                                positionBuffer.writeGamma( begin + 1 );
                                positionBuffer.writeGamma( end - begin + 1 );
                            }

                            // fill in the missing ones
                            for( int lcv = onesSeen; lcv < categories[oc]; lcv++ )
                            {
                                positionBuffer.writeGamma( 1 );
                                positionBuffer.writeGamma( 1 );
                            }
                        }
                    }
                }
                else
                {
                    for( int oc = 1; oc < categories.length; oc++ )
                    {
                        // for all non-zero entries, write out one for all hits.
                        hitsSeen = categories[oc];
                        if( hitsSeen > 0 )
                        {
                            for( int lcv = 0; lcv < hitsSeen; lcv++ )
                            {
                                positionBuffer.writeGamma( 1 );
                                positionBuffer.writeGamma( 1 );
                            }
                        }
                    }
                }
            }
            catch (UnsupportedOperationException e)
            {
                elementsWritten = 1;
                positionBuffer.writeCount( elementsWritten );  // only one category
            }

            // Now scan the list of word positions
            
            int[] positions;
            int blockCount;
            try
            {
                positions = scanner.getPositions();
                
                hitsSeen = positions[0];
                
                // number of blocks
                blockCount = hitsSeen / blockSize;
                if( (hitsSeen % blockSize) > 0 )
                    blockCount += 1;
                
                for( int blockNum=0, lcv=1; blockNum < blockCount; blockNum++ )
                {
                    int maxIdx = lcv + blockSize;
                    
                    if( maxIdx > hitsSeen )
                        maxIdx = hitsSeen+1;
                    
                    // the first position of the block is written as is,
                    // the others as deltas to their predecessor.
                    int lp = positions[lcv];
                    blockBuffer.writeGamma(lp + 1);
                    int max = 0;
                    int pos;
                    int count = 0;
                    for (int lcv2=lcv+1; lcv2<maxIdx; lcv2++) {
                        pos = positions[lcv2];
                        if (pos - lp > max) max = pos - lp;
                        positions[lcv2] = pos - lp;
                        lp = pos;
                        count++;
                    }

                    if (count > 0) {
                      int needed = BitStream.bitsFor(max) + 1;
                      blockBuffer.writeVarint(needed);
                      for (int idx=lcv+1; idx<maxIdx; idx++) {
                        blockBuffer.writeBits(positions[idx], needed);
                      }
                    }
                    lcv = maxIdx;
                }
            }
            catch (UnsupportedOperationException e)
            {
                // no position list: write one flag per hit.
                int frequencyCount = scanner.getFrequency();
                for( int lcv = 0; lcv < frequencyCount; lcv++ )
                {
                    blockBuffer.writeFlag(1);
                }
            }
            
            buffer.writeGamma(localFileNumber-lastDocId);
            buffer.writeVarint((int) scanner.getFrequency());
            
            mergedStream.writeGamma(positionBuffer.bitLength());
            mergedStream.appendStream( positionBuffer );
            mergedStream.appendStream( blockBuffer );
            buffer.writeGamma( mergedStream.bitLength() );
            buffer.appendStream(mergedStream);
            positionBuffer.reset();
            blockBuffer.reset(); 
            mergedStream.reset();
            
            lastDocId = localFileNumber;
        }
    }

    public void compact()
    {
        // Okay, first, write out this entry
        if(currentDocId != 0)
        {
            writeIndex();
            docCount += 1;
            lastDocId = currentDocId;
        }

        super.compact();
    }

    /**
     * Compact the current entry and write it out.
     *
     * @param docId the file number in which this (these) hit occur.
     * @param countToMyWord unused in this class.
     * @param fileLength unused in this class.
     * @param position the word number where this (these) hit occur.
     * @param currentWord unused in this class.
     * @param numInDoc unused in this class.
     */
    public int addHit( final int docId, 
                             final int countToMyWord,
                             final int fileLength,
                             final int position,
                             final int currentWord,
                             final int numInDoc )
    {
        // Okay, check for a DocumentId increment
        int bytesWritten = 0;
        // We're on a new document
        if( currentDocId != docId && currentDocId != 0 )
        {
            bytesWritten = writeIndex();
            
            docCount += 1;

            // Record a skip entry every 10th document.
            if((docCount % 10) == 0)
            {
                addSkip( docId, buffer.bitLength() );
            }
            
            prevDocId = currentDocId;
            entriesInDoc = 0;

            lastValue = 0;
            
            // also, with a new DocId the index data start right back over
            // at the beginning again, so reset that
            
            usedSlots = 0;

            blockBuffer.reset(); 
            positionBuffer.reset();
        }
        if(entriesInDoc % blockSize == 0)
        {
            flushPending();
            blockBuffer.writeGamma(position +1);
            maxDelta = Integer.MIN_VALUE;
        }
        else
        {
            int diff = position - lastValue;
            if(diff > maxDelta) maxDelta = diff;
            if(pendingCount >= deltas.length)
            {
                final int[] tempArray = new int[deltas.length*2];
                System.arraycopy(deltas, 0, tempArray, 0, deltas.length);
                deltas = tempArray;
            }
            deltas[pendingCount++] = diff;
        }

        entriesInDoc += 1;
        currentDocId = docId;
        lastDocId = docId;

        lastValue = position;
        
        return bytesWritten;
    }

    /**
     * Returns a String representation of this WordEntry.
     *
     * @return a String representation of this WordEntry.
     */
    public String toString()
    {
        return "WordEntry: "+docCount+" "+lastDocId;
    }

    /**
     * Query this IndexEntry.
     *
     * @param scoreModel ScoreModel model to compute score for each matching document.
     * @param weights weights used by the query.
     * @return a Cursor for the given IndexEntry using the given query.
     */
    public Cursor search( ScoreModel scoreModel,
                          float[] weights )
    {
        return new PostingIterator(this,
                                   scoreModel,
                                   buffer, weights);
    }
}
