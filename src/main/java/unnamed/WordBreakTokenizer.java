/*
 * Splits incoming text into word, punctuation, space and n-gram events sent to treeSink.
 * characters() and emit() feed one character at a time to processChar, a state machine that stores
 * each character and its source width in buffer and charWidths and calls emitToken at each token
 * boundary. emitToken strips leading and trailing punctuation, then sends the word whole or, for
 * runs of isCjk characters, as overlapping pieces built by getNgram. beginOffset and endOffset
 * track the source span of the buffered text throughout. When tokenizing is false, characters are
 * only gathered and then flushed as a single value.
 */
package unnamed;

public class WordBreakTokenizer extends TextAccumulatingHandler {
  public boolean emitSingles;
  public boolean emitSpaces;
  public String wordChars;
  public boolean enabled;

  protected boolean trailingNgram;
  protected boolean emitAll;
  protected String prevToken;
  protected boolean suppressOutput;
  protected String currentText;
  protected int currentLength;
  protected char[] prevChars;
  protected int ngramSize;

  /**
   * Determine if a character belongs to the CJK or other script ranges
   * that are split into n-grams instead of words.
   */
  public static final boolean isCjk(char ch) {
    // The first test is one inclusive block; the long test after it adds further inclusive ranges.
    // A character in any of them makes processChar switch to state 4, and emitToken later splits
    // that run into n-grams.
    if (ch >= 0x3000 && ch <= 0xd7ff)
      return true;
    
    if ((ch >= 0x600 && ch <= 0x6ff) || (ch >= 0xf900 && ch <= 0xfaff) ||
        (ch >= 0x1100 && ch <= 0x11ff) || (ch >= 0xfb50 && ch <= 0xfe2f) ||
        (ch >= 0xfe30 && ch <= 0xfe4f) || (ch >= 0xfe70 && ch <= 0xfeff) ||
        (ch >= 0xff60 && ch <= 0xffdf) || (ch >= 0xe00 && ch <= 0xe7f) ||
        (ch >= 0xe80 && ch <= 0xeff) || (ch >= 0xf00 && ch <= 0xfbf) ||
        (ch >= 0xb80 && ch <= 0xbff) || (ch >= 0xc00 && ch <= 0xc7f) ||
        (ch >= 0xc80 && ch <= 0xcff) || (ch >= 0xd00 && ch <= 0xd7f) ||
        (ch >= 0x10a0 && ch <= 0x10ff))
      return true;

    return false;
  }

