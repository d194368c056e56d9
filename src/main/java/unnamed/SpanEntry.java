/*
 * Copies a bigram entry's pair, count and bits, keeps the owning table, and orders span entries by
 * ascending count.
 */
package unnamed;

public class SpanEntry extends BigramEntry implements Comparable {
   private final BigramIndex table;
   public int compareTo(final Object o) {
      return count - ((SpanEntry)o).count;
   }
   public SpanEntry(BigramIndex table, BigramEntry entry) {
      this.table = table;
      first = entry.first; second = entry.second;
      count = entry.count;
      bits = entry.bits;
   }
}
