package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class BigramIndex {

	// all bigrams contained in this file
	protected char[] bigramChars;
	protected int[] bigramCounts;
	protected BitStream[] bitStreams;
	protected int bigramCount;

    protected static final Logger debugLog = Logger.getInstance();

	//-------------------------------------------------------------------------


	protected int[] findPositions (final char[] word) {

		// must have a bigram table
		if (bigramChars == null) return null;

		// must have at least one character
		if (word.length == 0) return null;

		// create lookup bigrams and non-star characters
		final char[] lookup = new char[(word.length + 1) * 2];
		final char[] chars = new char[word.length];
		int bigrams = 0, nonstars = 0, base = 0;

		for (int ii = -1; ii < word.length; ++ii) {

			// next and previous characters (may be start/end '*')
			char prev = (ii == -1) ? (char) 0 : CaseFolding.lowerCase[word[ii]];
			char next = (ii == word.length - 1) ? (char) 0 : CaseFolding.lowerCase[word[ii + 1]];

			// if previous is not '*', then we need it
			if (prev != '*' && prev != '?' && prev != 0) chars[nonstars++] = CaseFolding.lowerCase[prev];

			// if either prev or next is '*', we don't want bigrams
			if (prev != '*' && prev != '?' && next != '*' && next != '?') {
				lookup[base++] = prev;
				lookup[base++] = next;
				bigrams++;
			}

		}

		// we gather all the bigrams, and store information about them
		int[] results = null;

		ArrayList spans = new ArrayList();

		if (nonstars == 0) chars[nonstars++] = 0; // wildcards only: every term holds the start mark
		if (bigrams > 0) {

			for (int ii = 0, jj = 0; ii < bigrams; ++ii, jj += 2) {

				// look up each table
				final BigramEntry entry = findBigram(lookup[jj], lookup[jj + 1]);

				// if we don't have one, our work is done
				if (entry == null) return null;

				spans.add(new SpanEntry(this, entry));

			}

			// sort the spans
			final SpanEntry[] ary = new SpanEntry[spans.size()];
			TextUtils.sortObjects(spans.toArray(ary));

			final BigramEntry be = ary[0];
			results = new int[be.count];

			int current = 0;

			for (int ii = 0; ii < results.length; ++ii) {
				current = current + be.bits.readValue();
				results[ii] = current;
			}

			for (int ii = 1; ii < ary.length; ++ii) {
				intersectPositions(results, ary[ii]);
			}

		} else if (nonstars > 0) {

			// if none of the bigrams are complete, then we must have a '*':
			// intersect the positions of the bigrams containing each
			// non-wildcard character
			HashSet intersection = null;

			for (int ii = 0; ii < nonstars; ++ii) {

				BigramEntry entries[] = getEntriesContaining(chars[ii]);
				if (entries == null) return null;

				HashSet set = new HashSet();

				for (int jj = 0; jj < entries.length; ++jj) {
					int prev = 0;

					final BigramEntry span = new SpanEntry(this, entries[jj]);

					for (int kk = 0; kk < span.count; ++kk) {
						prev = prev + span.bits.readValue();
						set.add(new Integer(prev));
					}

				}

				if (ii == 0) {
					intersection = set;
				} else {
					intersection.retainAll(set);
				}

			}

			// copy the set into a sorted array
			results = new int[intersection.size()];

			Iterator it = intersection.iterator();

			for (int ii = 0; it.hasNext(); ++ii) {
				results[ii] = ((Integer) it.next()).intValue();
			}

			Arrays.sort(results);

		}

		return results;

	}


	public BigramEntry[] getEntriesContaining (final char piece) {
		final ArrayList ary = new ArrayList();

		for (int ii = 0, off = 0; ii < bigramCount; ++ii, off += 2) {
			final char b1 = bigramChars[off];
			final char b2 = bigramChars[off + 1];
			if ((piece == b1) || (piece == b2)) ary.add(new BigramEntry(b1, b2, bigramCounts[ii], BitStream.decode(bitStreams[ii])));
		}

		// none found
		if (ary.size() == 0) return null;

		// return results
		final BigramEntry[] results = new BigramEntry[ary.size()];
		return (BigramEntry[]) ary.toArray(results);

	}

	//-------------------------------------------------------------------------


	protected static void writeIndex (final BigramIndex[] indices, final int[][] positions, final int[] sizes, final RandomAccessFile raf) throws IOException {

		// base offsets
		final int[] bases = new int[positions.length];

		if (sizes != null) {
			bases[0] = 0;
			for (int ii = 1; ii < sizes.length; ++ii) bases[ii] = bases[ii - 1] + sizes[ii - 1];
		}

		char[] outBigrams = new char[2 * 256];
		int outCount = 0;
		int outOffset = 0;

		// put all indices into a heap
		final HeapBase heap = new ComparableHeap();

		for (int ii = 0; ii < indices.length; ++ii) {

			if ((indices[ii] != null) && (indices[ii].bigramChars != null)) heap.add(new BigramCursor(indices[ii], ii, positions[ii], bases[ii]));
		}

		// scratch stream and value buffer
		final BitStream tmp = new BitStream();
		int current = 128;
		int[] values = new int[128];


		// make sure we write the bigram count
		final long bigramFilePointer = raf.getFilePointer();
		raf.writeInt(outCount);

		// pop off both it, and others that have the same bigram, process them all
		while (!heap.isEmpty()) {

			BigramCursor entry = (BigramCursor) heap.peek();

			char lastFirst = entry.charA;
			char lastSecond = entry.charB;

			if (outOffset + 2 >= outBigrams.length) outBigrams = TextUtils.copyCharArray(outBigrams, outBigrams.length * 2);
			outBigrams[outOffset++] = lastFirst;
			outBigrams[outOffset++] = lastSecond;
			outCount++;

			int total = 0, valueCount = 0;

			// combine this and anything adjacent
			while ((entry != null) && (entry.charA == lastFirst) && (entry.charB == lastSecond)) {

				// remove it now
				entry = (BigramCursor) heap.pop();
				total = total + entry.freq;

				// size up
				if (total >= current) {
					current = Math.max(total * 2, current * 2);
					values = TextUtils.copyIntArray(values, current);
				}

				int prev = 0;

				// get all the values
				for (int ii = 0; ii < entry.freq; ++ii) {
					prev = prev + entry.bits.readValue();
					int val = (entry.offsets == null) ? prev : entry.offsets[prev];
					if (val > 0) values[valueCount++] = val + entry.startPos;
				}

				// do we need to re-queue?
				if (entry.advance()) heap.add(entry);

				// get the next one to see
				entry = (BigramCursor) heap.peek();
			}

			// did it exhaust?
			if (valueCount == 0) {

				// go back to before this one
				outOffset = outOffset - 2;
				--outCount;

				continue;
			}

			// sort all the values
			Arrays.sort(values, 0, valueCount);

			// write out this adjacency
			tmp.reset();

			int last = 0;
			int localCount = 0;

			for (int ii = 0; ii < valueCount; ++ii) {
				final int val = values[ii];

				if (val != last) {
					tmp.writeGap(val - last);
					++localCount;
				}

				last = val;
			}

			// write it out, now that we know the count
			raf.writeInt(localCount);
			tmp.writeTo(raf);

		}

		// write out the bigrams
		final BitStream finalBigrams = new BitStream();
		finalBigrams.writeChars(outBigrams, 0, outOffset);
		finalBigrams.writeTo(raf);

		// write the new bigram count
		final long endfp = raf.getFilePointer();

		raf.seek(bigramFilePointer);
		raf.writeInt(outCount);

		// seek back to where we were
		raf.seek(endfp);

	}

	//-------------------------------------------------------------------------


	protected int[] findPositionsWithBoundaries (final char[] word, final boolean startBound, final boolean endBound) {

		// must have at least one character
		if (word.length == 0) return null;

		// create lookup bigrams
		final ArrayList spans = new ArrayList();

		char prev = 0;
		char next = 0;

		for (int ii = -1; ii < word.length; ++ii) {

			boolean went = false;

			if ((ii == -1) && startBound) {
				prev = (char) 0;
				next = CaseFolding.lowerCase[word[0]];
				went = true;
			}

			if (ii >= 0) prev = CaseFolding.lowerCase[word[ii]];

			if ((ii == word.length - 1 && endBound)) {
				next = (char) 0;
				went = true;
			} else if ((ii >= 0) && (ii < word.length - 1)) {
				next = CaseFolding.lowerCase[word[ii + 1]];
				went = true;
			}

			if (went) {
				final BigramEntry be = findBigram(prev, next);

				if (be == null) {
					return null;
				} else {
					spans.add(new SpanEntry(this, be));
				}
			}
		}

		// we gather all the bigrams, and store information about them
		int[] results = null;

		// loop over the bigrams and intersect the positions
		if (spans.size() > 0) {

			final SpanEntry[] ary = new SpanEntry[spans.size()];
			TextUtils.sortObjects(spans.toArray(ary));

			final BigramEntry be = ary[0];
			results = new int[be.count];

			int current = 0;

			for (int ii = 0; ii < results.length; ++ii) {
				current = current + be.bits.readValue();
				results[ii] = current;
			}

			for (int ii = 1; ii < ary.length; ++ii) intersectPositions(results, ary[ii]);

		} else {

			// no bigrams: collect the positions of all bigrams containing the first character
			final BigramEntry[] entries = getEntriesContaining(CaseFolding.lowerCase[word[0]]);
			if (entries == null) return null;

			HashSet intersection = new HashSet();

			for (int ii = 0; ii < entries.length; ++ii) {

				// get the bigram and position in bits
				int prevV = 0;

				final BigramEntry be = entries[ii];

				for (int jj = 0; jj < be.count; ++jj) {
					prevV = prevV + be.bits.readValue();
					intersection.add(new Integer(prevV));
				}

			}

			// copy the set into a sorted array
			results = new int[intersection.size()];

			final Iterator it = intersection.iterator();

			for (int ii = 0; it.hasNext(); ++ii) {
				results[ii] = ((Integer) it.next()).intValue();
			}

			Arrays.sort(results);

		}

		return results;

	}

	//-------------------------------------------------------------------------


	protected static void writeIndexPlain (final BigramIndex[] indices, final int[][] positions, final RandomAccessFile raf) throws IOException {
		writeIndex(indices, positions, null, raf);
	}

	//-------------------------------------------------------------------------


	public BigramEntry findBigram (final char c1, final char c2) {

		// search table
		int min = 0;
		int max = bigramCount - 1;

		// binary search over the sorted bigram pairs
		while (max >= min) {

			final int mid = (min + max) / 2;
			final int midBI = mid * 2;

			final char b1 = bigramChars[midBI];
			final char b2 = bigramChars[midBI + 1];

			int cmp = c1 - b1;
			if (cmp == 0) cmp = c2 - b2;

			// compare
			if (cmp < 0) {
				// high position
				max = mid - 1;
			} else if (cmp > 0) {
				// low position
				min = mid + 1;
			} else {
				// match
				return new BigramEntry(b1, b2, bigramCounts[mid], BitStream.decode(bitStreams[mid]));
			}
		}

		// none found
		return null;

	}

	//-------------------------------------------------------------------------


	protected void intersectPositions (final int[] results, final SpanEntry be) {

		// loop through positions checking that they exist in the bitstream;
		// those past its last position are ruled out too
		int current = 0;
		int ii = 0;

		for (int jj = 0; jj < results.length; ++jj) {
			// skip positions already ruled out
			if (results[jj] != -1) {
				while ((current < results[jj]) && (ii < be.count)) {
					current = current + be.bits.readValue();
					ii++;
				}

				// did we not find one?
				if (current != results[jj]) results[jj] = -1;
			}
		}

	}

	//-------------------------------------------------------------------------


	public static void skipIndex (final DataInput input) throws IOException {

		final int count = input.readInt();

		for (int ii = 0; ii < count; ++ii) {
			input.readInt();

			BitStream.skipStream(input);
		}

		BitStream.skipStream(input);
	}

	//-------------------------------------------------------------------------


	public BigramIndex (final DataInput input) throws IOException {

		// read the bigrams and offsets first
		bigramCount = input.readInt();
		bitStreams = new BitStream[bigramCount];

		bigramCounts = new int[bigramCount];

		Logger.debug("DBGT", 10, "Reading: " + bigramCount + " bigrams");
		int size = 0;

		for (int ii = 0; ii < bigramCount; ++ii) {
			bigramCounts[ii] = input.readInt();
			bitStreams[ii] = new BitStream(input);
			size += bitStreams[ii].bitCount();
		}

		bigramChars = new BitStream(input).unpack();
		if (bigramChars != null) size += bigramChars.length * 16;

		Logger.debug("DBGT", 10, "Bigram table is " + size + " bits ");

	}

	//-------------------------------------------------------------------------

}