  /**
   * Decides whether a character can be part of a word, or is stripped as punctuation by emitToken;
   * ASCII letters and digits are accepted at once.
   */
  public static final boolean isWordChar(char ch) {
    if ((ch >= 'a' && ch <= 'z') || (ch <= 'Z' && ch >= 'A') || (ch <= '9' && ch >= '0'))
      return true;

    // Past ASCII letters and digits, characters up to '`', the range '{' to 127, and 0x201c and
    // 0x201d are rejected. Any other character counts as a word character if it lies in 0xbcd to
    // 0xbd5 or is a letter or digit. For example 'é' (0xe9) passes Character.isLetterOrDigit,
    // while '~' (0x7e) and '_' (0x5f) return false.
    if (ch > '`' && ch != 0x201c && ch != 0x201d && (ch < '{' || ch > 127)) {
      if ((ch >= 0xbcd && ch <= 0xbd5) || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'))
        return true;

      return Character.isLetterOrDigit(ch);
    }

    return false;
  }

  /**
   * Returns currentText from start up to end. start may be negative and end may pass
   * currentLength: missing characters are padded from prevChars, or before the start from
   * prevToken when emitAll is set. It also sets suppressOutput, which emitToken reads right after
   * the call. Reaching before the start suppresses unless emitAll is set. Reaching past the end
   * suppresses unless trailingNgram is clear, the run is longer than one character and emitSingles
   * is set, and even then when the piece overhangs both ends by more than one.
   */
  protected String getNgram(int start, int end) {
    int from = start;
    int to = end;

    String startPart = "";
    String endPart = "";
    String middlePart;

    // Cleared first so one call's verdict never carries over into the next.
    suppressOutput = false;
    
    if (start < 0) {
      from = 0;
      startPart = new String(prevChars, 0, -start);
      
      if (emitAll)
        startPart = this.prevToken;
      else
        suppressOutput = true;
    }
      
    if (end > currentLength) {
      to = currentLength;
      endPart = new String(prevChars, 0, end - currentLength);

      if (!trailingNgram && currentLength != 1 && emitSingles) {
        if (start < -1 && end > currentLength + 1)
          suppressOutput = true;
      } else
        suppressOutput = true;
    }

    middlePart = currentText.substring(from, to);

    if (start < 0 || end > currentLength) {
      StringBuffer sb = new StringBuffer();
      sb.append(startPart);
      sb.append(middlePart);
      sb.append(endPart);
      return sb.toString();
    }

    return middlePart;
  }

  public void emit(int type, int subtype, int start, int end,
      Object value) {
    // A type 2, subtype 4 event carries one character, and its count is used as the character's
    // source width. It is run through processChar like typed text and is not forwarded.
    if (type == 2 && subtype == 4) {
      CharIntPair pr = (CharIntPair) value;
      appendChars(new char[] {pr.symbol}, 0, 1);
      curChar = pr.symbol;
      curCharLen = pr.count;
      curCharOffset = start;

      processChar();
      return;
    }

    // Any other event first flushes the pending token, so buffered text is never merged across it.
    finish();
    
    // With nothing buffered the event opens a new span at start; otherwise it only extends the
    // current span. In both cases endOffset becomes end + 1.
    if (bufferEnd == 0) {
      beginOffset = start;
      endOffset = end + 1;
    } else
      endOffset = end + 1;

    // handleEvent can stop forwarding, but the span update above has already happened.
    if (!handleEvent(type, subtype, value))
      return;

    treeSink.handle(type, subtype, start, end, value);
  }

  /**
   * Looks at the last buffered character, stepping back over one closing ', " or 0x201d. If that
   * character is '.', '?' or '!' and lies after lastChar, it emits a type 2, subtype 2 event at
   * curCharOffset. Example: buffer end." with lastChar 2 moves pos from 4 to 3, finds '.', and
   * emits.
   */
  protected void checkSentenceEnd(int lastChar) {
    int pos = bufferEnd - 1;
    switch (buffer[pos]) {
      case '"':
      case '\'':
      case 0x201d:
        pos--;
    }

    if (pos <= lastChar)
      return;

    switch (buffer[pos]) {
      case '.':
      case '?':
      case '!':
        treeSink.handle(2, 2, curCharOffset, curCharOffset, null);
    }
  }

  /**
   * Flushes the pending token. If an n-gram run was open, it emits a type 4, subtype 36 event just
   * after the run and clears the owed separator. State and prevChar are then cleared so the next
   * character starts a new token.
   */
  public void finish() {
    emitToken();

    if (state == 4) {
      treeSink.handle(4, 36, endOffset + 1, endOffset + 1, null);
      needAlnumSeparator = false;
    }

    state = 0;
    prevChar = '\000';
    prevCharLen = 0;
  }

  /**
   * Puts per-document state back to the constructor values after the superclass reset; buffer and
   * charWidths keep their grown size.
   */
  public void reset() {
    super.reset();

    bufferEnd = 0;
    leadingSpaceLen = 0;
    hasIdeographic = false;
    needAlnumSeparator = false;
    trailingNgram = false;
    emitAll = false;

    state = 0;
    hasPunct = false;
    tokenizing = true;

    prevChar = '\000';
    prevCharLen = 0;
    ngramSize = 2;
  }

  /**
   * Sends the buffered text as events and empties buffer. Every processChar branch that ends a
   * token calls this before it touches buffer again.
   */
  protected void emitToken() {
    // In gather mode the whole buffer goes out as one value, and only when indexing. The token
    // logic below is then skipped because bufferEnd is now 0.
    if (! tokenizing) {
      if (indexing && bufferEnd > 0)
        this.treeSink.handle(5, 0, beginOffset, endOffset + 1,
          new TextValue(new String(buffer, 0, bufferEnd)));

      bufferEnd = 0;
      leadingSpaceLen = 0;
    }

    // A separator owed from an n-gram run that another character ended is sent first, at this
    // token's start offset.
    if (needAlnumSeparator) {
      this.treeSink.handle(4, 36, beginOffset, beginOffset, null);
      needAlnumSeparator = false;
    }

    // When nothing is buffered, the space count is cleared so a later token's offsets are not
    // skewed.
    if (bufferEnd <= 0) {
      leadingSpaceLen = 0;
      return;
    }

    int pos2, wordEnd = bufferEnd - 1;

    // Leading spaces are reported only when both emitSpaces and emitPunctuation are set, but the
    // offset loop below skips them either way.
    if (leadingSpaceLen > 0 && emitSpaces && super.emitPunctuation)
      this.treeSink.handle(7, 1, beginOffset, beginOffset + leadingSpaceLen,
                     new String(buffer, 0, leadingSpaceLen));

    // move the begin offset past the leading spaces
    for (int i = 0; i < leadingSpaceLen; i++)
      beginOffset += charWidths[i];

    // Marks the start of an n-gram run once, before its pieces are sent.
    if (hasIdeographic) {
      this.treeSink.handle(3, 36, beginOffset, beginOffset, null);
      hasIdeographic = false;
    }

    int wordBegin = leadingSpaceLen;
    // Leading punctuation spans from the original beginOffset. Trailing punctuation spans start at
    // endOffset and move back as characters are stripped.
    int leadingBeginOffset = this.beginOffset, leadingEndOffset = this.beginOffset;
    int trailingBeginOffset, trailingEndOffset;

    trailingBeginOffset = trailingEndOffset = this.endOffset;

    // hasPunct is set only after processChar stored a non-word character in this token, so plain
    // words skip both stripping loops.
    if (hasPunct) {
      // strip leading punctuation
      while (wordBegin < bufferEnd &&
          (!(isWordChar(buffer[wordBegin])) && wordChars.indexOf(buffer[wordBegin]) < 0)) {
        if (wordBegin == leadingSpaceLen && wordBegin < wordEnd) {
        }

        // Each stripped character moves the word start by its own source width, which keeps
        // offsets aligned when a character covers more than one position.
        int dl = charWidths[wordBegin];
        beginOffset += dl;
        leadingEndOffset += dl;
        wordBegin ++;
      }

      if (wordBegin < bufferEnd) {
        // strip trailing punctuation, keeping a final separator after a word char
        while (wordEnd >= wordBegin
               && (!(isWordChar(buffer[wordEnd]))
                  && wordChars.indexOf(buffer[wordEnd]) < 0)
               && !(wordEnd == bufferEnd - 1 && wordEnd > wordBegin
                    && isSeparator(buffer[wordEnd]) && isWordChar(buffer[wordEnd - 1]))) {
          // Example: for word/ the loop stops at once, since '/' is a final separator after a word
          // character. For word. the '.' is removed and endOffset drops by its width.
          int dl = charWidths[wordEnd];
          this.endOffset -= dl;
          trailingBeginOffset -= dl;
          wordEnd --;
        }
      }
    }

    // keep the final dot of abbreviations like "U.S."
    if (wordEnd + 1 < bufferEnd && wordEnd > 1
        && buffer[wordEnd + 1] == '.'
        && buffer[wordEnd - 1] == '.'
        && Character.isUpperCase(buffer[wordEnd])) {
      // Example: U.S. first loses its last '.', which leaves wordEnd on 'S' at index 2. buffer[3]
      // and buffer[1] are dots and 'S' is upper case, so wordEnd returns to 3 and the token stays
      // U.S. with the final dot.
      int dl = charWidths[wordEnd + 1];
      this.endOffset += dl;
      trailingBeginOffset += dl;
      wordEnd++;
    }

    // Stripped leading punctuation, between the spaces and wordBegin, goes out as its own event.
    if (wordBegin > leadingSpaceLen && super.emitPunctuation)
      this.treeSink.handle(7, 0, leadingBeginOffset, leadingEndOffset,
                    new String(buffer, leadingSpaceLen,
                               wordBegin - leadingSpaceLen));

    // Skipped when stripping used up every character.
    if (wordBegin < bufferEnd && wordEnd >= wordBegin) {
      // getNgram slices currentText using currentLength, so both must be set before the n-gram
      // loop.
      currentLength = wordEnd + 1 - wordBegin;
      currentText = new String(this.buffer, wordBegin, currentLength);

      // N-gram branch, used for state 4 runs. A single character with emitSingles set and emitAll
      // clear goes out whole, like a word.
      if (state == 4
            && !(currentLength == 1 && !this.emitAll && this.emitSingles)) {
        // pos2 is the source offset of character i. i runs one past the end so the last piece can
        // overhang the run.
        pos2 = beginOffset;
        for (int i = 0; i <= currentLength; i++) {
          int dl1, dl2;

          // dl1 is the width of character i, or 0 past the end; dl2 is the width of the character
          // before it.
          dl1 = i < currentLength ?
              charWidths[i + leadingSpaceLen] : 0;
          dl2 = i > 0 ?
              charWidths[i + leadingSpaceLen - 1] : 0;

          // j picks the parity of k. With ngramSize 2, j = 1 gives k = 1, a two-character piece
          // ending at i, and j = 0 gives k = 0, the single character at i. Example with
          // emitSingles set, emitAll clear and run ABC: the j = 1 ranges are (-1,1), which is
          // suppressed, then (0,2) AB, (1,3) BC, and (2,4), which is C plus one character from
          // prevChars.
          for (int j = 1; j >= 0; j--)
            for (int k = j; k < ngramSize; k += 2) {
              String data;
              int beginOffset2 = pos2, endOffset2 = pos2;

              if (j == 0) {
                int begin = i - (k >> 1), end = begin + k + 1;
                data = getNgram(begin, end);

                // Only single-character pieces get an end offset past pos2.
                if (k <= 1)
                  endOffset2 += dl1;
              } else {
                int begin = i - ((k + 1) >> 1), end = begin + k + 1;
                data = getNgram(begin, end);

                // With emitSingles set, the piece's source span starts at the start of character i
                // - 1 and ends at pos2.
                if (this.emitSingles)
                  beginOffset2 -= dl2;
              }

              // Pieces past the run's end come only from j = 1, and getNgram can block any piece
              // through suppressOutput. With emitSingles set, the j = 0 single characters are
              // never sent.
              if ((i < currentLength || j == 1) && !suppressOutput
                  && (!this.emitSingles || j != 0)) {
                this.treeSink.handle(5, 0, beginOffset2, endOffset2,
                              new TextValue(data));
              }
            }

          pos2 += dl1;
        }

      } else
        this.treeSink.handle(5, 0, beginOffset, this.endOffset + 1,
                   new TextValue(currentText));
    }

    // Trailing punctuation, and the sentence-end check on it, are sent only when emitPunctuation
    // is set, with the same +1 shift as the word event's end.
    if (wordEnd + 1 < bufferEnd) {
      if (super.emitPunctuation) {
        this.treeSink.handle(7, 0, trailingBeginOffset + 1,
                       trailingEndOffset + 1, new String(buffer, wordEnd + 1,
                                                 bufferEnd - (wordEnd + 1)));
        checkSentenceEnd(wordEnd);
      }
    }
    
    // Per-token flags are cleared so the next flush starts fresh; emitAll affects only the first
    // token after a buffer-full split.
    trailingNgram = false;
    emitAll = false;

    bufferEnd = 0;
    leadingSpaceLen = 0;
    hasPunct = false;
  }

  /**
   * Grows buffer and charWidths together, to 32 past the current end, so each buffered character
   * always has its width at the same index.
   */
  protected void appendChar() {
    if (buffer.length <= bufferEnd) {
      buffer = TextUtils.copyCharArray(buffer, bufferEnd + 32);
      charWidths = TextUtils.copyIntArray(charWidths,
                                                  bufferEnd + 32);
    }

    charWidths[bufferEnd] = curCharLen;
    buffer[bufferEnd++] = curChar;
  }

  /**
   * In this class's use, emitToken keeps one of these characters when it is the last buffered
   * character and follows a word character.
   */
  protected boolean isSeparator(char ch) {
    if (ch == '/' || ch == '$')
      return true;
    else
      return false;
  }

  char prevChar;
  int prevCharLen;

  /**
   * Number of space characters at the front of buffer. They belong to no word, and emitToken
   * reports or skips them before the word.
   */
  int leadingSpaceLen;
  /**
   * Source offsets of the buffered span. endOffset is the last covered position, which is why
   * events pass endOffset + 1.
   */
  int beginOffset, endOffset;

  boolean hasIdeographic;

  /**
   * Set when an n-gram run is ended by another character rather than by finish. emitToken sends
   * the owed separator before the next token.
   */
  boolean needAlnumSeparator;

  char[] buffer;
  int bufferEnd;

  /**
   * Source width of each buffered character, kept parallel to buffer. Widths come from curCharLen
   * and can exceed 1 for characters delivered through emit.
   */
  int[] charWidths;

  // 0 start, 1 word, 2 space, 4 ideographic n-gram
  int state;
  /**
   * True once a non-word character has been stored in the current token, which tells emitToken to
   * strip punctuation.
   */
  boolean hasPunct;

  /**
   * The character being processed, with its source width and offset below; characters() and emit()
   * set all three before each processChar call.
   */
  char curChar;
  int curCharLen;
  int curCharOffset;

  /**
   * Checks curChar in a fixed order: lowercase, space, uppercase, isCjk, ignorable, printable word
   * or punctuation, and finally whitespace-like. Each branch updates the span offsets, flushes the
   * previous token where the kind of text changes, usually stores the character, and sets the new
   * state.
   */
  protected void processChar() {
    char ch = curChar;

    // With tokenizing off, characters are only stored, for emitToken to send as one value.
    if (! tokenizing) {
      if (bufferEnd + 1 > buffer.length) {
        buffer = TextUtils.copyCharArray(buffer, bufferEnd + 32);
        charWidths = TextUtils.copyIntArray(charWidths,
                                                    bufferEnd + 32);
      }
      buffer[bufferEnd] = ch;
      charWidths[bufferEnd++] = curCharLen;
      return;
    }

    // When the buffer is full the token is flushed early. In an n-gram run the last ngramSize - 1
    // characters are kept in prevToken, and trailingNgram blocks pieces that overhang the flushed
    // run's end. emitAll is then set so the next chunk's first piece joins across the split; with
    // ngramSize 2 this keeps the single character at bufferEnd - 1.
    if (bufferEnd >= bufferSize) {
      if (state == 4) {
        trailingNgram = true;
        if (ngramSize > 0)
          prevToken = new String(buffer, 1 + bufferEnd - ngramSize,
                                 ngramSize - 1);
      }

      emitToken();

      if (state == 4)
        emitAll = true;
      else
        state = 0;

      beginOffset = curCharOffset;
      endOffset = beginOffset + curCharLen - 1;
    }

    // Lowercase ASCII: from start or space state it opens a span, or extends one that already
    // holds leading spaces. After an n-gram run it flushes the run and owes a separator. Inside a
    // word it only extends endOffset.
    if (ch <= 'z' && ch >= 'a') {
      switch (state) {
        case 0:
        case 2:
          if (leadingSpaceLen <= 0) {
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
          } else {
            endOffset = endOffset + curCharLen;
          }

          break;

        case 4:
          emitToken();
          needAlnumSeparator = true;
          beginOffset = curCharOffset;
          endOffset = beginOffset + curCharLen - 1;
          
          break;

        default:
          endOffset = endOffset + curCharLen;
      }

      appendChar();
      state = 1;

      prevChar = ch;
      prevCharLen = curCharLen;

      return;
    }

    // A space ends any word or n-gram token. It is stored only when emitSpaces is set, and then
    // leadingSpaceLen equals bufferEnd because the buffer holds only spaces.
    if (ch == ' ') {
      switch (state) {
        case 0:
        case 2:
          if (emitSpaces) {
            if (leadingSpaceLen <= 0) {
              beginOffset = curCharOffset;
              endOffset = beginOffset + curCharLen - 1;
            } else {
              endOffset = endOffset + curCharLen;
            }
          }

          break;

        case 1:
        case 3:
        case 4:

          emitToken();
          if (state == 4)
            needAlnumSeparator = true;
      }

      hasPunct = false;

      if (emitSpaces) {
        if (leadingSpaceLen <= 0) {
          beginOffset = curCharOffset;
          endOffset = beginOffset + curCharLen - 1;
        }

        appendChar();
        leadingSpaceLen = bufferEnd;
      }

      state = 2;
      prevChar = ch;
      prevCharLen = curCharLen;

      return;
    }

    // Uppercase ASCII follows the same steps as lowercase.
    if (ch <= 'Z' && ch >= 'A') {
      switch (state) {
        case 0:
        case 2:
          if (leadingSpaceLen <= 0) {
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
          } else {
            endOffset = endOffset + curCharLen;
          }

          break;

        case 4:
          emitToken();
          needAlnumSeparator = true;
          beginOffset = curCharOffset;
          endOffset = beginOffset + curCharLen - 1;
          
          break;

        default:
          endOffset = endOffset + curCharLen;
      }

      appendChar();
      state = 1;

      prevChar = ch;
      prevCharLen = curCharLen;

      return;
    }

    // isCjk character: a space or start opens a run, a word in progress is flushed first, and
    // inside a run only endOffset grows. hasIdeographic makes emitToken send the run marker.
    if (isCjk(ch)) {
      switch (state) {
        case 0:
        case 2:
          if (leadingSpaceLen <= 0) {
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
          } else {
            endOffset = endOffset + curCharLen;
          }

          state = 4;
          hasIdeographic = true;

          break;

        case 1:
        case 3:
          emitToken();
          beginOffset = curCharOffset;
          endOffset = beginOffset + curCharLen - 1;
          state = 4;
          hasIdeographic = true;

          break;

        case 4:
          endOffset = endOffset + curCharLen;

          break;
      }

      appendChar();
      
      prevChar = ch;
      prevCharLen = curCharLen;

      return;
    }

    // NUL is dropped. Inside an n-gram run, characters 10 to 13 are dropped too, so a line break
    // does not split the run.
    if (ch == '\000'
        || (state == 4 && (ch <= '\r' && ch >= '\n')))
      return;

    // Printable test: it leaves out \t through \r, 160, anything at or below 4, and whitespace
    // above 255. All of these fall through to the whitespace handling at the end.
    if (ch != '\r' && (ch > '\f' || ch < '\t') && ch != 160 && ch > 4
        && (ch <= 255 || !Character.isWhitespace(ch))) {
      // Word characters, including any listed in wordChars, join the current word the same way
      // letters do.
      if (isWordChar(ch) || wordChars.indexOf(ch) > -1) {
        switch (state) {
          case 0:
          case 2:
            if (leadingSpaceLen <= 0) {
              beginOffset = curCharOffset;
              endOffset = beginOffset + curCharLen - 1;
            } else {
              endOffset = endOffset + curCharLen;
            }

            break;

          case 4:
            emitToken();
            needAlnumSeparator = true;
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
            
            break;
          default:
            endOffset = endOffset + curCharLen;
        }

        appendChar();
        state = 1;

        prevChar = ch;
        prevCharLen = curCharLen;

        return;
      }

      // Other printable characters are punctuation. They stay in the token with hasPunct set so
      // emitToken can strip them. In an n-gram run they first flush the run and start a new token
      // at this character.
      switch (state) {
        case 0:
        case 2:
          if (leadingSpaceLen <= 0) {
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
          } else {
            endOffset = endOffset + curCharLen;
          }

          break;

        case 1:
        case 3:
        case 4:
          if (state == 4) {
            emitToken();
            beginOffset = curCharOffset;
          }

          endOffset = endOffset + curCharLen;

          if (state == 4)
            needAlnumSeparator = true;
      }

      appendChar();
      hasPunct = true;
      state = 1;

      prevChar = ch;
      prevCharLen = curCharLen;

      return;
    }

    // Whitespace-like characters end the token the same way a space does.
    switch (state) {
      case 0:
      case 2:
        if (emitSpaces) {
          if (leadingSpaceLen <= 0) {
            beginOffset = curCharOffset;
            endOffset = beginOffset + curCharLen - 1;
          } else {
            endOffset = endOffset + curCharLen;
          }
        }

        break;

      case 1:
      case 3:
      case 4:
        emitToken();

        if (state == 4)
          needAlnumSeparator = true;
    }

    hasPunct = false;
    if (emitSpaces) {
      if (leadingSpaceLen <= 0) {
        beginOffset = curCharOffset;
        endOffset = beginOffset + curCharLen - 1;
      }

      appendChar();
      leadingSpaceLen = bufferEnd;
    }

    state = 2;

    prevChar = ch;
    prevCharLen = curCharLen;
  }

  /**
   * position is the source offset of chs[begin]; each character gets width 1, and its offset rises
   * by one per character.
   */
  public void characters(char[] chs, int begin, int end, int position) {
    appendChars(chs, begin, end);

    if (! tokenizing) {
      // endOffset becomes the last offset this chunk covers, so position 10 with 5 characters
      // gives 14.
      int newEnd = bufferEnd + (end - begin);

      if (newEnd >= buffer.length) {
        buffer = TextUtils.copyCharArray(buffer, newEnd + 32);
        charWidths = TextUtils.copyIntArray(charWidths,
                                                    newEnd + 32);
      }

      System.arraycopy(chs, begin, buffer, bufferEnd, end - begin);
      bufferEnd = newEnd;
      endOffset = position + end - begin - 1;

      return;
    }

    // Once a token or leading spaces are buffered, endOffset is set to position - 1, so the first
    // character's extension lands exactly on position.
    if ((state < 1 || state > 4) && leadingSpaceLen <= 0)
      ;
    else {
      endOffset = position - 1;
    }

    curCharOffset = position;
    curCharLen = 1;

    for (int i = begin; i < end; i++) {
      curChar = chs[i];
      processChar();

      curCharOffset++;
    }
  }

  /**
   * Returns a new tokenizer with the same config; its other fields start at constructor defaults,
   * not at this instance's settings.
   */
  public TextAccumulatingHandler createChild(TokenizerConfig config,
      boolean emitPunctuation) {
    return new WordBreakTokenizer(config, emitPunctuation);
  }

  /**
   * Defaults: emitSingles on, emitSpaces off, empty wordChars, n-gram size 2, and 32-slot buffers
   * that grow on demand.
   */
  public WordBreakTokenizer(TokenizerConfig config) {
    super(config);

    emitSingles = true;
    wordChars = "";

    trailingNgram = false;
    emitAll = false;
    prevToken = "";
    suppressOutput = false;

    beginOffset = endOffset = 0;
    leadingSpaceLen = 0;

    hasIdeographic = false;
    needAlnumSeparator = false;

    enabled = false;
    buffer = new char[32];
    bufferEnd = 0;
    charWidths = new int[32];

    state = 0;
    hasPunct = false;
    tokenizing = true;

    prevChar = '\000';
    prevCharLen = 0;
    ngramSize = 2;
    // prevChars is sized from ngramSize, so ngramSize must be set first; getNgram reads padding
    // from it.
    prevChars = new char[ngramSize];

    for (int i = 0; i < ngramSize; i++)
      prevChars[i] = '\000';
  }

  public WordBreakTokenizer(TokenizerConfig config, boolean emitPunctuation) {
    super(config, emitPunctuation);

    emitSingles = true;
    wordChars = "";

    trailingNgram = false;
    emitAll = false;
    prevToken = "";
    suppressOutput = false;

    beginOffset = endOffset = 0;
    leadingSpaceLen = 0;

    hasIdeographic = false;
    needAlnumSeparator = false;

    enabled = false;
    buffer = new char[32];
    bufferEnd = 0;
    charWidths = new int[32];

    state = 0;
    hasPunct = false;
    tokenizing = true;

    prevChar = '\000';
    prevCharLen = 0;
    ngramSize = 2;
    prevChars = new char[ngramSize];

    for (int i = 0; i < ngramSize; i++)
      prevChars[i] = '\000';
  }

  /**
   * Same defaults, except emitSingles comes from the argument.
   */
  public WordBreakTokenizer(TokenizerConfig config, boolean emitPunctuation,
                            boolean emitSingles) {
    super(config, emitPunctuation);

    this.emitSingles = true;
    this.wordChars = "";

    trailingNgram = false;
    emitAll = false;
    prevToken = "";
    suppressOutput = false;

    beginOffset = endOffset = 0;
    leadingSpaceLen = 0;

    hasIdeographic = false;
    needAlnumSeparator = false;

    enabled = false;
    buffer = new char[32];
    bufferEnd = 0;
    charWidths = new int[32];

    state = 0;
    hasPunct = false;
    tokenizing = true;

    this.emitSingles = emitSingles;

    prevChar = '\000';
    prevCharLen = 0;
    ngramSize = 2;
    prevChars = new char[ngramSize];
    for (int i = 0; i < ngramSize; i++)
      prevChars[i] = '\000';
  }

  /**
   * Same again, with emitSpaces also taken from the argument.
   */
  public WordBreakTokenizer(TokenizerConfig config, boolean emitPunctuation,
                            boolean emitSingles, boolean emitSpaces) {
    super(config, emitPunctuation);

    this.emitSingles = true;
    this.wordChars = "";

    trailingNgram = false;
    emitAll = false;
    prevToken = "";
    suppressOutput = false;

    beginOffset = endOffset = 0;
    leadingSpaceLen = 0;

    hasIdeographic = false;
    needAlnumSeparator = false;

    enabled = false;
    buffer = new char[32];
    bufferEnd = 0;
    charWidths = new int[32];

    state = 0;
    hasPunct = false;
    tokenizing = true;

    this.emitSingles = emitSingles;

    this.emitSpaces = emitSpaces;
    prevChar = '\000';
    prevCharLen = 0;
    ngramSize = 2;
    prevChars = new char[ngramSize];
    for (int i = 0; i < ngramSize; i++)
      prevChars[i] = '\000';
  }
}
