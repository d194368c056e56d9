/*
 * Represents one query node as an operator type code with an argument array, an optional label and
 * a display name looked up from an operator table. Type 24 is treated as a field operator: its
 * first argument holds the field id, and its second, when present, holds rows whose first entries
 * are field names. A separate integer priority drives equals and compare, so instances can order
 * any IntValueHolder by it. toString renders the node as a parenthesized prefix expression.
 */
package unnamed;

import java.util.Comparator;

public class QueryElement implements IntValueHolder, Comparator {
  public   int                  type;
  public   Object[]             args;
  public   String               label;
  protected   OperatorTable     context = null;
  protected   int               priority;
  protected static String       tag = "QueryElement";
  public   String               name;
  public      String[]       getFieldNames() {
    // Only field operators with at least two arguments carry names; args[1] must then be a
    // String[][] with non-empty rows.
    if (type != 24 || args == null || args.length < 2) {
      return null;
    }
    String[][] fields = (String[][]) args[1];
    String[] names = new String[fields.length];
    for (int i = 0; i < fields.length; i++) {
      names[i] = fields[i][0];
    }
    return names;
  }
  public boolean isTokenOperator() {
    return OperatorTable.isOperatorToken(getFieldId());
  }
  public QueryElement(int type, Object[] args) {
    this.type = type;
    this.name =(OperatorTable.lookupName(type));
    this.label = null;
    this.args  = args;
  }
  public   int getIntOperand() {
    if ((type == 24) &&
        (args != null) && (args.length > 0) && (args[0] != null) && (args[0] instanceof Integer)) {
      return ((Integer)(args[0])).intValue();
    }
    return -1;
  }
  /**
   * Default node: type -1 and an empty argument array, so toString prints just the name.
   */
  public QueryElement() {
    this.type = -1;
    this.name =("undefinedOperator");
    this.label = null;
    this.args = (OperatorTable.EMPTY_ARRAY);
  }
  public QueryElement(int type, int argCount, OperatorTable context) {
    this.context = context;
    this.type = type;
    // Only this constructor asks the context for the name; the others use the static lookup or
    // take a name.
    this.name =(context.getOperatorName(this.type));
    this.label = null;
    this.args  = (new Object[argCount]);
  }
  public QueryElement(int type, Object[] args, OperatorTable context) {
    this.context = context;
    this.type = type;
    this.name =(OperatorTable.lookupName(type));
    this.label = null;
    this.args  = args;
  }
  public QueryElement(int type, Object[] args, String name, OperatorTable context) {
    this.context = context;
    this.type = type;
    this.name = name;
    this.label = null;
    this.args  = args;
  }
  public QueryElement(OperatorTable context) {
    this.context = context;
    this.type = -1;
    this.name =("undefinedOperator");
    this.label = null;
    this.args = OperatorTable.EMPTY_ARRAY;
  }
  public synchronized String toString() {
    StringBuffer b = new StringBuffer();
    b.append("(");
    if (name == null) {
      b.append("undefinedOperator");
    }
    else {
      b.append(name);
    }
    int i = 0;
    // For field operators, the label or else the field's operator name replaces the first
    // argument, and the loop below starts at index 1; e.g. type 24 with label "x" prints the name,
    // x, then the quoted later arguments.
    if (type == 24) {
      if (label != null) {
        b.append(' ');
        b.append(label);
        i = 1;
      }
      else if (args != null && args.length > 0 && (args[0] != null) && (args[0] instanceof Integer)) {
        int fieldId = ((Integer) args[0]).intValue();
        String op;
        if (context != null) {
          op = OperatorTable.lookupName(fieldId);
        }
        else op = OperatorTable.lookupName(fieldId);
        if (op == null) op = ("<undefined field operator "+fieldId+">");
        b.append(' ');
        b.append(op);
        i = 1;
      }
    }
    // args must be non-null here; each null argument prints as null.
    for(; i < args.length; i++) {
      b.append(' ');
      if (args[i] != null) {
        b.append(OperatorTable.toQueryStringQuoted(args[i]));
      }
      else {
        b.append("null");
      }
    }
    b.append(')');
    return b.toString();
  }
  public QueryElement(int type, Object[] args, String name) {
    this.type = type;
    this.name = name;
    this.label = null;
    this.args  = args;
  }
  public int getFieldId() {
    if (type != 24) return -1;
    if (args == null || args.length < 1) return -1;
    Object arg;
    arg = args[0];
    int fieldId = -1;
    // An OpToken is accepted but logged as unexpected, and its code is used as the id.
    if (arg instanceof OpToken) {
      Logger.warn(tag,3,"OpToken found in QueryElement "+this);
      fieldId = (((OpToken) arg).code);
    }
    else if (arg instanceof Integer) {
      fieldId = ((Integer) arg).intValue();
    }
    return fieldId;
  }
  public void setValue(int value) {
    priority = value;
  }
  public boolean equals(Object o) {
    // Equality compares only priority, against any IntValueHolder, not type or arguments.
    if (o instanceof IntValueHolder && priority == ((IntValueHolder)o).getValue()) {
      return true;
    }
    else return false;
  }
  public int compare(Object o1, Object o2) {
    // Orders by ascending value through subtraction.
    return (((IntValueHolder)o1).getValue()) - (((IntValueHolder)o2).getValue());
  }
  public int getValue() {
    return priority;
  }
  public QueryElement(int type, int argCount) {
    this.type = type;
    this.name =(OperatorTable.lookupName(type));
    this.label = null;
    this.args  = (new Object[argCount]);
  }
}
