package unnamed;

/**
 * A deferred piece of work.
 */
public interface Processor {
  public void process();
}
