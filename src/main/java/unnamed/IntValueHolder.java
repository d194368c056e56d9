package unnamed;

// A holder for an integer value

public interface IntValueHolder {
public void setValue(int aValue);
public int getValue ();
}
