package unnamed;

import java.util.Map;

public class SimpleMapEntry implements Map.Entry {
  Object key;
  Object value;
  
  public int hashCode() {
    return this.key.hashCode();
  }
  
  public boolean equals(Object o) {
    return this.key.equals(o);
  }
  
  public Object setValue(Object value) {
    throw new UnsupportedOperationException();
  }
  
  public Object getValue() {
    return this.value;
  }
  
  public Object getKey() {
    return this.key;
  }
  
  public SimpleMapEntry(Object key, Object value) {
    this.key = key;
    this.value = value;
  }
}
