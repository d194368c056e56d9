package unnamed;

/**
 * Exception that keeps its message in a public field.
 */
public class DataException extends java.lang.Exception {
	
	public DataException(String msg) {
		super(msg);
		this.message = msg;
	}
	
	public String message = null;
	
}
