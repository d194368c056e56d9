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

	public TextAccumulatingHandler createChild(TokenizerConfig config, boolean localFlag) {
		return null;
	}

	/**
	 * flushes the text in the buffer of the character.
	 */

	protected void flushBuffer() {
		int lastPeriod;
		int startPeriod;
		int rightOffset, startOffset;
		int origStartPos = startPos; // start of the text before trimming
		int rightOffsetMax;

		startPeriod = 0;
		lastPeriod = size - 1;

		startOffset = startPos;
		rightOffset = endOffset;
		rightOffsetMax = endOffset;

		// trim the marks around the actual text for the current run

		if (trimText) {
			while (startPeriod < size && !isWordChar(chars[startPeriod])) {
				// stop at a leading opening mark that is followed
				// directly by the text

				if (startPeriod == 0 && startPeriod < size - 1
						&& isOpenMark(chars[startPeriod])
						&& isWordChar(chars[startPeriod + 1])) {
					break;
				}

				int count = widths[startPeriod];
				startPos += count;
				startOffset += count;
				startPeriod++;
			}

			if (startPeriod < size) {
				while (lastPeriod >= startPeriod
						&& !isWordChar(chars[lastPeriod])) {
					if (lastPeriod == size - 1 && lastPeriod > startPeriod
							&& isCloseMark(chars[lastPeriod])
							&& isWordChar(chars[lastPeriod - 1])) {
						break;
					}

					int count = widths[lastPeriod];
					endOffset -= count;
					rightOffset -= count;
					lastPeriod--;
				}
			}
		}

		// keep the final period of an acronym such as U.S.A. with
		// the word

		if (lastPeriod + 1 < size && lastPeriod > 1
				&& chars[lastPeriod + 1] == '.' && chars[lastPeriod - 1] == '.'
				&& Character.isUpperCase(chars[lastPeriod])) {
			// manually count the last period
			int count = widths[lastPeriod + 1];
			endOffset += count;
			rightOffset += count;
			lastPeriod++;
		}

		// emit a pre-word if the tokens begins with a left marking

		if (startPeriod > 0) {
			sink.setCurrent(new Event(7,
					0, origStartPos, startOffset - 1,
					new String(chars, 0, startPeriod)));
		}

		// emit the main word

		if (startPeriod < size && lastPeriod >= startPeriod) {
			sink.setCurrent(new Event(5, 0,
					startPos, endOffset, new String(chars, startPeriod,
							lastPeriod - startPeriod + 1)));
		}

		// emit a post-word if the ending of the token contains a closing
		// mark, then check it for the end of a sentence

		if (lastPeriod + 1 < size) {
			sink.setCurrent(new Event(7,
					0, rightOffset + 1, rightOffsetMax,
					new String(chars, lastPeriod + 1, size - (lastPeriod + 1))));

			flushSentence(lastPeriod);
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

	protected void flushSentence(int lastPeriod) {
		int last = size - 1;

		// ignore closing quotes

		switch (chars[last]) {
		case '\u201D':
		case '\'':
		case '\"':
			--last;
		}

		if (last <= lastPeriod) {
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
