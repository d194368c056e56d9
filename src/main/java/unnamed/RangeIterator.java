package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RangeIterator implements Iterator {
  
  /**
   * Returns true if the iterator has more elements.
   */
  public boolean hasNext() {
    return this.index < this.source.size;
  }
  
  public RangeIterator(TermIndex source) {
    this.source = source;
    this.index = 0;
  }
  /**
   * Returns the next element in the iteration.
   *
   * @return the next element in the iteration.
   * @exception NoSuchElementException iteration has no more elements.
   */
  public Object next() {
    if (this.index >= this.source.size)
      throw new NoSuchElementException("No more elements!");
    return this.source.items[this.index++];
  }
  
  /**
   * Not supported; always throws.
   */
  public void remove() {
    throw new UnsupportedOperationException("Not supported for RangeIterator");
  }
  
  int index;
  private final TermIndex source;
  
}
