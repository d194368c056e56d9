/*
 * Tests a getopt-style parser. next returns one option letter per call, and optArg holds the
 * argument of an option followed by a colon in the spec. An unknown option or a missing argument
 * gives '?'. A double dash ends parsing with -1 and leaves optIndex on the first operand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionParserTest {

	@Test
	public void parsesClusteredJoinedAndSeparateOptionsUpToDoubleDash() {
		// "-ab" is a cluster of two options; "-oArg" carries its argument joined, and "-o Next"
		// carries it as the following element.
		OptionParser p = new OptionParser(new String[] {"-ab", "-oArg", "-o", "Next", "--", "-a", "file"}, "abo:");
		assertEquals('a', p.next());
		assertEquals('b', p.next());
		assertEquals('o', p.next());
		assertEquals("Arg", p.optArg);
		assertEquals('o', p.next());
		assertEquals("Next", p.optArg);
		assertEquals(-1, p.next());
		// Index 5 is the "-a" after the double dash, which is left unparsed as an operand.
		assertEquals(5, p.optIndex);
	}

	@Test
	public void answersUnknownOptionAndMissingArgumentWithQuestionMark() {
		OptionParser p = new OptionParser(new String[] {"-x", "-o"}, "o:");
		assertEquals('?', p.next());
		assertEquals('?', p.next());
		assertEquals(null, p.optArg);
		assertEquals(-1, p.next());
	}

	@Test
	public void missingArgumentKeepsTheNextOptionAndAnEmptyArgumentIsTaken() {
		OptionParser p = new OptionParser(new String[] {"-f", "-v", "-f", "", "-f"}, "vf:");
		// The element after -f starts with a dash and is not taken as its argument, so -f gives
		// '?' and -v is still returned.
		assertEquals('?', p.next());
		assertEquals('v', p.next());
		// An empty string after -f is accepted as its argument.
		assertEquals('f', p.next());
		assertEquals("", p.optArg);
		assertEquals('?', p.next());
		assertEquals(5, p.optIndex);
	}
}
