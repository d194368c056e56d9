package unnamed;

/**
 * An operator token found by the query scanner.
 */
public class OpToken {
	/** index of the operator name in the operator table */
	public int id;
	/** canonical operator code */
	public int code;
	public int precedence;
	public String text;
	public int startPos;
	public int endPos;

	public OpToken(OperatorTable table, int id) {
		this(table, id, table.getOperatorName(id));
	}

	public OpToken(OperatorTable table, int id, String text) {
		this(table, id, text, table.tokenStart, table.tokenEnd);
	}

	public OpToken(OperatorTable table, int id, String text, int startPos, int endPos) {
		this.id = id;
		this.code = table.getOperatorCode(id);
		this.precedence = table.getPrecedence(id);
		this.text = text;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public String toString() {
		return text;
	}
}
