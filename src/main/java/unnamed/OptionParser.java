package unnamed;

public class OptionParser {
	String[] args = null;
	String optString = null;
	public String optArg = null;
	public int optIndex = 0;
	int argCount = 0;
	int charPos = 1;

	/**
	 * Returns the next option character or -1 if no options remain.
	 *
	 * The field optIndex indicates the next argument to process.
	 *
	 * If an option requires an argument and the argument is provided, the
	 * option's argument is set in the field optArg, otherwise optArg is set to
	 * null.
	 *
	 * If an option is unrecognized or is missing a required argument the method
	 * calls <code>reportError</code> and returns a question mark ('?').
	 * @return the next option character or -1 if no options remain
	 */
	public int next() {
		optArg = null;
		if (args == null || optString == null) {
			return -1;
		} else {
			if (optIndex < 0 || optIndex >= argCount) {
				return -1;
			} else {
				String s = args[optIndex];
				int slen = s.length();
				if (slen <= 1 || s.charAt(0) != '-') {
					return -1;
				} else {
					if (s.equals("--")) {
						optIndex++;
						return -1;
					} else {
						char c = s.charAt(charPos);
						int index = optString.indexOf(c);
						if (index == -1 || c == ':') {
							reportError("illegal option", c);
							c = '?';
						} else {
							if (index < optString.length() - 1 &&
									optString.charAt(index + 1) == ':') {
								if (charPos != slen - 1) {
									// arg is in the same string, eg -oArg
									optArg = s.substring(charPos + 1);
									charPos = slen - 1;
								} else {
									optIndex++;
									if (optIndex >= argCount ||
											(args[optIndex].startsWith("-") &&
											(args[optIndex].length() < 2 ||
											(optString.indexOf(args[optIndex].
													charAt(1)) != -1 &&
											args[optIndex].charAt(1) != ':')))) {
										// next argument is not the value
										// for this option
										reportError("option '" + c + "' " +
												"requires an argument", c);
										optArg = null;
										optIndex--;
										c = '?';
									} else {
										// argument is the next parameter
										optArg = args[optIndex];
									}
								}
							}
						}
						charPos++;
						if (charPos >= slen) {
							optIndex++;
							charPos = 1;
						}
						return c;
					}
				}
			}
		}
	}
	/**
	 * Error reporting hook; currently does nothing.
	 * @param msg the error message
	 * @param optionChar the option char that caused the problem
	 */
	private void reportError(String msg, char optionChar) {

	}

	/**
	 * Creates a command line option parser.
	 * @param args the arguments to the application
	 * @param optString the characters of the options, options which require
	 * arguments are followed by a colon ':'
	 */
	public OptionParser(String[] args, String optString) {
		this.args = args;
		argCount = this.args.length;
		this.optString = optString;
		optIndex = 0;
		charPos = 1;
		optArg = null;
	}
}
