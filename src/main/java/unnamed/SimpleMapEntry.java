/*
 * Read-only key/value pair usable as a Map.Entry: setValue always throws, and hashCode and equals
 * follow the usual entry rules, with a value that may be null and a key that may not.
 */
package unnamed;

import java.util.Map;

public class SimpleMapEntry implements Map.Entry {
  Object key;
  Object value;
  
  public int hashCode() {
    return this.key.hashCode() ^ (this.value == null ? 0 : this.value.hashCode());
  }
  
  public boolean equals(Object o) {
    Map.Entry e = (Map.Entry) o;
    return this.key.equals(e.getKey()) && (this.value == null ? e.getValue() == null : this.value.equals(e.getValue()));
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
