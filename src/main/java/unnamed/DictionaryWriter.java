package unnamed;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class DictionaryWriter
    extends BaseWriter
{
    /** Log signature. */
    protected static String signature = "PMD";

    public DictionaryWriter(final int version)
    {
    this.version = version;
    }

    /**
     * Write the given BaseHit array out to a dictionary file.
     * @param dictionaryFile file to be written.
     * @param hits hits to write.  The hits must be sorted before calling
     * this method.
     * @param maxCategories maximum number of categories that any hit should
     * contain.  This method will not test to assure that each hit has at most
     * maxCategories member.
     * @param termCount unused.
     * @exception IOException when I/O errors occur.
     */
    public void writeDictionary( File dictionaryFile,
                                 BaseHit[] hits,
                                 int maxCategories, long termCount )
    throws IOException
    {
        // Blocks are at most 256 entries long.
        final int blockSize = 256;
        final BitStream hitCategory = new BitStream();
        final BitStream hitFrequency = new BitStream();

        // number of bits necessary to store the number of categories and
        // the largest document count
        int maxCount = maxCategories;
        for( int lcv = 0; lcv < hits.length; lcv++ )
            maxCount = Math.max( maxCount, hits[lcv].docCount );
        final int catCountBits = BitStream.bitsFor(maxCount) +1;
        int hitCount = 0;
        // the front-coded terms in the current block.
        StringBuffer encodedTerms = new StringBuffer();
        ArrayList textOffsets = new ArrayList();
        ArrayList frequencyOffsets = new ArrayList();
        // the first term of every block.
        StringBuffer textBlocks = new StringBuffer();
        ArrayList streamOffsets = new ArrayList();
        ArrayList textBlockOffsets = new ArrayList();

        Encoder encoder = new Encoder();
        
        // The previous term.
        char[] prevTerm = null;
        char[] term = null;
        
        // open the dictionary file for read/write access.
        RandomAccessFile output;
        try
        { output = new RandomAccessFile (dictionaryFile, "rw"); }
        catch( IOException e )
        {
            Logger.error(signature, 1, "Unable to open dictionary file: " + dictionaryFile);
            throw e;
        }
        // Write out the header
        output.writeUTF(DictionaryFile.header);
        
        // Write out the block size
        output.writeInt(blockSize);
        
        // Write out the number of terms
        output.writeInt(hits.length);
        
        output.writeInt(catCountBits);
        
        final long dataPtrLoc = output.getFilePointer();
        
        // Dummy-write the long
        output.writeLong(0);
        
        // The largest offset of any item in the current block
        long maxOffset = 0;
        
        for( int lcv = 0; lcv < hits.length; lcv++ )
        {
            BaseHit hit = hits[lcv];
            
            term = hit.term.toCharArray();
            // If this is the first Entry in a block, start a new block.
            if ((lcv % blockSize) == 0)
            {
                // remember where the block starts and its first term.
                streamOffsets.add( new Long(output.getFilePointer()) );
                textBlockOffsets.add(new Integer(textBlocks.length()));
                textBlocks.append(term);
                maxOffset = 0;
            }

            // Add the term to the encoder.
            if( hit.docCount == 0
                || hit.entryId != 0 )
            {
                encoder.add(term, 0, term.length, hit.id);
            }
               
        // find out how much of the term is common with the previous one.
        // Every 4th entry stores the whole term; for the others the
        // prefix length is limited to 32767 chars.
            
        // A stored value of 0 marks a duplicate of the previous term;
        // otherwise it is the common prefix length plus one.
            int prefixLength = 1;
            if( (lcv % 4) != 0 )
            {
                prefixLength = TextUtils.commonPrefixLength( prevTerm, 0, prevTerm.length, term, 0, term.length );
                if( prefixLength > Short.MAX_VALUE )
                {
                    prefixLength = Short.MAX_VALUE;
                }
                // no common prefix but the terms match: a duplicate.
                if( 0 == prefixLength
                    && DictionaryFile.matchesAt( term, 0, term.length, prevTerm, 0, prevTerm.length ) )
                {
                    prefixLength = 0;
                }
                // otherwise store the prefix length plus one.
                else
                {
                    prefixLength++;
                }
            }
            textOffsets.add(new Integer(encodedTerms.length()));
            encodedTerms.append( (char) prefixLength );
            // A duplicate stores nothing more; otherwise append the part
            // of the term after the common prefix.
            if( prefixLength > 0 )
            {
                encodedTerms.append( term, prefixLength-1, term.length-prefixLength+1);
            }
            // encode and store the category count and offset for this term.
            hitCategory.writeBits(hit.ordinal, catCountBits);
            
            frequencyOffsets.add(new Long(hit.entryId));
            maxOffset = Math.max(hit.entryId, maxOffset);
            
            hitFrequency.writeBits(hit.docCount, catCountBits);
            
            // If we've got a full block, write it out.
            if( ++hitCount == blockSize )
            {
                writeBlock(output,
                           hitCount,
                           encodedTerms,
                           textOffsets,
                           hitCategory,
                           frequencyOffsets,
                           maxOffset,
                           hitFrequency );
                
                hitCount = 0;
            }
            prevTerm = term;
        }
        
        if( hitCount > 0 )
        {
            writeBlock(output,
                       hitCount,
                       encodedTerms,
                       textOffsets,
                       hitCategory,
                       frequencyOffsets,
                       maxOffset,
                       hitFrequency );
        }
        
        long dataPtrLong = output.getFilePointer();
        char[] dataPtrBuffer = new char[textBlocks.length()];
        textBlocks.getChars(0, textBlocks.length(), dataPtrBuffer, 0);
        BitStream block = new BitStream();
        block.writeChars(dataPtrBuffer);
        BitStream dataPtrStream = new BitStream();
        for( int lcv = 0; lcv < streamOffsets.size(); lcv++ )   // write ptr and offset
        {
            dataPtrStream.writeLong( ((Long)streamOffsets.get (lcv)).longValue() );
            dataPtrStream.writeBits( ((Integer) textBlockOffsets.get(lcv)).intValue(), 32 );
        }
        // Write the total length of the block terms
        dataPtrStream.writeBits( textBlocks.length(), 32 );
        block.flushTo( output );
        dataPtrStream.flushTo( output );
        encoder.write(output);
        long oldPtr = output.getFilePointer();
        output.seek(dataPtrLoc);
        output.writeLong(dataPtrLong);
        output.seek(oldPtr);
        output.getFD().sync();
        output.close();
    }

    protected void writeRecord(BaseHit[] hits,
                               char[] term,
                               int[] frequency,
                               DataOutput output )
    {
        
    }
        
    protected static void writeBlock( RandomAccessFile output,
                                      int hitCount,
                                      StringBuffer encodedTerms,
                                      ArrayList textOffsets,
                                      BitStream hitCategories,
                                      ArrayList frequencyOffsets,
                                      long maxOffset,
                                      BitStream hitFrequency )
    throws IOException
    {
        final BitStream block = new BitStream();
        final BitStream header = new BitStream();

        // Add the end offset so the last term's length can be delta coded too.
        textOffsets.add(new Integer(encodedTerms.length()));
        
        header.writeBits(hitCount, 32);

        
        int bitsPerOffset = 1;
        if (maxOffset > 0)
        {
            bitsPerOffset = BitStream.bitsForLong (maxOffset) + 1;
            if (bitsPerOffset > 63)
            {
                bitsPerOffset = 63;
            }
        }
        header.writeBits (bitsPerOffset, 32);

        char[] data = new char[encodedTerms.length()];
        encodedTerms.getChars(0, encodedTerms.length(), data, 0);
        // write the encoded term data and its encoded offsets.
        block.writeChars( data );
        int lastOffset = 0;
        // Write the offsets of the front-coded terms.
        for (final Iterator offset_iterator = textOffsets.iterator();
             offset_iterator.hasNext (); )
        {
            int offset = ((Integer) offset_iterator.next()).intValue();
            block.writeVarint(offset - lastOffset +1);
            lastOffset = offset;
        }
        
        // Write the bit offset of the category table
        header.writeBits( block.bitLength()+5*32, 32 );
        // Append the category table. It's already been encoded.
        block.appendStream( hitCategories );
        
        // Write the bit offset of the offset table
        header.writeBits( block.bitLength()+5*32, 32 );
        Iterator itr = frequencyOffsets.iterator();
        while(itr.hasNext())
        {
            Long lng = (Long)itr.next();
            // Write the next offset to the block.
            block.writeLongBits( lng, bitsPerOffset );
        }

        // Write the bit offset of the frequency table
        header.writeBits( block.bitLength()+5*32, 32 );
        block.appendStream( hitFrequency );
        header.appendStream(block);
        header.flushTo( output );

        // Reset the buffers for the next block.
        encodedTerms.delete(0,encodedTerms.length());
        textOffsets.clear ();
        hitCategories.reset();
        frequencyOffsets.clear ();
        hitFrequency.reset();
    }
}
