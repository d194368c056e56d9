/*
 * Holds a reusable char array, reallocating only when a larger length is requested.
 */
package unnamed;

public class CharBuffer {
	public char[] buffer;
	public int length;

	public void reset(int len) {
		length = 0;
		if (buffer == null) {
			buffer = new char[len];
		} else if (buffer.length < len) {
			buffer = new char[len];
		}
	}
}
