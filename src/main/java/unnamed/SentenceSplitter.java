package unnamed;

/** 
 * Filters events dropping in boundaries for
 * adjacent set of character entries.
 *
 */

public class SentenceSplitter extends SplitterBase {
	/**
	 * creates a splitter that passes its events on to the given sink.
	 */

	public SentenceSplitter(Navigator sink) {

		super(null);

		this.sink = sink;
		treeSink = null;
		chars = new char[128];
		size = 0;
		widths = new int[128];
		pendingChars = 0;
		trimText = false;
		lastChar = 0;
		pendingCount = 0;
	}

	/**
	 * filters the transformed token using the token value.
	 */

	public void emit(int sectionType, int tokenType, int start, int end,
			Object value) {

		if (sectionType == 2
				&& tokenType == 4) {
			CharIntPair data = (CharIntPair) value;
			symbol = data.symbol;
			count = data.count;
			position = start;
			if (size == 0) {
				startPos = start;
				endOffset = end;
			} else {
				endOffset = end;
			}
			addSymbol();
			return;
		}

		if (isBoundary(sectionType, tokenType)) {
			if (size > 0) {
				flushBuffer();
			}
			sink.setCurrent(new Event(sectionType, tokenType, start, end, value));
			pendingChars = 0;
			lastChar = 0;
			pendingCount = 0;
			return;
		} else {
			sink.setCurrent(new Event(sectionType, tokenType, start, end, value));
		}

	}

	/**
	 * no child handlers are created.
	 */

	public TextAccumulatingHandler createChild(TokenizerConfig config, boolean emitPunctuation) {
		return null;
	}

	/**
	 * flushes the text in the buffer of the character.
	 */

	protected void flushBuffer() {
		int wordEnd;
		int wordBegin;
		int rightOffset, startOffset;
		int origStartPos = startPos; // start of the text before trimming
		int rightOffsetMax;

		wordBegin = 0;
		wordEnd = size - 1;

		startOffset = startPos;
		rightOffset = endOffset;
		rightOffsetMax = endOffset;

		// trim the marks around the actual text for the current run

		if (trimText) {
			while (wordBegin < size && !isWordChar(chars[wordBegin])) {
				// stop at a leading opening mark that is followed
				// directly by the text

				if (wordBegin == 0 && wordBegin < size - 1
						&& isOpenMark(chars[wordBegin])
						&& isWordChar(chars[wordBegin + 1])) {
					break;
				}

				int count = widths[wordBegin];
				startPos += count;
				startOffset += count;
				wordBegin++;
			}

			if (wordBegin < size) {
				while (wordEnd >= wordBegin
						&& !isWordChar(chars[wordEnd])) {
					if (wordEnd == size - 1 && wordEnd > wordBegin
							&& isCloseMark(chars[wordEnd])
							&& isWordChar(chars[wordEnd - 1])) {
						break;
					}

					int count = widths[wordEnd];
					endOffset -= count;
					rightOffset -= count;
					wordEnd--;
				}
			}
		}

		// keep the final period of an acronym such as U.S.A. with
		// the word

		if (wordEnd + 1 < size && wordEnd > 1
				&& chars[wordEnd + 1] == '.' && chars[wordEnd - 1] == '.'
				&& Character.isUpperCase(chars[wordEnd])) {
			// manually count the last period
			int count = widths[wordEnd + 1];
			endOffset += count;
			rightOffset += count;
			wordEnd++;
		}

		// emit a pre-word if the tokens begins with a left marking

		if (wordBegin > 0) {
			sink.setCurrent(new Event(7,
					0, origStartPos, startOffset - 1,
					new String(chars, 0, wordBegin)));
		}

		// emit the main word

		if (wordBegin < size && wordEnd >= wordBegin) {
			sink.setCurrent(new Event(5, 0,
					startPos, endOffset, new String(chars, wordBegin,
							wordEnd - wordBegin + 1)));
		}

		// emit a post-word if the ending of the token contains a closing
		// mark, then check it for the end of a sentence

		if (wordEnd + 1 < size) {
			sink.setCurrent(new Event(7,
					0, rightOffset + 1, rightOffsetMax,
					new String(chars, wordEnd + 1, size - (wordEnd + 1))));

			flushSentence(wordEnd);
		}

		// reset the buffer
		size = 0;
		trimText = false; // go back to non-trim processing
	}

	/**
	 * Emits a sentence boundary mark.
	 * 
	 * It is easier to detect the end of a sentence from a token because
	 * we can run some detection rules on whether the value is marked
	 * with sentence ends (., ? or !).
	 */

	protected void flushSentence(int wordEnd) {
		int last = size - 1;

		// ignore closing quotes

		switch (chars[last]) {
		case '\u201D':
		case '\'':
		case '\"':
			--last;
		}

		if (last <= wordEnd) {
			return;
		}

		switch (chars[last]) {
		case '?':
		case '.':
		case '!':
			sink.setCurrent(new Event(2,
					2, position, position, null));
			break;
		}

	}

}
