package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

public class PatternRule extends Rule {
	public Category[] tokens;
	public String name = "unnamedRule";
    /** The tags associated with this rule */
    public int[] tags;


	/**
	 * Construct a pattern rule by parsing a list of tokens.
	 * Construct a rule using a supplied dictionary to
     * parse the token names.
	 * @param pattern Whitespace-separated list of token names. The list
	 * may end with -> followed by the tag(s) of the rule.
	 * @param defname Name prefix of the rule; the pattern is appended to it.
     * @param dict Dictionary to use.
	 */
	public PatternRule (final String pattern, final String defname, final Dictionary dict) {

		String rulestr;
        String out = "";

		// Name is the default name followed by the pattern.
		name = defname + ": " + pattern;

		// now take the string and make a series of categories
		if (pattern.length() > 0) {
			Vector tmptokens = new Vector(pattern.length());
			final StringTokenizer st = new StringTokenizer(pattern, " \t\n\r");

			while (st.hasMoreTokens()) {
				rulestr = st.nextToken();
                if (!rulestr.equals("->")) {
                    tmptokens.addElement(dict.lookupCategory(rulestr));
                } else {
                    if (st.hasMoreTokens()) {
                        out = st.nextToken();
                    } else {
                        out = "";
                    }
                    if (st.hasMoreTokens()) {
                        System.out.println("*** ERROR *** extra final element(s) in: \n    " + pattern);
                    }
                    break;
                }
			}
			tokens = new Category[tmptokens.size()];
			tmptokens.copyInto(tokens);
		} else {
			tokens = new Category[0];
		}
        tags = AbstractSuggester.parseIntList(out);
	}

	/**
	 * No-argument constructor.
	 */
	public PatternRule() {
	}

	public synchronized String toString() {
		return name;
	}

    public PatternRule(Rule rule, String name, Dictionary dict) {
        String[] tokenNames = rule.tokenNames;
        Category[] tokens = new Category[tokenNames.length];
        for (int i = 0; i < tokenNames.length; i++) {
            tokens[i] = dict.lookupCategory(tokenNames[i]);
        }
        this.tokens = tokens;
        this.tags = rule.tagIds;
        this.name = name;
    }

}
