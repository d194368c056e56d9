/*
 * Logs through static state for four message types: index 0 is plain log, 1 is warning, 2 is error
 * and 3 is debug. Each type has its own writer, stream and detail threshold. A message prints only
 * when its detail level is at most its type's threshold and that type has a writer, and every
 * printed line is flushed at once. The setStream variants set all four types together, while
 * setStreamAt sets one type and reuses an existing writer when another type already uses the same
 * stream.
 */
package unnamed;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
  protected static Logger instance = null;
  /**
   * All three arrays are indexed by message type, 0 to 3.
   */
  protected static PrintWriter[] writers = new PrintWriter[4];
  protected static OutputStream[] streams = new OutputStream[4];
  protected static int[] levels = new int[4];
  static DateFormat dateFormat
    = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");

  protected Logger()
  {
  }

  public static void log(String logName, int detailLevel, String msg)
  {
    write(logName, 0, detailLevel, "", msg, null);
  }

  public static void log(String logName, int detailLevel, String msg, Throwable e)
  {
    write(logName, 0, detailLevel, "", msg, e);
  }

  public static void debug(String logName, int detailLevel, String msg)
  {
    write(logName, 3, detailLevel, "DEBUG: ", msg, null);
  }

  public static void warn(String logName, int detailLevel, String msg)
  {
    write(logName, 1, detailLevel, "WARNING: ", msg, null);
  }

  public static void warnCause(String logName, int detailLevel, String msg, Throwable e)
  {
    write(logName, 1, detailLevel, "WARNING: ", msg, e);
  }

  public static void error(String logName, int detailLevel, String msg)
  {
    write(logName, 2, detailLevel, "ERROR: ", msg, null);
  }

  public static void errorCause(String logName, int detailLevel, String msg, Throwable e)
  {
    write(logName, 2, detailLevel, "ERROR: ", msg, e);
  }

  private static void write(String logName, int priority, int detailLevel,
                              String prefix, String msg, Throwable e)
  {
    // For example, with levels[2] set to 1, an error with detail level 1 prints but one with
    // detail level 2 is dropped.
    if (detailLevel <= levels[priority] && writers[priority] != null)
    {
      writers[priority].println("["+dateFormat.format(new Date())+"] "+prefix+logName+" "+msg);
      writers[priority].flush();
      if (e != null)
        e.printStackTrace(writers[priority]);
    }
  }

  public static void setStream(OutputStream os)
  {
    for (int i = 0; i < streams.length; i++)
      streams[i] = os;

    PrintWriter out = null;
    if (os != null)
    {
      try
      {
        // The writer is UTF-8 with auto-flush, and all four types share it; if the encoding were
        // rejected, every writer would be left null and all logging would stop.
        out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
      }
      catch (UnsupportedEncodingException e) { }
    }
    else
      out = null;

    for (int i = 0; i < writers.length; i++)
      writers[i] = out;
  }

  /**
   * Clearing the streams means a later setStreamAt cannot match a stream from an earlier call and
   * reuse this writer.
   */
  public static void setStream(PrintWriter out)
  {
    for (int i = 0; i < streams.length; i++)
      streams[i] = null;

    for (int i = 0; i < writers.length; i++)
      writers[i] = out;
  }

  public static void setLevel(int detailLevel)
  {
    for (int i = 0; i < levels.length; i++)
      levels[i] = detailLevel;
  }

  public static void setLevel(int messageType, int detailLevel)
  {
    // messageType must be 0 to 3, or the array access throws.
    levels[messageType] = detailLevel;
  }

  public static Logger getInstance()
  {
    if (instance == null)
      instance = new Logger();
    return instance;
  }

  public static void setStreamAt(int messageType, OutputStream os)
  {
    // A null stream clears only the writer; the recorded stream stays, so another type can still
    // match it later.
    if (os == null)
    {
      writers[messageType] = null;
      return;
    }

    // Share the writer of another message type using the same stream.
    for (int i = 0; i < 4; i++)
    {
      if (i != messageType && os == streams[i])
      {
        writers[messageType] = writers[i];
        return;
      }
    }

    streams[messageType] = os;
    try
    {
      writers[messageType] = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);
    }
    catch (UnsupportedEncodingException e) { }
  }

}
