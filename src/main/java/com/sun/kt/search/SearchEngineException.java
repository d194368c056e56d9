package com.sun.kt.search;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by SearchEngine objects.
 */
public class SearchEngineException extends Exception {

  /**
       * Exception on which this exception is based, or null if the exception is new
       */
    protected Exception cause;
    
    /**
       * Create an exception from another exception with a message.
       *
     * @param msg additional message for exception
    * @param e the exception that caused this one.
     */
    public SearchEngineException (String msg, Exception e) {
        super (msg);
        cause = e;
    }
    
    /**
       * Create a simple exception with a string message
       *
     */
    public SearchEngineException (String msg) {
        super (msg);
    }
    
    public String toString () {
        String root = super.toString();
        if (cause == null) return root;
        return root + ", <Cause: " + cause + ">";
    }
    
    /**
       * Print a stack trace for this exception
     */
    public void printStackTrace (PrintStream w) {
        super.printStackTrace (w);
        if (cause != null) {
            cause.printStackTrace (w);
        }
    }

    /**
       * Create an exception only from its cause
       *
     */
    public SearchEngineException (Exception e) {
        cause = e;
    }
    
    /**
       * Print a stack trace for this exception
     */
    public void printStackTrace (PrintWriter w) {
        super.printStackTrace (w);
        if (cause != null) {
            cause.printStackTrace (w);
        }
    }
    
    /**
       * Print a stack trace for this exception
       *
     */
    public void printStackTrace () {
        super.printStackTrace ();
        if (cause != null) {
            cause.printStackTrace();
        }
    }

    /**
     * Returns underlying cause for this exception, if any.
     *
     * @return the nested exception, or null if none.
     */
    public Exception getCauseException() { return cause; }
}
