package unnamed;

public class SpanEntry extends BigramEntry {
   private final BigramIndex table;
   public int compareTo(final Object o) {
      return startPosition - ((SpanEntry)o).startPosition;
   }
   public SpanEntry(BigramIndex table, BigramEntry entry) {
      this.table = table;
      flags = entry.flags;
      this.startPosition = entry.startPosition;
      length = entry.length;
   }
}
