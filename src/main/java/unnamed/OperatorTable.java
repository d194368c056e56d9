package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class OperatorTable {
	// table of regular operators:
	//  <description>, <identifier>, <priority>
	static final String[] OPERATOR_TABLE = new String[] {
		"<exact>, exact, 0", "<morph>, morph, 0", "<expand>, expand, 0", "<wild>, wild, 0",
		"<and>, and, 5", "<or>, or, 4", "<not>, not, 1", "<sand>, sand, 5", "<sor>, sor, 4", "<case>, case, 1",
		"<cut>, cut, 6", "<weight>, weight, 2", "<within>, within, 2", "<passage>, passage, 3",
		"<pand>, pand, 3", "<sequence>, sequence, 3", "<not-in>, not-in, 1", "<not-near>, not-near, 1",
		"<tor>, tor, 3", "<phrase>, phrase, 2", "<hide>, hide, 0", "<count>, count, 0", "<if>, if, 0",
		"<position>, position, 0", "<field>, field, 6", "<contains>, contains, 2", "<is>, is, 2",
		"<begins>, begins, 2", "<finishes>, finishes, 2", "<starts>, starts, 2", "<ends>, ends, 2",
		"<less>, less, 2", "<equals>, equal, 2", "<greater>, greater, 2", "<leq>, leq, 2", "<geq>, geq, 2",
		"<matches>, matches, 2", "<substring>, substring, 2", "<word>, exact, 0", "<near>, near, 2",
		"<plus>, plus, 0", "<minus>, minus, 0", "<stem>, morph, 0", "<not-equal>, not-equal, 2",
		"<wildcard>, wild, 0", "<iterate>, iterate, 2", "<und>, and, 5", "<oder>, or, 4", "<nicht>, not, 1",
		"<sund>, sand, 5", "<soder>, sor, 4", "<et>, and, 5", "<ou>, or, 4", "<pas>, not, 1", "<set>, sand, 5",
		"<sou>, sor, 4", "<toder>, tor, 3", "<tou>, tor, 3", "<non>, not, 1"
	};

	public static final Object[] EMPTY_ARRAY = new Object[0];
	public static final Object OBJECT_ARRAY_CLASS = EMPTY_ARRAY.getClass();
	public static final String[] OPERATOR_NAMES = new String[] {
		"exact", "morph", "expand", "wildcard",
		"and", "or", "not", "sand", "sor", "case", "cut",
		"weight", "within", "passage", "pand", "sequence",
		"not-in", "not-near", "tor", "phrase", "hide", "count", "if", "position",
		"field",
		"contains", "is", "begins", "finishes", "starts", "ends",
		"less", "equal", "greater", "leq", "geq", "matches", "substring",
		"word", "near", "plus", "minus", "stem", "not-equal", "wild",
		"iterate"
	};
	public static boolean flattenNested = true;

	public static final QueryElement NULL_QUERY_ELEMENT =
		new QueryElement(-1, new Object[0], "nullQueryElement");

	protected static String logName = "QueryReader";

	// debugging:
	public static boolean debugEnabled = false;

	// properties:
	public int defaultWeight;
	public boolean defaultExpandTerms;
	public int defaultMaxTerms;
	public int defaultOperator;
	public int defaultNearDistance;
	public int defaultTermOp;

	// actual values for the current query:
	public int queryTermCount;
	public int nearDistance;
	public int currentWeight;
	public boolean expandTerms;
	public int maxTerms;

	protected final String[] englishOperators;

	protected final String[] defaultOperatorNames;

	// table of base priorities of operators
	// corresponds to the line numbers in the operator table
	// priority < 2 indicates the end of an initialized constituent
	protected final int[] basePrecedence;

	// table of base operator codes
	protected final int[] baseCodes;

	public boolean stemEnabled;
	public boolean strictArguments;
	public boolean oneCharWords;
		// use one character query terms
	public String pathSeparator;
	public String pairSeparator;
		// separator for field IDs

	public boolean keepUnstemmed;
	public boolean commaSeparated;
	public boolean legacyFieldOps;
	public boolean allowAdjacentOps;
	public boolean ignoreCase;
	public int wildcardSpan;
	public boolean stemAllTerms;
	public boolean wrapSingleTerm;
	public boolean nearAllowsOps;

	public int termOperator;
	public int defaultTermField;
	public int queryMode;

	/**
	 * AND operator, default "and"
	 */
	public String andOperator;

	/**
	 * OR operator, default "or"
	 */
	public String orOperator;

	/**
	 * NOT operator, default "not"
	 */
	public String notOperator;

	/**
	 * specifies the stemmer to be used
	 */
	public TokenCollector stemmer;

	/**
	 * a text handler to process input text, currently only for stemming
	 */
	public TextAccumulatingHandler analyzer;

	// error messages
	protected String[] errorMessages;

	/**
	 * error message log
	 */
	public String errorLog;

	/**
	 * list of valid names for all operators (lower case)
	 */
	protected String[] operatorNames;

	/**
	 * list of the internal names for all operators (lower case)
	 */
	protected String[] localizedOperators;

	protected String nearPrefix;

	/**
	 * list of the priorities for all operators (in the same order as the names)
	 */
	protected int[] precedences;

	/**
	 * list of the codes for all operators (in the same order as the names)
	 */
	protected int[] operatorCodes;

	/**
	 * number of reserved operators
	 */
	protected int builtinOpCount;

	/**
	 * list of custom operators
	 */
	protected List customOperators;

	/**
	 * list of numeric constants for <near/n> operators
	 */
	protected List nearNumbers;

	protected TextFilter textFilterRef;

	protected Locale locale;

	protected Logger logger;
	public boolean loggingEnabled;

	// internal variables:
	protected int tokenStart;
	protected int tokenEnd;
	protected char currentChar;
	protected int charIndex;
	// scanner state: 0 after a backslash, 1 inside quotes, 2 inside a word,
	// 3 between tokens, 4 inside an operator made of special characters
	protected int scanState;
	protected int pendingMode;
	protected int parenDepth;
	protected Vector operandStack;
	protected Object pending;
	protected Stack parenStack;
	protected StringBuffer tokenBuffer;
	protected String currentText;
	protected String lowerText;
	protected String currentOpName;
	protected int currentOpCode;
	protected int currentTokenCode;
	protected int currentPrecedence;
	protected int lastOperatorCode;
	protected OpToken lastOpToken;
	protected OpToken currentOp;
	protected Object firstOperand;
	protected Object[] parsedResult;
	protected Object lastOperand;
	protected List termList;
	protected List pendingTerms;
	protected boolean hasErrors;
	protected String nearValue;
	public String[][] filterValues;

	// query parameters:
	public SortKey[] sortSpecs;
	public List sources;
	public int termCount = 0;

	// the query hierarchy
	public QueryElement[] queryTerms;

	public OperatorTable() {
		defaultNearDistance = 20;
		defaultWeight = 0;
		defaultExpandTerms = false;
		defaultMaxTerms = 50;
		queryTermCount = 0;
		nearDistance = 20;
		currentWeight = 0;
		expandTerms = false;
		maxTerms = 50;
		sortSpecs = null;
		filterValues = null;
		englishOperators = new String[] {"<exact>", "<morph>", "<expand>", "<wildcard>", "<and>", "<or>", "<not>", "<sand>", "<sor>",
			"<case>", "<cut>", "<weight>", "<within>", "<passage>", "<pand>", "<sequence>", "<not-in>",
			"<not-near>", "<tor>", "<phrase>", "<hide>", "<count>", "<if>", "<position>", "<field>", "<contains>",
			"<is>", "<begins>", "<finishes>", "<starts>", "<ends>", "<less>", "<equals>", "<greater>", "<leq>",
			"<geq>", "<matches>", "<substring>", "<word>", "<near>", "<plus>", "<minus>", "<stem>", "<not-equal>",
			"<wild>", "<iterate>", "<und>", "<oder>", "<nicht>", "<sund>", "<soder>", "<et>", "<ou>", "<pas>",
			"<set>", "<sou>", "<toder>", "<tou>", "<non>"};
		defaultOperatorNames = new String[] {
			"exact", "morph", "expand", "wild",
			"and", "or", "not", "sand", "sor", "case", "cut",
			"weight", "within", "passage", "pand", "sequence",
			"not-in", "not-near", "tor", "phrase", "hide", "count", "if", "position",
			"field",
			"contains", "is", "begins", "finishes", "starts", "ends",
			"less", "equal", "greater", "leq", "geq", "matches", "substring",
			"word", "near", "plus", "minus", "stem", "not-equal", "wild",
			"iterate",
			"and", "or", "not", "sand", "sor",
			"and", "or", "not", "sand", "sor",
			"tor", "tor", "not"
		};
		baseCodes = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
			27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 3, 45, 4, 5, 6, 7, 8, 4, 5, 6, 7, 8,
			18, 18, 6};
		basePrecedence = new int[] {0, 0, 0, 0, 5, 4, 1, 5, 4, 1, 6, 2, 2, 3, 3, 3, 1, 1, 2, 2, 0, 0, 0, 0, 6, 2, 2, 2, 2, 2, 2, 2,
			2, 2, 2, 2, 2, 2, 0, 2, 0, 0, 0, 2, 0, 2, 4, 3, 1, 4, 3, 4, 3, 1, 4, 3, 2, 2, 1};
		stemEnabled = true;
		strictArguments = true;
		oneCharWords = true;
		pathSeparator = "/";
		pairSeparator = ": ";
		keepUnstemmed = false;
		commaSeparated = false;
		legacyFieldOps = false;
		allowAdjacentOps = true;
		ignoreCase = false;
		wildcardSpan = 3;
		stemAllTerms = true;
		wrapSingleTerm = true;
		nearAllowsOps = false;
		defaultOperator = 14;
		defaultTermOp = 38;
		termOperator = 19;
		defaultTermField = 0;
		queryMode = 1;
		andOperator = "and";
		orOperator = "or";
		notOperator = "not";
		stemmer = null;
		analyzer = null;
		nearPrefix = "<near/";
		errorMessages = new String[0];
		operatorNames = englishOperators;
		localizedOperators = defaultOperatorNames;
		precedences = basePrecedence;
		operatorCodes = baseCodes;
		builtinOpCount = operatorNames.length;
		customOperators = new ArrayList();
		nearNumbers = new ArrayList();
		textFilterRef = null;
		locale = null;
		logger = Logger.getInstance();
		loggingEnabled = false;
	}

	public String getOperatorName(int opCode) {
		if (opCode < 0)
			return null;
		if (opCode < builtinOpCount)
			return operatorNames[opCode];
		else
			if (opCode < builtinOpCount + customOperators.size())
				return (String) customOperators.get(opCode-builtinOpCount);
			else
				return null;
	}
	public int getPrecedence(int opCode) {
		if (opCode < 0)
			return -1;
		if (opCode < precedences.length)
			return precedences[opCode];
		else
			if (opCode < builtinOpCount + customOperators.size())
				return precedences[12];
			else
				return -1;
	}
	public int getOperatorCode(int opCode) {
		if (opCode < 0)
			return -1;
		if (opCode < builtinOpCount)
			return operatorCodes[opCode];
		else
			if (opCode < builtinOpCount + customOperators.size())
				return operatorCodes[12];
			else
				return -1;
	}

	/**
	 * generate a string representation of an object
	 *
	 * @param argument the object to be displayed
	 * @param quote if <tt>true</tt> strings will be enclosed in double quote characters
	 * @return a string equivalent to the input that satisfies the query grammar
	 */
	public static String toQueryString(Object argument, boolean quote) {
		if (argument == null)
			return "null";
		if ((argument.getClass() == OBJECT_ARRAY_CLASS)
				|| (argument instanceof String[][])
				|| (argument instanceof String[])
				|| (argument instanceof Object[]))
		{
			Object [] arguments = (Object[]) argument;
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append('(');
			for (int i = 0; i < arguments.length; i++) {
				if (i > 0)
					queryBuffer.append(' ');
				queryBuffer.append(toQueryStringQuoted(arguments [i]));
			}
			queryBuffer.append(')');
			return queryBuffer.toString();
		}
		if (argument instanceof Vector) {
			Object [] arguments = new Object [((Vector) argument).size()];
			((Vector) argument).copyInto(arguments);
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append('(');
			for (int i = 0; i < arguments.length; i++) {
				if (i > 0)
					queryBuffer.append(' ');
				queryBuffer.append(toQueryStringQuoted(arguments [i]));
			}
			queryBuffer.append(')');
			return queryBuffer.toString();
		}
		if (quote && (argument instanceof String))
			return new StringBuffer().append("\"").append(argument.toString()).append("\"").toString();

		if (argument instanceof Query)
			return argument.toString();

		return argument.toString();
	}

	/**
	 * generate a string representation of an object, strings in double quotes
	 *
	 * @param argument the object to be displayed
	 * @return a string equivalent to the input that satisfies the query grammar
	 */
	public static String toQueryStringQuoted(Object argument) {
		return toQueryString(argument, true);
	}

	/**
	 * tokenize a query string
	 *
	 * @param query the input query string
	 * @return the tokenized query
	 * @see OpToken
	 */
	public Object [] tokenize(String query) {
		return tokenizeChars(query.toCharArray());
	}

	/**
	 * parse a short date and return its time in milliseconds as a string
	 *
	 * @param text the date text
	 * @return the milliseconds or <tt>null</tt> if the text is not a date
	 */
	public String parseDate(String text) {
		if (text == null)
			return null;
		try {
			Date date = DateFormat.getDateInstance(DateFormat.SHORT).parse(text);
			if (date != null)
				return String.valueOf(new Long(date.getTime()));
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * parse a query string with default parameters
	 */
	public Query parseWithDefaults(int mode, String query, List sources,
			String sortSpec, int numHits, int minScore, int truthCut)
	{
		return parse(mode, query, sources, sortSpec,
				numHits, minScore, truthCut,
				expandTerms, null
				);
	}

	/**
	 * parse a query string
	 *
	 * @param mode the query mode
	 * @param query a text string with the query text
	 * @param sources a list of the sources to be retrieved
	 * @return a query object in internal representation
	 */
	public Query parse(int mode, String query, List sources,
			String sortSpec, int numHits, int minScore, int truthCut,
			boolean expand, String parseFilterString)
	{
		// initialize:

		queryTermCount = termCount;
		nearDistance = defaultNearDistance;
		currentWeight = defaultWeight;
		expandTerms = defaultExpandTerms;
		maxTerms = defaultMaxTerms;
		queryTerms = null;
		this.sources = sources;
		sortSpecs = null;
		filterValues = null;

		errorLog = "";

		termList = new ArrayList();
		pendingTerms = new ArrayList();

		if (query != null && query.endsWith("?") && (defaultOperator == 13 || defaultOperator == 14 || (query.startsWith("<") && query.toLowerCase().startsWith("<passage>")
				|| query.toLowerCase().startsWith("<pand>"))) && query.indexOf("*") < 0 && query.indexOf("?") == query.length()-1
				&& query.toLowerCase().indexOf("<wild>") < 0 && query.toLowerCase().indexOf("<wildcard>") < 0)
			query = query.substring(0, query.length()-1);

		if (query != null) {
			// split query into parts
			queryTerms = buildQueries(tokenize(unescapeUnicode(query)));
		} else
			queryTerms = buildQueries(tokenize(" "));

		if (queryTerms.length > 1) {
			// join several top level elements with the default operator
			QueryElement andQueryElement = new QueryElement(this);
			if (mode == 1)
				andQueryElement.type = 13;
			else
				andQueryElement.type = defaultOperator;
			andQueryElement.args = queryTerms;
			andQueryElement.name = getOperatorName(defaultOperator);
			queryTerms = new QueryElement[] { andQueryElement };
		}

		if (sortSpec != null && sortSpec.length() > 0) {
			sortSpecs = parseSortSpecs(sortSpec);
		}
		if (parseFilterString != null && parseFilterString.length() > 0) {
			filterValues = parseFieldValues(parseFilterString);
		}

		if (errorLog.length() == 0)
			errorLog = null;

		Query result = new Query(mode, queryTerms, this.sources, sortSpecs,
				numHits, minScore, truthCut,
				this.errorLog, expand, filterValues,
				this);

		return result;
	}

	/**
	 * tokenize a query given as a character array
	 *
	 * @param chars the input query string as a character array
	 * @return the tokenized query
	 * @see OpToken
	 */
	public Object [] tokenizeChars(char [] chars) {
		int charCount;

		// initialize:

		operandStack = new Vector();
		parenStack = new Stack();

		parenDepth = 0;
		currentOpCode = -1;
		currentOpName = null;
		lastOperatorCode = -1;
		lastOpToken = null;
		lastOperand = null;
		hasErrors = false;
		scanState = 3;

		// scan the query:

		charCount = chars.length;
		tokenStart = 0;
		tokenEnd = 0;
		for (int i = 0; i < charCount; i++) {
			currentChar = chars[i];
			charIndex = i;
			scanChar();
		}
		charIndex = charCount;
		tokenEnd = charCount;
		finish();

		// wrap the result into an object array:

		if (operandStack.size() > 1 && operandStack.elementAt(0) instanceof OpToken)
			popGroup();

		parsedResult = new Object[operandStack.size()];
		if (operandStack.size() > 0)
			operandStack.copyInto(parsedResult);

		return parsedResult;
	}

	/**
	 * check whether a character is a hex digit
	 *
	 * @param hex the character
	 * @return <tt>true</tt> for 0-9, A-F and a-f
	 */
	public static final boolean isHexDigit(char hex) {
		return ((hex <= '9') & (hex >= '0'))
		| ((hex <= 'F') & (hex >= 'A'))
		| ((hex <= 'f') & (hex >= 'a'));
	}

	/**
	 * retrieve the operator code corresponding to a token
	 *
	 * @param operator a token object or its operator code
	 * @return the operator code or -1 if it is not associated with a token
	 */
	public static final int toOperatorCode(Object operator) {
		int i;

		if (operator instanceof Integer) {
			i = ((Integer)operator).intValue();
			if (i >= 0 && i < OPERATOR_NAMES.length){
				return i;
			}
		} else if (operator instanceof OpToken) {
			i = ((OpToken)operator).id;
			if (i >= 0 && i < OPERATOR_NAMES.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * replace \\uXXXX escape sequences by the characters they stand for
	 *
	 * @param input the input text
	 * @return the unescaped text
	 */
	public static final String unescapeUnicode(String input) {
		char [] inChars, outChars;
		String arg;
		int len, op, ip, hex;

		inChars = input.toCharArray();
		len = inChars.length;
		outChars = new char[len];
		ip = op = 0;
		while (ip < len) {
			if (inChars[ip] == '\\' && (ip + 5 < len) &&
					(inChars[ip+1] == 'u' || inChars[ip+1] == 'U') &&
					isHexDigit(inChars[ip+2]) &&
					isHexDigit(inChars[ip+3]) &&
					isHexDigit(inChars[ip+4]) &&
					isHexDigit(inChars[ip+5]))
			{
				arg = new String(inChars, ip+2, 4);
				try {
					hex = Integer.parseInt(arg, 16);
					outChars[op++] = (char)hex;
					ip += 6;
				} catch (Exception e) {
					outChars[op++] = inChars[ip++];
					continue;
				}
			} else
				outChars[op++] = inChars[ip++];
		}

		return new String(outChars, 0, op);
	}

	/**
	 * include current operator token in result
	 */
	protected void pushToken() {
		currentOp = new OpToken(this, currentOpCode, currentText, tokenStart, tokenEnd);
		currentPrecedence = currentOp.precedence;
		currentTokenCode = currentOp.code;
		if (currentPrecedence <= 1) {
			operandStack.addElement(currentOp);
			return;
		}

		if (operandCount() <= 0) {
			if (parenDepth <= 0 || inParenGroup())
				pushStack();
			if (currentOpCode >= builtinOpCount) {
				operandStack.addElement(currentOp);
				nearValue = (String) nearNumbers.get(currentOpCode-builtinOpCount);
				operandStack.addElement(nearValue);
			} else if ((currentTokenCode >= 25 && currentTokenCode <= 37) || currentTokenCode == 43) {
				// a comparison operator is wrapped into a field operator
				currentOpCode = 24;
				lowerText = getOperatorName(24);
				OpToken op = new OpToken(this, currentOpCode, lowerText, tokenStart, tokenEnd);
				operandStack.addElement(op);
				operandStack.addElement(currentOp);
				currentOp = op;
			} else
				operandStack.addElement(currentOp);
			currentOpName = lowerText;
			lastOperatorCode = currentOp.code;
			lastOpToken = currentOp;
			return;
		}
		if (peekStack(0) instanceof OpToken) {
			if (((OpToken)peekStack(0)).code == 24 && operandCount() == 1 && ((currentTokenCode >= 25 && currentTokenCode <= 37) || currentTokenCode == 43)) {
				operandStack.addElement(currentOp);
				return;
			}
			if (allowAdjacentOps) {
				pushStack();
				pushToken();
				return;
			}
			addError(27, "illegal adjacent operators:", new StringBuffer().append(operatorLabel(peekStack(0))).append(" ").append(currentText).toString(), tokenStart, tokenEnd);
			hasErrors = true;
			return;
		}
		lastOperand = operandStack.lastElement();
		handleOperator();
	}

	/**
	 * place a binary operator relative to the pending operands
	 */
	protected void handleOperator() {
		if (operandCount() > 0 && (firstOperand = peekOperand(0)) instanceof OpToken
				&& (((OpToken) firstOperand).code != 12 || currentOpCode >= builtinOpCount)) {
			reduceStack();
		} else if (operandCount() > 1 && !(firstOperand instanceof OpToken)
				&& getPrecedence(defaultOperator) < currentOp.precedence) {
			popGroup();
			operandStack.addElement(operandStack.elementAt(0));
			operandStack.setElementAt(currentOp, 0);
			operandStack.addElement(currentOp);
			currentOpName = lowerText;
			lastOperatorCode = currentOp.code;
			lastOpToken = currentOp;
		} else {
			shiftOperator();
		}
	}

	/**
	 * reduce or expand the explicit search stack for precedences
	 */
	protected void reduceStack() {
		Object opToken;

		while ((parenDepth > 0) && !inParenGroup() && needsReduction()) {
			popGroup();
		}

		lastOperand = operandStack.lastElement();

		if ((parenDepth == 0) && needsReduction()) {
			popGroup();
			lastOperand = operandStack.lastElement();
			shiftOperator();
		}

		if (lastOpToken != null && lastOpToken.id == currentOpCode
				&& ((currentTokenCode >= 4 && currentTokenCode <= 8) ||
					currentTokenCode == 13 || currentTokenCode == 14 ||
					currentTokenCode == 15 || currentTokenCode == 18 ||
					currentTokenCode == 19 || currentTokenCode == 39 ||
					currentOpCode >= builtinOpCount))
		{
			// same operator again: keep the operator token at the end
			if (operandStack.size() > 2 && isOperatorAt(1)) {
				opToken = operandStack.elementAt(operandStack.size() - 2);
				operandStack.setElementAt(opToken, operandStack.size() - 1);
				operandStack.setElementAt(lastOperand, operandStack.size() - 2);
			}
			return;
		}

		if (lastOperatorCode >= 0 && currentPrecedence >= lastOpToken.precedence) {
			shiftOperator();
		} else {
			lastOperand = operandStack.lastElement();
			if (lastOperand != null && lastOperand instanceof OpToken) {
				if (allowAdjacentOps) {
					pushStack();
					pushToken();
				} else {
					addError(28, "illegal adjacent operators:", new StringBuffer().append(((OpToken)lastOperand).text).append(" ").append(currentText).toString(), tokenStart, tokenEnd);
					hasErrors = true;
				}
				return;
			}
			shiftOperator();
		}
	}

	protected boolean needsReduction() {
		if (((lastOperatorCode >= 0 && currentPrecedence > lastOpToken.precedence) ||
				((lastOperatorCode == 13 || lastOperatorCode == 14 || lastOperatorCode == 15) &&
						(currentTokenCode == 4 || currentTokenCode == 5 || currentTokenCode == 6))) &&
						!isPendingFieldOp())
		{
			return true;
		}
		if (lastOperatorCode == 24 && peekOperand(1) instanceof OpToken && ((OpToken)peekOperand(1)).code != 25)
			return true;
		return (lastOperatorCode == 12) && (currentTokenCode == 12);
	}

	protected boolean isPendingFieldOp() {
		return (lastOperatorCode == 24 && peekOperand(1) instanceof OpToken && ((OpToken)peekOperand(1)).code != 25);
	}

	/**
	 * push an operator on the explicit search stack
	 *
	 * <p>
	 * The previous operand is associated with the new operator.
	 */
	protected void shiftOperator() {
		OpToken op;

		operandStack.removeElementAt(operandStack.size() - 1);
		pushStack();
		if ((currentTokenCode >= 25 && currentTokenCode <= 37) || currentTokenCode == 43) {
			// associate field operator with last term

			currentOpCode = 24;
			lowerText = getOperatorName(24);
			op = new OpToken(this, 24, lowerText, tokenStart, tokenEnd);
			operandStack.addElement(op);
			operandStack.addElement(currentOp);
			operandStack.addElement(lastOperand);
			currentText = lowerText;
			currentPrecedence = op.precedence;
			currentOp = op;
		} else {
			if (currentOpCode >= builtinOpCount) {
				nearValue = (String)nearNumbers.get(currentOpCode-builtinOpCount);
				operandStack.addElement(currentOp);
				operandStack.addElement(nearValue);
				operandStack.addElement(lastOperand);
			} else {
				operandStack.addElement(currentOp);
				operandStack.addElement(lastOperand);
			}
		}

		if (currentTokenCode < 24 || currentTokenCode > 37 && currentTokenCode != 43) {
			// associate operator with operands

			operandStack.addElement(currentOp);
		}

		currentOpName = lowerText;
		lastOperatorCode = currentOp.code;
		lastOpToken = currentOp;
	}

	/**
	 * retrieve the index of an operator name
	 *
	 * @param operator the operator string
	 * @return the index or -1 if it is not an operator name
	 */
	public int getOperatorIndex(Object operator) {
		if (operator instanceof String) {
			String s = ((String)operator).toLowerCase();
			for (int i = 0; i < builtinOpCount; i++) {
				if (s.equals(operatorNames[i])) {
					return i;
				}
			}
			for (int i = 0; i < customOperators.size(); i++) {
				if (s.equals((String) customOperators.get(i))) {
					return builtinOpCount + i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * retrieve the operator code associated with an operator string
	 *
	 * @param operator an <tt>OpToken</tt> or the string representation
	 * @return the operator code or -1 if it is not associated with a token
	 */
	public int getOperatorCode(Object operator) {
		String s;
		int i;
		if (operator instanceof OpToken)
			return ((OpToken)operator).code;
		if (operator instanceof String) {
			s = ((String)operator).toLowerCase();
			for (i = 0; i < localizedOperators.length; i++) {
				if (s.equals(localizedOperators[i])) {
					return i;
				}
			}
			for (i = 0; i < customOperators.size(); i++) {
				if (s.equals((String) customOperators.get(i))) {
					return 12;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * retrieve the operator name for a code constant
	 *
	 * @param opCode a token code
	 * @return the operator name or <tt>null</tt> if the code is not associated with an operator
	 */
	public static final String lookupName(int opCode) {
		if (opCode < OPERATOR_NAMES.length && opCode >= 0)
			return OPERATOR_NAMES[opCode];
		else
			return null;
	}

	public static boolean isOperatorToken(int type) {
		if (type < 0)
			return false;
		return type >= 25 && type <= 37 || type == 43 || type == 45;
	}

	protected String getErrorMessage(int errorCode) {
		if (errorCode < errorMessages.length && errorCode >= 0)
			return errorMessages[errorCode];
		else
			return null;
	}

	/**
	 * build an operator string from an operator object
	 *
	 * @param object an object found in an operand list
	 * @return a string representation
	 */
	public static final String operatorLabel(Object object) {
		if (object == null)
			return null;
		if (object instanceof String)
			return (String) object;
		if (object instanceof OpToken)
			return ((OpToken) object).text;
		else
			return null;
	}

	/**
	 * count the terms of a query element
	 *
	 * @param qe query element
	 * @return the number of terms, 0 for boolean and field operators
	 */
	public int countWords(QueryElement qe) {
		int i, count;
		Object [] values;

		if ((qe.type <= 3 && qe.type >= 0) || qe.type == 18 || qe.type == 44 || qe.type == 42 || qe.type == 38) {
			return 1;
		}
		if ((qe.type <= 8 && qe.type >= 4) || qe.type == 16 || qe.type == 17 ||
				qe.type == 24 || qe.type == 45)
		{
			return 0;
		}

		count = 0;
		values = qe.args;

		for (i = 0; i < values.length; i++) {
			if (values[i] instanceof QueryElement) {
				count += countWords((QueryElement)values[i]);
			}
		}
		return count;
	}

	/**
	 * compare two objects, arrays element by element
	 *
	 * @param candidate the candidate object
	 * @param reference the reference object
	 * @return <tt>true</tt> if both are equal strings or arrays of equal elements
	 */
	public boolean deepEquals(Object candidate, Object reference) {
		int i;

		if (candidate == reference)
			return true;
		if ((candidate == null) && (reference != null))
			return false;
		if ((reference == null) && (candidate != null))
			return false;

		if ((candidate instanceof String) && (reference instanceof String)
				&& candidate.equals(reference))
		{
			return true;
		}
		if ((candidate instanceof Object[]) &&
				(reference instanceof Object[]) &&
				(((Object[]) candidate).length == ((Object[]) reference).length))
		{
			for (i = 0; i < ((Object[]) candidate).length ; i++) {
				if (!deepEquals(((Object[]) candidate)[i], ((Object[]) reference)[i]))
					return false;
			}
			return true;
		}
		return false;
	}

	protected void finish() {
		if (scanState == 0) {
			tokenBuffer.append(' ');
			scanState = pendingMode;
		}

		switch (scanState) {
		case 1:
		case 2:
			emitToken();
			scanState = 3;
			break;
		case 4:
			currentChar = ' ';
			emitSingleCharToken();
			break;
		default:
			break;
		}

		while (parenDepth > 0) {
			while ((parenDepth > 0) && !inParenGroup())
				popGroup();
			if (inParenGroup())
				operandStack.removeElementAt(0);
			if (parenDepth > 0)
				popGroup();
		}
	}

	protected void logError(int errorCode, String errorMessage, Object argument) {
		String message = errorMessage;
		if (argument != null)
			message = new StringBuffer().append(message).append(" ").append(argument.toString()).toString();
		Logger.error(logName, 1, new StringBuffer().append("Error: ").append(errorCode).append(":  ").append(message).toString());
	}
	protected void addError(int errorCode, String errorMessage, Object argument, int start, int end) {
		String message = getErrorMessage(errorCode), prefix;
		if (message == null || message.length() < 1)
			message = errorMessage;
		if (argument != null)
			message = new StringBuffer().append(message).append(" ").append(toQueryString(argument, false)).toString();
		prefix = new StringBuffer().append("error ").append(errorCode ).append(": ").append(message).append("; ").toString();

		if (start >= 0 && end >= 0)
			prefix = new StringBuffer().append(String.valueOf(start)).append(",").append(String.valueOf(end)).append(": ").append(prefix).toString();
		errorLog = new StringBuffer().append(errorLog).append(prefix).toString();

		if (loggingEnabled) {
			Logger.error(logName, 5, prefix);
		}
	}
	protected void reportError(int errorCode, String errorMessage, Object argument) {
		addError(errorCode, errorMessage, argument, 0, 0);
	}

	/**
	 * close the current constituent and hand it to the enclosing level
	 */
	protected void popGroup() {
		int pendingCount;
		Object token;
		OpToken op;
		Vector v;
		pendingCount = operandStack.size();
		if (pendingCount <= 0)
			parsedResult = EMPTY_ARRAY;
		else {
			token = operandStack.elementAt(0);
			if (pendingCount > 1 && operandStack.elementAt(pendingCount - 1) instanceof OpToken) {
				addError(29, "Constituent ends with operator", toQueryStringQuoted(operandStack.elementAt(pendingCount - 1)), ((OpToken)operandStack.elementAt(pendingCount - 1)).startPos, ((OpToken)operandStack.elementAt(pendingCount - 1)).endPos);
				hasErrors = true;
				while ((pendingCount = operandStack.size()) > 1 && operandStack.elementAt(pendingCount - 1) instanceof OpToken) {
					operandStack.removeElementAt(pendingCount - 1);
				}
			}
			if (pendingCount == 1 && ((token.getClass() == OBJECT_ARRAY_CLASS) || (token instanceof Object[]))) {
				parsedResult = (Object[]) token;
			} else if (token instanceof String && ((String)token).equals("(")) {
				if (pendingCount != 1) {
					v = new Vector();
					v.addElement(token);
					parenStack.push(v);
					parenDepth++;
					operandStack.removeElementAt(0);
					pendingCount--;

					popGroup();
					return;
				}
				pushStack();
				parsedResult = EMPTY_ARRAY;
			} else if (pendingCount == 1) {
				parsedResult = new Object[2];
				parsedResult[0] = new OpToken(this, defaultTermOp, getOperatorName(defaultTermOp), tokenStart, tokenEnd);
				parsedResult[1] = token;
			} else if (token instanceof OpToken) {
				int opId = ((OpToken)token).id;
				if (pendingCount > 3 && operandStack.elementAt(pendingCount - 2) instanceof OpToken
						&& ((OpToken)operandStack.elementAt(pendingCount - 2)).id == opId)
				{
					operandStack.removeElementAt(pendingCount - 2);
				}
				int opCode = ((OpToken)token).code;
				if (opCode >= 25 && opCode <= 37 || opCode == 43) {
					if (operandStack.size() > 1 && operandStack.elementAt(1) instanceof String) {
						StringTokenizer tokenizer = new StringTokenizer((String) operandStack.elementAt(1), ": ");
						while (tokenizer.hasMoreTokens()) {
							operandStack.addElement(tokenizer.nextToken());
						}
						operandStack.setElementAt(token, 1);
						operandStack.setElementAt(new OpToken(this, 24, getOperatorName(24), tokenStart, tokenEnd), 0);
					} else {
						addError(30, "illegal value for field operator", new StringBuffer().append(getOperatorName(opId)).append(" : ").append(toQueryStringQuoted(peekOperand(1))).toString(), ((OpToken)token).endPos, ((OpToken)token).endPos);
						hasErrors = true;
					}
				} else if (opId >= builtinOpCount) {
					operandStack.setElementAt(new OpToken(this, 12, getOperatorName(12), tokenStart, tokenEnd), 0);
				}
			} else if (pendingCount > 3 && operandStack.elementAt(pendingCount - 2) instanceof OpToken
					&& operandStack.elementAt(0) instanceof OpToken
					&& ((OpToken)operandStack.elementAt(pendingCount - 2)).id == ((OpToken)operandStack.elementAt(0)).id)
			{
				operandStack.removeElementAt(pendingCount - 2);
			}
			parsedResult = new Object[operandStack.size()];
			operandStack.copyInto(parsedResult);
		}
		if (parenDepth > 0) {
			operandStack = (Vector) parenStack.pop();
			parenDepth--;
			if (operandStack.size() > 0) {
				token = operandStack.elementAt(0);
				if (token != null && token instanceof OpToken) {
					lastOpToken = op = (OpToken)token;
					currentOpName = op.text;
					lastOperatorCode = op.code;
				} else {
					currentOpName = null;
					lastOperatorCode = -1;
					lastOpToken = null;
				}
			} else {
				currentOpName = null;
				lastOperatorCode = -1;
				lastOpToken = null;
			}
		} else {
			operandStack = new Vector();
			currentOpName = null;
			lastOperatorCode = -1;
			lastOpToken = null;
		}
		pending = parsedResult;
		pushResult();
	}

	/**
	 * add the pending operand to the operand stack, applying pending unary operators
	 */
	protected void pushResult() {
		while (pending.getClass() == OBJECT_ARRAY_CLASS && ((Object[])pending).length == 1
				&& !(((Object[])pending)[0] instanceof OpToken))
		{
			pending = ((Object[])pending)[0];
		}

		if (pending instanceof String
				&& (((String)pending).length() <= 0
						|| "\"'\u201c\u201d".indexOf(((String)pending).charAt(0)) <= -1)
				&& ((String)pending).indexOf('*') < 0
				&& ((String)pending).indexOf('?') >= 0)
		{
		}

		int i;
		Object op;
		int precedence;
		while (operandCount() > 0 && (op = operandStack.elementAt(i = operandStack.size() - 1)) != null
				&& op instanceof OpToken && (precedence = ((OpToken)op).precedence) > -1 && precedence <= 1)
		{
			operandStack.removeElementAt(i);
			int len;
			Object first;
			int opCode = ((OpToken)op).code;
			if (pending.getClass() != OBJECT_ARRAY_CLASS && !(pending instanceof Object[])
					|| (opCode > 2 || opCode < 0) && opCode != 38 && opCode != 42
					|| (len = ((Object[]) pending).length) <= 0
					|| (first = ((Object[]) pending)[0]) instanceof OpToken
							&& (((OpToken)first).code > 19 || ((OpToken)first).code < 4)
							&& ((OpToken)first).code < builtinOpCount
							&& ((OpToken)first).code != 39)
			{
				if ((opCode <= 3 && opCode >= 0 || opCode == 38 || opCode == 42)
						&& (pending.getClass() == OBJECT_ARRAY_CLASS || pending instanceof Object[])
						&& ((Object[])pending).length > 0
						&& ((Object[])pending)[0] instanceof OpToken
						&& ((OpToken)((Object[])pending)[0]).code == 0)
				{
					// replace the term operator
					((Object[])pending)[0] = op;
					continue;
				}
				Object [] overallTerm = new Object [2];
				overallTerm[0] = op;
				overallTerm[1] = pending;
				pending = overallTerm;
				continue;
			}
			// distribute the term operator over the operands
			Object[] terms = new Object[len];
			int start = 1;
			if (first instanceof OpToken) {
				terms[0] = first;
				if (((OpToken)first).code <= 12 && ((OpToken)first).code >= 10
						|| ((OpToken)first).id >= builtinOpCount)
				{
					terms[1] = ((Object[])pending)[1];
					start = 2;
				}
			} else {
				start = 0;
			}
			for (int k = start; k < len; k++) {
				Object [] v = new Object[2];
				v[0] = op;
				v[1] = ((Object[])pending)[k];
				terms[k] = v;
			}
			pending = terms;
		}

		Object saved = pending;
		int n;
		Object stripped;
		while (operandCount() > 3
				&& !isOperatorAt(0) && isOperatorAt(1) && (stripped = operandStack.elementAt(n = (operandStack.size() - 2)))
				!= null && (stripped instanceof OpToken) && ((OpToken)operandStack.elementAt(0)).id == ((OpToken)stripped).id && !isPendingFieldOp())
		{
			if (((OpToken)operandStack.elementAt(0)).precedence <= getPrecedence(defaultOperator)) {
				operandStack.removeElementAt(n);
				popGroup();
				continue;
			}
			Object operand = operandStack.elementAt(n + 1);
			operandStack.removeElementAt(n + 1);
			pushStack();
			currentOpCode = defaultOperator;
			currentOpName = getOperatorName(currentOpCode);
			currentOp = new OpToken(this, currentOpCode, currentOpName, tokenStart, tokenStart);
			operandStack.addElement(currentOp);
			operandStack.addElement(operand);
			lastOperatorCode = currentOp.code;
			lastOpToken = currentOp;
		}
		pending = saved;
		operandStack.addElement(pending);
	}

	protected boolean inParenGroup() {
		Object first;

		if (operandStack.size() <= 0)
			return false;
		first = operandStack.elementAt(0);
		if (first instanceof String && ((String)first).equals("("))
			return true;
		else
			return false;
	}

	/**
	 * classify the token in the buffer as operator or operand
	 */
	protected void emitToken() {
		currentText = tokenBuffer.toString();

		if (tokenBuffer.length() <= 0) {
			pending = currentText;
			pushResult();
			return;
		}
		lowerText = currentText.toLowerCase();
		currentOpCode = -1;

		char firstChar = currentText.charAt(0);
		if (firstChar != '"' && firstChar != '\'' && firstChar != '\u201c' && firstChar != '\u201d') {
			if (firstChar == '<' && currentText.endsWith(">")) {
				currentOpCode = getOperatorIndex(lowerText);
				if (currentOpCode < 0 && lowerText.startsWith(nearPrefix)) {
					int i = lowerText.indexOf('/');
					String arg = lowerText.substring(i+1, lowerText.length() - 1);
					Integer num = null;
					try {
						num = new Integer(arg);
					} catch (NumberFormatException nfe) {
					}
					if (num == null || !(num.floatValue() >= 0.0F)) {
						reportError(26, "<near/n> operator is illformed:", lowerText);
						hasErrors = true;
						return;
					}
					// must match indices in operator arrays
					currentOpCode = builtinOpCount + customOperators.size();
					customOperators.add(lowerText);
					nearNumbers.add(arg);
				}
			} else if (lowerText.equals("<")) {
				currentOpCode = 31;
			} else if (lowerText.equals(">")) {
				currentOpCode = 33;
			} else if (lowerText.equals("=")) {
				currentOpCode = 32;
			} else if (lowerText.equals("!=")) {
				currentOpCode = 43;
			} else if (lowerText.equals("<=")) {
				currentOpCode = 34;
			} else if (lowerText.equals(">=")) {
				currentOpCode = 35;
			} else if (lowerText.equals("[]")) {
				currentOpCode = 11;
			} else if ((operandStack.size() <= 0 || !(peekOperand(0) instanceof OpToken)
					|| ((OpToken)peekOperand(0)).code != 13 && ((OpToken)peekOperand(0)).code != 14)
					&& (parenDepth != 0 || defaultOperator != 13 && defaultOperator != 14))
			{
				if (lowerText.equals(",")) {
					currentOpCode = 4;
				} else if (lowerText.equals(notOperator)) {
					currentOpCode = 6;
				} else if (operandStack.size() <= 1 || !(peekStack(0) instanceof OpToken)
						|| ((OpToken) peekStack(0)).precedence <= 1)
				{
					if (lowerText.equals(andOperator)) {
						currentOpCode = 4;
					} else if (lowerText.equals(orOperator)) {
						currentOpCode = 5;
					}
				}
			}
		}

		if (currentOpCode >= 0 && (lowerText.startsWith("<") ||
				getPrecedence(currentOpCode) < 2 ||
				(parenDepth == 0 && operandStack.size() == 0) ||
				(operandStack.size() == 1 && "(".equals(operandStack.elementAt(0))) ||
				((operandStack.size() > 0) && !(operandStack.lastElement() instanceof OpToken)) ||
				(operandCount() == 1 && peekOperand(0) instanceof OpToken &&
						((OpToken)peekOperand(0)).code == 24)))
		{
			pushToken();
			return;
		}

		pending = currentText;
		pushResult();
	}

	/**
	 * process the current character of the query
	 */
	protected void scanChar() {
		char firstChar;

		if (currentChar <= 'z' && currentChar >= 'a') {
			switch (scanState) {
			case 0:
				// escaped characters
				if (currentChar == 'n') {
					tokenBuffer.append('\n');
				} else if (currentChar == 't') {
					tokenBuffer.append('\t');
				} else if (currentChar == 'b') {
					tokenBuffer.append('\b');
				} else if (currentChar == 'f') {
					tokenBuffer.append('\f');
				} else if (currentChar == 'r') {
					tokenBuffer.append('\r');
				} else {
					tokenBuffer.append(currentChar);
				}
				if (pendingMode == 3) {
					scanState = 2;
					return;
				}
				scanState = pendingMode;
				return;
			case 3:
				tokenStart = charIndex;
				tokenBuffer = new StringBuffer();
				scanState = 2;
				break;
			default:
				break;
			}
			tokenBuffer.append(currentChar);
		} else if (currentChar == ' ') {
			switch (scanState) {
			case 0:
				tokenBuffer.append(currentChar);
				if (pendingMode == 3) {
					scanState = 2;
					break;
				}
				scanState = pendingMode;
				break;
			case 1:
				tokenBuffer.append(currentChar);
				break;
			case 2:
				tokenEnd = charIndex;
				emitToken();
				scanState = 3;
				break;
			case 4:
				emitSingleCharToken();
				break;
			default:
				break;
			}
		} else if (currentChar <= 'Z' && currentChar >= 'A') {
			switch (scanState) {
			case 0:
				tokenBuffer.append(currentChar);
				if (pendingMode == 3) {
					scanState = 2;
					return;
				}
				scanState = pendingMode;
				return;
			case 3:
				tokenStart = charIndex;
				tokenBuffer = new StringBuffer();
				scanState = 2;
				break;
			default:
				break;
			}
			tokenBuffer.append(currentChar);
		} else if (currentChar == '(') {
			switch (scanState) {
			case 0:
				tokenBuffer.append(currentChar);
				if (pendingMode == 3) {
					scanState = 2;
					return;
				}
				scanState = pendingMode;
				return;
			case 1:
				tokenBuffer.append(currentChar);
				return;
			case 2:
				tokenEnd = charIndex;
				emitToken();
				break;
			case 3:
				break;
			case 4:
				emitSingleCharToken();
				return;
			default:
				return;
			}
			pushStack();
			operandStack.addElement("(");
			currentOpName = null;
			lastOperatorCode = -1;
			lastOpToken = null;
			scanState = 3;
		} else if (currentChar == ')') {
			switch (scanState) {
			case 0:
				tokenBuffer.append(currentChar);
				if (pendingMode == 3) {
					scanState = 2;
					return;
				}
				scanState = pendingMode;
				return;
			case 1:
				tokenBuffer.append(currentChar);
				return;
			case 2:
				tokenEnd = charIndex;
				emitToken();
				break;
			case 3:
				break;
			case 4:
				emitSingleCharToken();
				return;
			default:
				return;
			}
			while (parenDepth > 0 && !inParenGroup())
				popGroup();
			if (inParenGroup())
				operandStack.removeElementAt(0);
			if (parenDepth > 0)
				popGroup();
			else {
				currentOpName = null;
				lastOperatorCode = -1;
				lastOpToken = null;
			}
			scanState = 3;
		} else if (currentChar != '"' && currentChar != '\''
				&& currentChar != '\u201c' && currentChar != '\u201d'
				&& currentChar != '[' && currentChar != ']'
				&& (currentChar < '<' || currentChar > '>')
				&& currentChar != '!' && currentChar != ',')
		{
			if (currentChar == '\\') {
				switch (scanState) {
				case 0:
					tokenBuffer.append(currentChar);
					if (pendingMode == 3) {
						scanState = 2;
						break;
					}
					scanState = pendingMode;
					break;
				case 1:
					pendingMode = 1;
					scanState = 0;
					break;
				case 2:
					pendingMode = 2;
					scanState = 0;
					break;
				case 3:
					tokenStart = charIndex;
					tokenBuffer = new StringBuffer();
					pendingMode = 3;
					scanState = 0;
					break;
				case 4:
					emitSingleCharToken();
					break;
				default:
					break;
				}
			} else if (currentChar != '\0') {
				if (currentChar != '\r' && (currentChar > '\f' || currentChar < '\t') && currentChar != '\u0003'
						&& (currentChar <= '\u00ff' || !Character.isWhitespace(currentChar)))
				{
					switch (scanState) {
					case 0:
						tokenBuffer.append(currentChar);
						if (pendingMode == 3) {
							scanState = 2;
							return;
						}
						scanState = pendingMode;
						return;
					case 3:
						tokenStart = charIndex;
						tokenBuffer = new StringBuffer();
						scanState = 2;
						break;
					default:
						break;
					}
					tokenBuffer.append(currentChar);
				} else {
					// white space and control characters
					switch (scanState) {
					case 0:
						tokenBuffer.append(currentChar);
						if (pendingMode == 3) {
							scanState = 2;
							break;
						}
						scanState = pendingMode;
						break;
					case 1:
						tokenBuffer.append(currentChar);
						break;
					case 2:
						tokenEnd = charIndex;
						emitToken();
						scanState = 3;
						break;
					case 4:
						emitSingleCharToken();
						break;
					default:
						break;
					}
				}
			}
		} else {
			// quotes, brackets and comparison characters
			switch (scanState) {
			case 0:
				tokenBuffer.append(currentChar);
				if (pendingMode == 3) {
					scanState = 2;
					return;
				}
				scanState = pendingMode;
				return;
			case 1:
				tokenBuffer.append(currentChar);
				firstChar = tokenBuffer.charAt(0);
				if ((currentChar == firstChar) &&
						(currentChar == '"' || currentChar == '\'')
					|| (firstChar == '\u201c' && currentChar == '\u201d'))
				{
					tokenEnd = charIndex + 1;
					emitToken();
					scanState = 3;
				}
				return;
			case 2:
				if (currentChar == '\'') {
					tokenBuffer.append(currentChar);
					return;
				}
				tokenEnd = charIndex;
				emitToken();
				break;
			case 3:
				break;
			case 4:
				firstChar = tokenBuffer.charAt(0);
				if ((currentChar == '>') && (firstChar == '<')) {
					tokenBuffer.append(currentChar);
					tokenEnd = charIndex + 1;
					emitToken();
					scanState = 3;
					return;
				}
				if ((currentChar == '=')
						&& (tokenBuffer.length() == 1)
						&& ((firstChar == '>') || (firstChar == '<') || (firstChar == '!')))
				{
					tokenBuffer.append(currentChar);
					tokenEnd = charIndex + 1;
					emitToken();
					scanState = 3;
					return;
				}
				if ((currentChar == ']') && (firstChar == '[')) {
					// emit the bracket contents, then the "[]" operator
					tokenBuffer.deleteCharAt(0);
					tokenStart++;
					tokenEnd = charIndex;
					emitToken();
					tokenBuffer = new StringBuffer();
					tokenBuffer.append("[]");
					tokenStart--;
					tokenEnd = charIndex + 1;
					emitToken();
					scanState = 3;
					return;
				}
				if ((currentChar == ',') && (firstChar == '[') && commaSeparated) {
					tokenBuffer.append(currentChar);
					return;
				}
				emitSingleCharToken();
				return;
			default:
				return;
			}
			tokenStart = charIndex;
			tokenBuffer = new StringBuffer();
			tokenBuffer.append(currentChar);
			if (currentChar != '=' && currentChar != ',') {
				if (currentChar != '>' && currentChar != '<' && currentChar != '!' && currentChar != '[') {
					if (currentChar == ']') {
						tokenEnd = charIndex + 1;
						emitToken();
						scanState = 3;
					} else {
						scanState = 1;
					}
				} else {
					scanState = 4;
				}
			} else {
				tokenEnd = charIndex + 1;
				emitToken();
				scanState = 3;
			}
		}
	}

	/**
	 * emit the first character (or a two-character comparison) of the
	 * buffer as a token and rescan the current character
	 */
	protected void emitSingleCharToken() {
		char savedChar = tokenBuffer.charAt(0);
		StringBuffer savedBuffer = tokenBuffer;
		String token = tokenBuffer.substring(0, 1);
		tokenBuffer.deleteCharAt(0);
		if (tokenBuffer.length() > 0 && tokenBuffer.charAt(0) == '='
				&& (savedChar == '<' || savedChar == '>'))
		{
			token = new StringBuffer().append(token).append("=").toString();
			tokenBuffer.deleteCharAt(0);
		}

		tokenBuffer = new StringBuffer();
		tokenBuffer.append(token);
		tokenEnd = tokenStart + token.length();
		emitToken();
		tokenBuffer = savedBuffer;
		tokenStart = tokenEnd;
		if (tokenBuffer.length() > 0)
			scanState = 2;
		else
			scanState = 3;
		scanChar();
	}

	protected Object peekOperand(int index) {
		int counter = operandStack.size();
		Object first;

		if (index  >= counter || index< 0)
			return null;

		first = operandStack.elementAt(0);
		if (first instanceof String && ((String)first).equals("("))
			if (counter > (index + 1))
				return operandStack.elementAt(index + 1);
			else
				return null;
		else
			return operandStack.elementAt(index);
	}

	protected boolean isOperatorAt(int index) {
		int counter = operandStack.size();
		Object operand;

		if (index >= counter)
			return false;
		else if (index < 0)
			return false;

		if (index == (operandCount() - 2)) {
			operand = peekOperand(0);
			if (operand instanceof OpToken && ((OpToken) operand).code == 24)
				return false;
		}

		operand = operandStack.elementAt(counter - 1 - index);
		if (operand instanceof OpToken)
			return true;
		else
			return false;
	}

	protected int operandCount() {
		int n;
		Object p;

		n = operandStack.size();
		if (n <= 0)
			return 0;
		p = operandStack.elementAt(0);
		if (p instanceof String && ((String)p).equals("(")) // paren group
			return n - 1;
		else
			return n;
	}

	protected Object peekStack(int index) {
		int counter = operandStack.size();

		if (index  >= counter)
			return null;
		else if (index < 0)
			return null;
		return operandStack.elementAt(counter - 1 - index);
	}

	protected void pushStack() {
		parenStack.push(operandStack);
		operandStack = new Vector();
		parenDepth++;
	}

	/**
	 * Takes a list of query structures and builds
	 * an array of query trees from it
	 */
	public QueryElement[] buildQueries(Object[] parts) {

		QueryElement[] newParts;
		if (parts != null) {
			QueryElement part;

			List c = new ArrayList();
			int i;

			if (parts.length > 1 && !(parts [0] instanceof OpToken)) {
				// it is the default operator, but not specified in input
				Object [] operandList = new Object [1 + parts.length];
				operandList [0] = new OpToken(this, defaultOperator);
				for (i = 0; i < parts.length; i++)
					operandList [i + 1] = parts [i];
				parts = new Object [] { operandList };
			}

			for (i = 0; i < parts.length; i++) {
				part = buildQuery(parts[i], false, -1, defaultOperator,
						defaultTermOp);
				if (part != null) {
					c.add(part);
				}
			}

			newParts = new QueryElement[c.size()];
			c.toArray(newParts);
		} else
			newParts = null;
		return newParts;
	}

	/**
	 * Build a query from a query specification
	 *
	 * @param queryObject a specification of the query, can be an array or a string
	 * @param inTerm <tt>true</tt> for nested arguments of term operators
	 * @param parentOp the parent operator, -1 for the hierarchy root
	 * @param defaultOpType the operator used for lists without an operator
	 * @param defaultTermOpType the operator used for plain terms
	 * @return a QueryElement object
	 */
	public QueryElement buildQuery(Object queryObject, boolean inTerm, int parentOp,
			int defaultOpType, int defaultTermOpType)
	{
		if (queryObject == null) {
			if (parentOp >= 4 && parentOp <= 19) {
				// just dropping junk in the query is ok
				return null;
			}
			reportError(0, "null query element", null);
			return NULL_QUERY_ELEMENT;
		}
		if (queryObject instanceof String) {
			QueryElement result = new QueryElement(this);
			String val = (String) queryObject;
			if (val.length() > 0 && "\"'\u201c\u201d".indexOf(val.charAt(0)) > -1) {
				Object [] operandList;
				if (val.charAt(0) != '\'') {
					String opText = stripQuotes(val);
					if (opText == null || opText.length() == 0) {
						if (parentOp >= 4 && parentOp <= 19)
							return null;
						reportError(0, "null query element", opText);
						return NULL_QUERY_ELEMENT;
					}
					List c = new ArrayList();
					c.add(new OpToken(this, 19, getOperatorName(19)));
					if (stemmer != null && analyzer != null) {
						Object stemmed = stemTerm(opText);
						if (stemmed != null)
							return buildQuery(stemmed, inTerm, parentOp, termOperator, defaultTermField);
						if (parentOp >= 4 && parentOp <= 19)
							return null;
						reportError(0, "null query element", opText);
						return NULL_QUERY_ELEMENT;
					}
					StringTokenizer tokens = new StringTokenizer(opText, " ");
					while (tokens.hasMoreTokens()) {
						String token = tokens.nextToken();
						Object[] arg = new Object[2];
						arg[0] = new OpToken(this, defaultTermField, getOperatorName(defaultTermField));
						arg[1] = token;
						c.add(arg);
					}
					if (c.size() < 1) {
						if (parentOp >= 4 && parentOp <= 19)
							return null;
						reportError(0, "null query element", opText);
						return NULL_QUERY_ELEMENT;
					}
					if (c.size() == 2 && c.get(1) instanceof Object[]) {
						operandList = (Object[])c.get(1);
					} else {
						operandList = new Object[c.size()];
						c.toArray(operandList);
					}
				} else {
					// text in single quotes is an exact term
					String opText = val.length() > 1 ? val.substring(1, val.length() - 1) : "";
					if (opText == null || opText.length() == 0) {
						if (parentOp >= 4 && parentOp <= 19)
							return null;
						reportError(0, "null query element", opText);
						return NULL_QUERY_ELEMENT;
					}
					operandList = new Object [2];
					operandList [0] = new OpToken(this, 0, getOperatorName(0));
					operandList [1] = opText;
				}
				return buildQuery(operandList, inTerm, parentOp,
						defaultOpType, defaultTermOpType);
			}
			boolean hasCjk = false;
			for (int k = 0; k < val.length(); k++) {
				if (WordBreakTokenizer.isCjk(val.charAt(k)))
					hasCjk = true;
			}
			if (val.indexOf('*') < 0 && val.indexOf('?') < 0) {
				if (val.length() == 1 && hasCjk) {
					result.type = 44;
					result.name = "ONECHAR";
				} else if (stemEnabled && stemmer != null && analyzer != null) {
					Object stemmed = stemTerm(val);
					if (stemmed == null) {
						if (parentOp >= 4 && parentOp <= 19)
							return null;
						reportError(0, "null query element", val);
						return NULL_QUERY_ELEMENT;
					}
					if (!(stemmed instanceof String))
						return buildQuery(stemmed, true, parentOp, defaultOpType, defaultTermOpType);
					if (!val.equals(stemmed))
						val = (String) stemmed;
					result.type = defaultTermOpType;
					result.name = getOperatorName(defaultTermOpType);
				} else {
					result.type = defaultTermOpType;
					result.name = getOperatorName(defaultTermOpType);
				}
			} else {
				if (hasCjk)
					return buildWildcardQuery(val, parentOp, defaultOpType, defaultTermOpType);
				result.type = 3;
				result.name = getOperatorName(3);
			}
			String[] texts = new String[1];
			texts[0] = val;
			result.args = texts;
			return result;
		}
		if (queryObject.getClass() != OBJECT_ARRAY_CLASS && !(queryObject instanceof Object[])) {
			reportError(1, "ill-formed query element", toQueryStringQuoted(queryObject));
			return NULL_QUERY_ELEMENT;
		}
		Object[] parts = (Object[]) queryObject;
		if (parts.length < 1) {
			// blank elements are ok
			return null;
		}

		if (!(parts[0] instanceof OpToken)) {
			Object[] expanded = new Object[parts.length + 1];
			expanded[0] = new OpToken(this, defaultOpType, getOperatorName(defaultOpType), tokenStart, tokenEnd);
			for (int i = 0; i < parts.length; i++)
				expanded[i + 1] = parts[i];
			return buildQuery(expanded, inTerm, parentOp, defaultOpType, defaultTermOpType);
		}
		int opCode = ((OpToken)parts[0]).code;

		if (opCode == 5 && inTerm) {
			// use relaxed or operator in a term
			opCode = 18;
		}

		// check the number of arguments

		int argCount = parts.length - 1;
		if (argCount < 1 || (opCode == 24 && argCount < 3) || (opCode == 12 && argCount < 3)
				|| (opCode == 39 && argCount < 2) || (opCode == 11 && argCount < 2)
				|| (opCode == 10 && argCount < 2))
		{
			reportError(3, "too few arguments for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(String.valueOf(argCount)).toString());
			return NULL_QUERY_ELEMENT;
		}

		QueryElement result = new QueryElement(this);
		result.type = opCode;
		result.name = operatorLabel(parts[0]);
		int startPos = ((OpToken)parts[0]).startPos;
		int endPos = ((OpToken)parts[0]).endPos;

		if ((opCode >= 0 && opCode <= 3) || opCode == 44 || opCode == 38 || opCode == 42) {
			// term operators
			if (argCount == 1 && parts[1] instanceof Object[] && ((Object[])parts[1]).length > 0
					&& !(((Object[])parts[1])[0] instanceof OpToken))
			{
				// iterate the operator over list elements
				int length = ((Object[])parts[1]).length;
				Object[] expanded = new Object[length + 1];
				expanded[0] = new OpToken(this, defaultOpType, getOperatorName(defaultOpType), tokenStart, tokenEnd);
				for (int i = 0; i < length; i++) {
					Object[] pair = new Object[2];
					pair[0] = parts[0];
					pair[1] = ((Object[])parts[1])[i];
					expanded[i + 1] = pair;
				}
				return buildQuery(expanded, inTerm, parentOp, defaultOpType, defaultTermOpType);
			}
			if (argCount == 1 && parts[1] instanceof String && ((String)parts[1]).length() > 0
					&& "\"'\u201c\u201d".indexOf(((String)parts[1]).charAt(0)) > -1)
			{
				if (((String)parts[1]).charAt(0) == '\'') {
					parts[1] = stripQuotes(parts[1]);
					return buildQuery(parts, inTerm, parentOp, defaultOpType, defaultTermOpType);
				}
				Object stemmed = stemTerm(stripQuotes(parts[1]));
				if (stemmed != null && stemmed instanceof Object[] && ((Object[])stemmed).length > 0) {
					parts[1] = (Object[])stemmed;
					return buildQuery(parts, inTerm, parentOp, defaultOpType, defaultTermOpType);
				}
				parts[1] = stripQuotes(parts[1]);
				return buildQuery(parts, inTerm, parentOp, defaultOpType, defaultTermOpType);
			}
			if (argCount == 1 && parts[1] instanceof Object[] && ((Object[])parts[1]).length > 0
					&& ((Object[])parts[1])[0] instanceof OpToken
					&& ((OpToken)((Object[])parts[1])[0]).code == 0)
			{
				// replace the nested exact operator
				int length = ((Object[])parts[1]).length;
				Object[] merged = new Object[length];
				merged[0] = parts[0];
				for (int i = 1; i < length; i++)
					merged[i] = ((Object[])parts[1])[i];
				return buildQuery(merged, inTerm, parentOp, defaultOpType, defaultTermOpType);
			}
			if (argCount == 1 && parts[1] instanceof Object[] && ((Object[])parts[1]).length > 0
					&& ((Object[])parts[1])[0] instanceof OpToken)
			{
				int length = ((Object[])parts[1]).length;
				OpToken inner = (OpToken) ((Object[])parts[1])[0];
				if (length < 3 && (inner.code >= 0 && inner.code <= 3 || inner.code == 44 || inner.code == 38 || inner.code == 42)) {
					return buildQuery(parts[1], inTerm, parentOp, defaultOpType, defaultTermOpType);
				}
				// distribute the term operator over the nested operands
				Object[] distributed = new Object[length];
				distributed[0] = inner;
				int i = 1;
				if ((inner.code <= 12 && inner.code >= 10 || inner.id >= builtinOpCount) && length > 1) {
					distributed[1] = ((Object[])parts[1])[1];
					i = 2;
				}
				for (; i < length; i++) {
					Object[] pair = new Object[2];
					pair[0] = parts[0];
					pair[1] = ((Object[])parts[1])[i];
					distributed[i] = pair;
				}
				return buildQuery(distributed, inTerm, parentOp, defaultOpType, defaultTermOpType);
			}
			String[] texts = new String[argCount];
			if (argCount > 1) {
				reportError(4, "too many arguments for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(argCount).toString());
			}
			for (int i = 0; i < argCount; i++) {
				Object arg = parts[i + 1];
				if (arg instanceof String) {
					texts[i] = (String) arg;
				} else {
					if (!(arg instanceof Object[]) || ((Object[])arg).length != 2
							|| !(((Object[])arg)[0] instanceof OpToken)
							|| ((OpToken)((Object[])arg)[0]).code != 0
							|| !(((Object[])arg)[1] instanceof String))
					{
						reportError(5, "illegal argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString());
						return null;
					}
					texts[i] = (String)((Object[])arg)[1];
				}
				result.args = texts;
			}
		} else if ((opCode >= 4 && opCode <= 11 && opCode != 9) || opCode == 22 || opCode == 20) {
			// boolean operators, cut and weight
			if (inTerm && opCode != 11 && opCode != 22
					&& (parentOp != 13 && parentOp != 14 && parentOp != 39 && parentOp != 12 && parentOp != 19 || !wrapSingleTerm))
			{
				reportError(6, "operator not allowed in a term element", operatorLabel(parts[0]));
				return null;
			}
			List c = new ArrayList();
			int first = 0;
			if (opCode == 10) {
				first = 1;
				try {
					String number = (String) parts[1];
					c.add(new Double(number));
				} catch (Exception e) {
					reportError(7, "illegal numerical argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[1])).toString());
					return null;
				}
			}
			if (opCode == 11) {
				String low = null;
				String high = null;
				if (argCount > 2 && parts[1] instanceof String && parts[2] instanceof String) {
					low = (String) parts[1];
					high = (String) parts[2];
					first = 2;
				} else if (argCount > 1 && parts[1] instanceof String
						&& (((String) parts[1]).indexOf(':') > -1 || commaSeparated && ((String) parts[1]).indexOf(',') > -1))
				{
					StringTokenizer tokenizer;
					if (commaSeparated) {
						tokenizer = new StringTokenizer((String) parts[1], ":, ");
					} else {
						tokenizer = new StringTokenizer((String) parts[1], ": ");
					}
					if (tokenizer.hasMoreTokens())
						low = tokenizer.nextToken();
					if (tokenizer.hasMoreTokens())
						high = tokenizer.nextToken();
					first = 1;
				} else if (argCount > 1 && parts[1] instanceof String) {
					low = (String) parts[1];
					first = 1;
				} else {
					first = 1;
				}
				try {
					// weights without a decimal point are percentages
					Double weight = new Double(low);
					if (low.indexOf(".") < 0)
						weight = new Double(weight.floatValue() / 100.0F);
					c.add(weight);
					if (argCount > 2 || high != null) {
						Double weight2 = new Double(high);
						if (high.indexOf(".") < 0)
							weight2 = new Double(weight2.floatValue() / 100.0F);
						c.add(weight2);
					}
				} catch (Exception e) {
					if (argCount > 2) {
						addError(8, "illegal numerical arguments for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[1])).append(" ").append(toQueryStringQuoted(parts[2])).toString(), startPos, endPos);
						return null;
					}
					addError(9, "illegal numerical argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[1])).toString(), startPos, endPos);
					return null;
				}
			}
			for (int i = first; i < argCount; i++) {
				Object arg = parts[i + 1];
				if (arg == null) {
					addError(10, "null argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), startPos, endPos);
					return null;
				}
				if (arg.getClass() != OBJECT_ARRAY_CLASS && !(arg instanceof String)) {
					addError(11, "unrecognized argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), startPos, endPos);
					return null;
				}
				QueryElement part = buildQuery(arg, opCode == 11 && argCount > 2, opCode, defaultOpType, defaultTermOpType);
				if (part != null)
					c.add(part);
			}
			Object[] args = new Object[c.size()];
			c.toArray(args);
			result.args = args;
		} else if ((opCode >= 12 && opCode <= 23 && opCode != 20) || opCode == 9 || opCode == 39 || opCode == 43) {
			// proximity and other operators
			if (inTerm && opCode <= 15 && opCode != 9
					&& (opCode != 13 && opCode != 14 && opCode != 39 && opCode != 12 && opCode != 19 || parentOp != 15))
			{
				addError(12, "operator not allowed in a term element", operatorLabel(parts[0]), startPos, endPos);
				return null;
			}
			if ((opCode == 13 || opCode == 14) && argCount == 1 && parts[1] instanceof Object[]
					&& ((Object[]) parts[1]).length > 0 && ((Object[]) parts[1])[0] instanceof OpToken
					&& ((OpToken)(((Object[])parts[1])[0])).code == 12)
			{
				return buildQuery(parts[1], inTerm, opCode, defaultOpType, defaultTermOpType);
			}
			if (opCode == 15 && argCount > 1) {
				// a sequence is built as a near operator nested in the sequence
				parts[0] = new OpToken(this, 39, getOperatorName(39), tokenStart, tokenEnd);
				QueryElement[] nested = new QueryElement[1];
				nested[0] = buildQuery(parts, true, opCode, defaultOpType, defaultTermOpType);
				result.args = nested;
				return result;
			}
			List c = new ArrayList();
			int first = 0;
			if (opCode == 12) {
				first = 1;
				if (parentOp == 13) {
					result.type = 13;
					result.name = getOperatorName(13);
					opCode = 13;
				} else if (parentOp == 14) {
					result.type = 14;
					result.name = getOperatorName(14);
					opCode = 14;
				}
				if (parts[1] instanceof Integer) {
					c.add(parts[1]);
				} else {
					try {
						String distance = (String) parts[1];
						c.add(new Integer(distance));
					} catch (Exception e) {
						addError(13, "illegal numerical argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[1])).toString(), startPos, endPos);
						return null;
					}
				}
			}
			for (int i = first; i < argCount; i++) {
				Object arg = parts[i + 1];
				if (arg == null) {
					addError(14, "null argument for operator", operatorLabel(parts[0]), startPos, endPos);
					return null;
				}
				if (arg.getClass() != OBJECT_ARRAY_CLASS && !(arg instanceof String)) {
					addError(15, "unrecognized argument for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), startPos, endPos);
					return null;
				}
				if (opCode != 13 && opCode != 14 || !strictArguments) {
					boolean notNestedWithin = opCode != 12 && opCode != 13 && opCode != 14 && opCode != 15 && opCode != 9
							|| arg.getClass() != OBJECT_ARRAY_CLASS
							|| ((Object[]) arg).length <= 0
							|| !(((Object[]) arg)[0] instanceof OpToken)
							|| ((OpToken) ((Object[]) arg)[0]).code != 12;
					QueryElement part;
					if (opCode == 19) {
						part = buildQuery(arg, notNestedWithin, opCode, termOperator, defaultTermOpType);
					} else {
						part = buildQuery(arg, notNestedWithin
								&& (opCode != 13 && opCode != 14 && opCode != 39 && opCode != 12 && opCode != 19 || !wrapSingleTerm),
								opCode, defaultOpType, defaultTermOpType);
					}
					if (part != null)
						c.add(part);
				} else {
					QueryElement part = buildQuery(arg,
							(arg.getClass() != OBJECT_ARRAY_CLASS || ((Object[]) arg).length <= 0
							|| !(((Object[]) arg)[0] instanceof OpToken)
							|| ((OpToken) ((Object[]) arg)[0]).code != opCode
							&& ((OpToken) ((Object[]) arg)[0]).code != 19
							&& ((OpToken) ((Object[]) arg)[0]).code != 12)
							&& !wrapSingleTerm, opCode, defaultOpType, defaultTermOpType);
					if (part != null && part.type == opCode && part.args.length > 0 && part.args[0] instanceof Number) {
						c.add(part);
					} else {
						if (part != null && (part.type == opCode || part.type == 19 && !stemAllTerms)) {
							// take over the operands of the nested element
							Object[] values = part.args;
							for (int k = 0; k < values.length; k++) {
								if (values[k] != null)
									c.add(values[k]);
							}
							continue;
						}
						if (part != null && part.type == 12) {
							part.type = opCode;
							c.add(part);
						} else if (part != null) {
							c.add(part);
						}
					}
				}
			}
			Object[] args = new Object[c.size()];
			c.toArray(args);
			result.args = args;
			boolean hasNested = false;
			for (int i = 0; i < c.size(); i++) {
				if (c.get(i) instanceof QueryElement
						&& (((QueryElement)c.get(i)).type == 19
						|| ((QueryElement)c.get(i)).type == 15
						|| ((QueryElement)c.get(i)).type == 12
						|| ((QueryElement)c.get(i)).type == 39
						|| ((QueryElement)c.get(i)).type == 13
						|| ((QueryElement)c.get(i)).type == 14))
				{
					hasNested = true;
				}
			}
			if (hasNested) {
				if (opCode >= 16 && opCode <= 18 && !nearAllowsOps || opCode == 43) {
					reportError(16, "operator not allowed in a term element",
							new StringBuffer()
							.append(getOperatorName(19)).append(" in ").append(result.name).append(" : ")
							.append(toQueryStringQuoted(args)).toString());
					return NULL_QUERY_ELEMENT;
				}
				if (flattenNested && opCode == 9 && c.size() == 1) {
					return replaceOperator((QueryElement)c.get(0), 9);
				}
			}
		} else {
			// field operator
			if (opCode != 24) {
				addError(24, "undefined query operator", operatorLabel(parts[0]), startPos, endPos);
				return null;
			}
			if (inTerm) {
				addError(16, "operator not allowed in a term element", operatorLabel(parts[0]), startPos, endPos);
				return null;
			}
			int fieldOp = -1;
			if (parts[1] instanceof OpToken) {
				fieldOp = ((OpToken)parts[1]).code;
				result.label = ((OpToken)parts[1]).text;
			} else if (parts[1] instanceof Integer) {
				fieldOp = toOperatorCode(parts[1]);
				result.label = getOperatorName(fieldOp);
			}
			if (fieldOp < 25 || fieldOp > 37 && fieldOp != 43) {
				addError(17, "illegal field operator", operatorLabel(parts[1]), endPos, endPos);
				return null;
			}

			List c = new ArrayList();
			c.add(new Integer(fieldOp));
			if (!(parts[2] instanceof String)) {
				if (parts[2] instanceof Object[] && ((Object[])parts[2]).length == 2
						&& ((Object[])parts[2])[0] instanceof OpToken
						&& ((OpToken)(((Object[])parts[2])[0])).precedence == 1)
				{
					// move the unary operator outside the field operator
					Object[] wrapper = (Object[]) parts[2];
					parts[2] = ((Object[])parts[2])[1];
					wrapper[1] = parts;
					return buildQuery(wrapper, inTerm, parentOp, defaultOpType, defaultTermOpType);
				}
				addError(18, "illegal field specification:",
						toQueryStringQuoted(parts[2]),
						((OpToken)parts[1]).endPos, ((OpToken)parts[1]).endPos);
				return null;
			}
			c.add(parseFieldValues((String)parts[2]));
			int first = 2;
			String value = "";
			if (fieldOp >= 31 && fieldOp <= 35 || fieldOp == 43) {
				if (parts[3] instanceof String) {
					value = stripQuotes(parts[3]);
					first = 3;
				} else if (parts[3] instanceof Object[] && ((Object[])parts[3]).length == 2
						&& ((Object[])parts[3])[0] instanceof OpToken
						&& ((OpToken)(((Object[])parts[3])[0])).code == 0
						&& ((Object[])parts[3])[1] instanceof String)
				{
					parts[3] = stripQuotes(((Object[])parts[3])[1]);
					value = (String) parts[3];
					if (fieldOp >= 31 && fieldOp <= 35 || fieldOp == 43)
						first = 3;
				} else if (!(parts[3] instanceof Object[]) || ((Object[])parts[3]).length <= 0
						|| !(((Object[])parts[3])[0] instanceof OpToken)
						|| ((OpToken)(((Object[])parts[3])[0])).code != 19)
				{
					addError(19, "illegal argument to comparison operator", new StringBuffer().append(((OpToken)parts[1]).text).append(" : ").append(toQueryStringQuoted(parts[3])).toString(), ((OpToken)parts[1]).endPos, ((OpToken)parts[1]).endPos);
					return null;
				}
			}
			for (int i = first; i < argCount; i++) {
				Object arg = parts[i + 1];
				if (arg == null) {
					addError(20, "null argument for field operator", operatorLabel(parts[1]), ((OpToken)parts[1]).endPos, ((OpToken)parts[1]).endPos);
					return null;
				}
				if (fieldOp == 29 && !legacyFieldOps && i == 2) {
					QueryElement bound = new QueryElement(this);
					bound.type = 29;
					bound.name = getOperatorName(29);
					Object[] boundArgs = new Object[1];
					boundArgs[0] = buildQuery(arg, false, 25, defaultOpType, defaultTermOpType);
					bound.args = boundArgs;
					c.add(bound);
				} else if (fieldOp == 30 && !legacyFieldOps && i == argCount - 1) {
					QueryElement bound = new QueryElement(this);
					bound.type = 30;
					bound.name = getOperatorName(30);
					Object[] boundArgs = new Object[1];
					boundArgs[0] = buildQuery(arg, false, 25, defaultOpType, defaultTermOpType);
					bound.args = boundArgs;
					c.add(bound);
				} else if (arg.getClass() != OBJECT_ARRAY_CLASS && !(arg instanceof Object[])) {
					if (!(arg instanceof String)) {
						addError(23, "illegal argument for field operator", new StringBuffer().append(operatorLabel(parts[1])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), endPos, endPos);
						return null;
					}
					if (fieldOp >= 31 && fieldOp <= 37 || fieldOp == 43 || legacyFieldOps && (fieldOp == 29 || fieldOp == 30)) {
						if (value.length() > 0) {
							value = new StringBuffer().append(value).append(" ").append(stripQuotes(arg)).toString();
						} else
							value = stripQuotes(arg);
					} else if (fieldOp >= 31 && fieldOp <= 35) {
						c.add(stripQuotes(arg));
					} else {
						c.add(buildQuery(arg, true, opCode, defaultOpType, defaultTermOpType));
					}
				} else if (fieldOp >= 31 && fieldOp <= 37 || fieldOp == 43 || legacyFieldOps && (fieldOp == 29 || fieldOp == 30)) {
					Object[] argParts = (Object[]) arg;
					if (argParts.length != 2 || !(argParts[0] instanceof OpToken)
							|| ((OpToken)argParts[0]).code != 0 && (((OpToken)argParts[0]).code != 3 || fieldOp != 36)
							|| !(argParts[1] instanceof String))
					{
						if (argParts.length > 0 && argParts[0] instanceof OpToken && ((OpToken)argParts[0]).code == 19) {
							// collect the words of a phrase into the comparison value
							int length = argParts.length;
							for (int k = 1; k < length; k++) {
								Object element = argParts[k];
								String text;
								if (element instanceof String) {
									text = (String) element;
								} else {
									if (!(element instanceof Object[]) || ((Object[])element).length != 2
											|| !(((Object[])element)[0] instanceof OpToken)
											|| ((OpToken)((Object[])element)[0]).code != 0
											|| !(((Object[])element)[1] instanceof String))
									{
										addError(21, "illegal argument for field operator", new StringBuffer().append(operatorLabel(parts[1])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), endPos, endPos);
										return null;
									}
									text = (String) ((Object[])element)[1];
								}
								if (value.length() > 0) {
									value = new StringBuffer().append(value).append(" ").append(text).toString();
								} else
									value = text;
							}
							continue;
						}
						addError(22, "illegal argument for field operator", new StringBuffer().append(operatorLabel(parts[1])).append(" : ").append(toQueryStringQuoted(parts[i + 1])).toString(), endPos, endPos);
						return null;
					}
					if (value.length() > 0) {
						value = new StringBuffer().append(value).append(" ").append(stripQuotes(argParts[1])).toString();
					} else
						value = stripQuotes(argParts[1]);
				} else {
					c.add(buildQuery(arg, false, opCode, defaultOpType, defaultTermOpType));
				}
			}

			if ((fieldOp < 31 || fieldOp > 37) && fieldOp != 43 || c.size() <= 2 || !(c.get(2) instanceof Double) || argCount >= 4) {
				if (fieldOp >= 31 && fieldOp <= 37 || fieldOp == 43) {
					c.add(value);
				} else if (fieldOp == 29 || fieldOp == 30) {
					if (legacyFieldOps) {
						c.add(value);
					} else {
						c.set(0, new Integer(25));
						result.label = getOperatorName(25);
					}
				}
			}
			Object[] args = new Object[c.size()];
			c.toArray(args);
			result.args = args;
		}

		// check the number of arguments again

		if (result.args != null && result.args instanceof Object[] && (argCount = result.args.length) >= 1
				&& (opCode != 24 || argCount >= 3) && (opCode != 12 || argCount >= 3)
				&& (opCode != 39 || argCount >= 2) && (opCode != 11 || argCount >= 2)
				&& (opCode != 10 || argCount >= 2))
		{
			return optimizeFilter(result);
		}
		reportError(3, "too few arguments for operator", new StringBuffer().append(operatorLabel(parts[0])).append(" : ").append(String.valueOf(argCount)).toString());
		return NULL_QUERY_ELEMENT;
	}

	/**
	 * build a query for a term with wildcards, parts of the term are
	 * joined by within operators
	 *
	 * @param text the term
	 * @param parentOp the parent operator
	 * @return the query element
	 */
	public QueryElement buildWildcardQuery(String text, int parentOp, int defaultOpType, int defaultTermOpType) {
		if (text.indexOf('*') >= 0) {
			int length = text.length();
			int pos = 0;
			int gap = 0;
			QueryElement result = null;
			int words = 0;
			int index;
			while (pos < length && (index = text.substring(pos).indexOf('*')) >= 0) {
				if (index > 0) {
					String segment = text.substring(pos, pos + index);
					if (result == null) {
						result = buildQuery(segment, false, parentOp, 19, 0);
						words = countWords(result);
					} else {
						QueryElement next = buildQuery(segment, false, parentOp, 19, 0);
						words = words + gap + countWords(next);
						QueryElement within = new QueryElement(this);
						within.type = 12;
						within.name = getOperatorName(12);
						within.args = new Object[3];
						within.args[0] = new Integer(words - 1);
						within.args[1] = result;
						within.args[2] = next;
						result = wrapWithOperator(within, 15);
					}
				}
				pos += index;
				gap = 0;
				for (; pos < length && text.charAt(pos) == '*'; pos++) {
					gap += wildcardSpan;
				}
			}
			if (pos < length) {
				String segment = text.substring(pos, length);
				if (result == null) {
					result = buildQuery(segment, false, parentOp, 19, 0);
					countWords(result);
				} else {
					QueryElement next = buildQuery(segment, false, parentOp, 19, 0);
					int total = words + gap + countWords(next);
					QueryElement within = new QueryElement(this);
					within.type = 12;
					within.name = getOperatorName(12);
					within.args = new Object[3];
					within.args[0] = new Integer(total - 1);
					within.args[1] = result;
					within.args[2] = next;
					result = wrapWithOperator(within, 15);
				}
			}
			return result;
		}
		if (text.indexOf('?') >= 0) {
			int length = text.length();
			int pos = 0;
			int gap = 0;
			QueryElement result = null;
			int words = 0;
			int index;
			while (pos < length && (index = text.substring(pos).indexOf('?')) >= 0) {
				if (index > 0) {
					String segment = text.substring(pos, pos + index);
					if (result == null) {
						result = buildQuery(segment, false, parentOp, 19, 0);
						words = countWords(result);
					} else {
						QueryElement next = buildQuery(segment, false, parentOp, 19, 0);
						words = words + gap + countWords(next);
						QueryElement within = new QueryElement(this);
						within.type = 12;
						within.name = getOperatorName(12);
						within.args = new Object[4];
						within.args[0] = new Integer(words - 1);
						within.args[1] = within.args[0];
						within.args[2] = result;
						within.args[3] = next;
						result = wrapWithOperator(within, 15);
					}
				}
				pos += index;
				gap = 0;
				for (; pos < length && text.charAt(pos) == '?'; pos++) {
					gap++;
				}
			}
			if (pos < length) {
				String segment = text.substring(pos, length);
				if (result == null) {
					result = buildQuery(segment, false, parentOp, 19, 0);
					countWords(result);
				} else {
					QueryElement next = buildQuery(segment, false, parentOp, 19, 0);
					int total = words + gap + countWords(next);
					QueryElement within = new QueryElement(this);
					within.type = 12;
					within.name = getOperatorName(12);
					within.args = new Object[4];
					within.args[0] = new Integer(total - 1);
					within.args[1] = within.args[0];
					within.args[2] = result;
					within.args[3] = next;
					result = wrapWithOperator(within, 15);
				}
			}
			return result;
		}
		return buildQuery(text, false, parentOp, 19, 0);
	}

	/**
	 * stem a term with the configured stemmer and analyzer
	 *
	 * @param term the term text
	 * @return the stemmed term, a phrase structure for several stems,
	 * or <tt>null</tt> if no stemming applies
	 */
	public Object stemTerm(Object term) {
		if (stemEnabled && stemmer != null && analyzer != null && term instanceof String) {
			List list = new ArrayList();
			char[] chars = ((String) term).toCharArray();
			stemmer.reset();
			analyzer.characters(chars, 0, chars.length, 0);
			analyzer.finish();
			String[] tokens = stemmer.getTokens();
			int[] types = stemmer.getTokenTypes();
			if (tokens.length > 1) {
				list.add(new OpToken(this, 19, getOperatorName(19), tokenStart, tokenEnd));
				for (int i = 0; i < tokens.length; i++) {
					if (keepUnstemmed || types[i] == 5 || types[i] == 6) {
						String token = tokens[i];
						Object[] pair = new Object[2];
						if (i + 1 == tokens.length && tokens[i].length() > 0 && WordBreakTokenizer.isCjk(tokens[i].charAt(0))
								&& tokens[i].length() <= 2
								&& (tokens[i].length() == 1 || tokens[i].charAt(1) == '\0') && oneCharWords)
						{
							pair[0] = new OpToken(this, 44, "ONECHAR", tokenStart, tokenEnd);
							((OpToken) pair[0]).code = 44;
							pair[1] = token.substring(0, 1);
							list.add(pair);
						} else if ((i != 0 || tokens[i].length() != 2 || !WordBreakTokenizer.isCjk(tokens[i].charAt(1)) || tokens[i].charAt(0) != '\0')
								&& (i + 1 != tokens.length || tokens[i].length() != 2 || !WordBreakTokenizer.isCjk(tokens[i].charAt(0))
								|| tokens[i].charAt(1) != '\0'))
						{
							pair[0] = new OpToken(this, 0, getOperatorName(0), tokenStart, tokenEnd);
							pair[1] = token;
							list.add(pair);
						}
					}
				}
			}
			if (tokens.length < 1) {
				if (!keepUnstemmed)
					return null;
			} else if (tokens.length == 1) {
				if (!((String) term).equals(tokens[0]))
					term = tokens[0];
			} else if (list.size() == 2) {
				if (!((String) term).equals(list.get(1)))
					term = ((Object[]) list.get(1))[1];
			} else {
				Object[] parts = new Object[list.size()];
				list.toArray(parts);
				term = parts;
			}
			return term;
		}
		return null;
	}

	/**
	 * extract sort keys from a sort specification
	 *
	 * @param sortSpec comma separated sort keys, leading + for ascending
	 * and - for descending order
	 * @return the sort keys or <tt>null</tt> if the specification is empty
	 */
	public SortKey[] parseSortSpecs(String sortSpec) {
		if (sortSpec != null && sortSpec.length() > 0) {
			Vector keys = new Vector();
			StringTokenizer t = new StringTokenizer(sortSpec, ", ");
			while (t.hasMoreTokens()) {
				String v = t.nextToken();
				SortKey key = new SortKey();
				if (v.startsWith("+")) {
					key.ascending = true;
				} else if (v.startsWith("-")) {
					key.ascending = false;
				} else {
					reportError(25, "missing direction (assumed +) in", v);
					v = new StringBuffer().append("+").append(v).toString();
					key.ascending = true;
				}
				StringTokenizer st = new StringTokenizer(v.substring(1), ".");
				Vector elements = new Vector();
				while (st.hasMoreTokens()) {
					elements.addElement(st.nextToken());
				}
				String [] texts = new String [elements.size()];
				elements.copyInto(texts);
				key.elements = texts;
				keys.addElement(key);
			}
			SortKey[] result = new SortKey[keys.size()];
			keys.copyInto(result);
			return result;
		}
		return null;
	}

	/**
	 * parse a field specification
	 *
	 * @param fieldString field labels separated by the pair separator,
	 * nested labels separated by the path separator
	 * @return an array of string arrays with field labels
	 */
	public String[][] parseFieldValues(String fieldString) {
		String [][] values;

		if (fieldString.length() > 0) {
			StringTokenizer st = new StringTokenizer(fieldString, pairSeparator);
			Vector c = new Vector();
			while (st.hasMoreTokens()) {
				c.addElement(splitPath(st.nextToken()));
			}
			values = new String [c.size()][];
			c.copyInto(values);
			return values;
		} else
			return null;
	}

	/**
	 * split a field label at the path separator
	 *
	 * @param input a hierarchical field label
	 * @return the label elements
	 */
	public String[] splitPath(String input) {
		String [] result;
		Vector c;
		StringTokenizer tokenizer = new StringTokenizer(input, pathSeparator);
		c = new Vector();
		while (tokenizer.hasMoreTokens()) {
			c.addElement(tokenizer.nextToken());
		}
		result = new String[c.size()];
		c.copyInto(result);
		return result;
	}

	/**
	 * fold boolean combinations of comparisons on the same field into a
	 * single field operator
	 *
	 * @param qe the query element to be optimized
	 * @return the optimized query element
	 */
	public QueryElement optimizeFilter(QueryElement qe) {
		int type = qe.type;
		int length;

		if ((type >= 4 && type <= 8 || type == 6 || type == 45)
				&& qe.args != null
				&& qe.args instanceof Object[]
				&& (length = qe.args.length) > 1
				&& qe.args[0] instanceof QueryElement
				&& ((QueryElement) qe.args[0]).type == 24)
		{
			Object[] values = qe.args;
			QueryElement first = (QueryElement) values[0];
			if (first.args.length > 1 && first.args[1] instanceof String[][]) {
				String [][] labels = (String [][]) first.args[1];
				for (int k = 1; k < length; k++) {
					QueryElement element;
					if (!(values[k] instanceof QueryElement)
							|| (element = (QueryElement) values[k]) == null
							|| element.type != 24
							|| !isComparisonOp(element.getIntOperand())
							|| element.args == null
							|| element.args.length <= 1
							|| !(element.args[1] instanceof String[][])
							|| !deepEquals((String [][]) element.args[1], labels))
					{
						return qe; // no change
					}
				}

				// replace by one field entry
				QueryElement field = new QueryElement(24, new Object[3]);
				field.args[0] = new Integer(45);
				field.args[1] = labels;
				field.args[2] = qe;

				for (int k = 0; k < length; k++) {
					((QueryElement) values[k]).args[1] = null;
				}
				qe = field;
				return qe;
			}
			return qe;
		}
		return qe;
	}

	/**
	 * replace the operator of the terms in a subtree
	 *
	 * @param qe a query element that starts a subtree of operands
	 * @param opCode the new operator
	 * @return a query element with the specified operator
	 */
	public QueryElement replaceOperator(QueryElement qe, int opCode) {
		if (qe.type == opCode) {
			return qe;
		}
		if ((qe.type <= 3 && qe.type >= 0) || qe.type == 44 || qe.type == 42 || qe.type == 38) {
			return wrapWithOperator(qe, opCode);
		}
		Object [] values = qe.args;

		for (int i = 0; i < values.length; i++) {
			if ((values[i] instanceof QueryElement))
				values[i] = replaceOperator((QueryElement) values[i], opCode);
		}
		return qe;
	}

	/**
	 * parse a filter string into a query element
	 *
	 * @param filterString the filter string to parse, may be <tt>null</tt>
	 * @return the query element or <tt>null</tt> if the filter is undefined or has errors
	 */
	public QueryElement parseQuery(String filterString) {
		if (filterString == null)
			return null;

		QueryElement[] parts;
		String oldErrorLog, newErrors;

		oldErrorLog = errorLog;
		errorLog = "";
		parts = buildQueries(tokenize(unescapeUnicode(filterString)));
		newErrors = errorLog;
		errorLog = oldErrorLog;
		if (newErrors != null && newErrors.length() > 0) {
			Logger.warn(logName, 3, new StringBuffer().append("Bad query filter: ").append(filterString).append(" ").append(newErrors).toString());
			return null;
		}
		if (parts.length > 1) {
			// join several elements with the default operator
			return new QueryElement(defaultOperator, parts, this);
		}
		return parts.length > 0 ? (QueryElement) parts[0] : null;
	}

	/**
	 * associate a query element with an operator
	 *
	 * @param qe a query element that will become the operand
	 * @param opCode the operator code
	 * @return a node with the specified operator
	 */
	public QueryElement wrapWithOperator(QueryElement qe, int opCode) {
		QueryElement valueWithOperator;

		valueWithOperator = new QueryElement(this);
		valueWithOperator.type = opCode;
		valueWithOperator.name = getOperatorName(opCode);
		QueryElement[] args = new QueryElement[1];
		valueWithOperator.args = args;
		args[0] = qe;
		return valueWithOperator;
	}

	/**
	 * check whether a type is a comparison operator
	 *
	 * @param type operator code
	 * @return <tt>true</tt> for comparison operators of field constraints
	 */
	public static boolean isComparisonOp(int type) {
		if (type < 0)
			return false;
		switch (type) {
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 43:
		case 45:
			return true;
		default:
			return false;
		}
	}

	public static boolean isTermOperator(int type) {
		if (type < 0)
			return false;
		switch (type) {
		case 12:
		case 13:
		case 14:
		case 19:
		case 39:
			return true;
		default:
			return false;
		}
	}

	/**
	 * set the default operator for terms
	 *
	 * @param opCode the operator code
	 * @return the operator code actually set
	 */
	public int setDefaultTermOp(int opCode) {
		if (opCode >= 0 && opCode < builtinOpCount + customOperators.size()) {
			defaultTermOp = opCode;
		}
		return defaultTermOp;
	}

	/**
	 * set the default operator
	 *
	 * <p>
	 * The default operator applies to all concatenated arguments.
	 *
	 * @param opCode the operator code
	 * @return the operator code actually set
	 */
	public int setDefaultOperator(int opCode) {
		if (opCode >= 0 && opCode < builtinOpCount + customOperators.size()) {
			defaultOperator = opCode;
		}
		return defaultOperator;
	}

	/**
	 * set all operator names (for internationalization)
	 *
	 * @param names entries of the form "name, internal name, precedence"
	 * in the order of the operator codes
	 */
	public void setOperatorNames(String [] names) {
		int i, k;
		StringTokenizer s;
		String opName, execName;
		String[] texts;
		int precedence = -1;

		builtinOpCount = names.length;
		operatorNames = new String [builtinOpCount];
		localizedOperators = new String [builtinOpCount];
		precedences = new int [builtinOpCount];
		operatorCodes = new int [builtinOpCount];
		for (i = 0; i < names.length; i++) {
			s = new StringTokenizer(names [i], " ,");
			k = 0;
			texts = new String [3];
			while (s.hasMoreTokens()) {
				if (k > 2) {
					logError(40, "too many components in entry", names [i]);
					break;
				}
				if (k > 1) {
					try {
						precedence = new Integer(s.nextToken());
					} catch (NumberFormatException nfe) {
						logError(41, "nonnumeric precedence in entry", names [i]);
						precedence = -1;
					}
					k++;
					continue;
				}
				texts [k++] = s.nextToken();
			}
			if (k < 2) {
				logError(42, "too few components in entry", names [i]);
				precedence = -1;
			} else {
				opName = texts[0];
				execName = texts[1];

				operatorNames[i] = opName.toLowerCase();
				String lowerExecName = execName.toLowerCase();
				localizedOperators[i] = lowerExecName;
				precedences[i] = precedence;
				operatorCodes[i] = getOperatorCode(lowerExecName);
				if (operatorCodes[i] < 0) {
					logError(43, "undefined translation in entry", names[i]);
				}
			}
		}
	}

	/**
	 * replace the operator names by localized ones and check their translations
	 *
	 * @param names entries of the form "name, internal name"
	 */
	public void checkLocalization(String [] names) {
		int i, k;
		StringTokenizer s;
		String opName, execName;
		String [] texts;

		if (builtinOpCount < names.length) {
			logError(44, "too many elements in localization table:", new Integer(names.length));
			return;
		}

		for (i = 0; i < names.length; i++) {
			s = new StringTokenizer(names [i], " ,");
			k = 0;
			texts = new String [3];
			while (s.hasMoreTokens()) {
				if (k > 1) {
					logError(45, "too many components in entry", names [i]);
					break;
				}
				texts [k++] = s.nextToken();
			}
			if (k < 2) {
				logError(46, "too few components in entry", names [i]);
				return;
			}
			opName = texts[0];
			execName = texts[1];

			operatorNames[i] = opName;
			if (!execName.equals(localizedOperators[i])) {
				logError(47, "incorrect translation in entry", new StringBuffer().append(names[i]).append(" should be ").append(localizedOperators[i]).toString());
			}
		}
	}

	/**
	 * remove enclosing quotes
	 *
	 * <p>
	 * A terminal quote may be absent.
	 *
	 * @param quotedText the quoted text
	 * @return the text without quotes or <tt>null</tt> if the argument is not a string
	 */
	public String stripQuotes(Object quotedText) {
		String s;
		int len;

		if (quotedText instanceof String) {
			s = (String) quotedText;
			len = s.length();
			if (len > 0 && "\"'\u201c\u201d".indexOf(s.charAt(0)) > -1) {
				if (len > 1 && "\"'\u201c\u201d".indexOf(s.charAt(len-1)) > -1 && (s.charAt(0) == s.charAt(len-1) || s.charAt(0) == '\u201c' && s.charAt(len-1) == '\u201d')) {
					return s.substring(1, len - 1);
				}
				return s.substring(1, len);
			}
			return s;
		}
		return null;
	}

	protected boolean hasOperatorOnTop() {
		return isOperatorAt(0);
	}
}
