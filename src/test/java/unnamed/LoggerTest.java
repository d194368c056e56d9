/*
 * Checks that Logger writes only messages whose level is at or below the set level to the given
 * stream. Logger's stream and level are static, so tearDown resets them after each test.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {

	@After
	public void tearDown() {
		Logger.setStream((java.io.OutputStream) null);
		Logger.setLevel(0);
	}

	@Test
	public void writesMessagesUpToTheLevelToTheStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Logger.setStream(out);
		Logger.setLevel(2);
		// Level 1 is within the set level 2 and is written with its kind and tag; level 3 is above
		// it and is dropped.
		Logger.error("tag", 1, "shown");
		Logger.warn("tag", 3, "hidden");
		String text = out.toString();
		assertTrue(text.contains("ERROR: tag shown"));
		assertFalse(text.contains("hidden"));
	}
}
