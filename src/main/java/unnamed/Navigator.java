/*
 * Steps through a sequence of Event objects, with a settable current event and a TokenizerConfig
 * listener.
 */
package unnamed;

public interface Navigator
{
  public abstract boolean hasNext();
  public abstract void setCurrent(Event e);
  public abstract Event getCurrent();
  public abstract void setListener(TokenizerConfig listener);
  public abstract void advance();
}
