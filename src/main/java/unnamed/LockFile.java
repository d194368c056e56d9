package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LockFile
    implements Cloneable
{
    /** How long should we delay (in ms) between attempts. */
    protected int retryDelayMs;
    /** How many times should we retry acquire()s. */
    protected int retryCount;
    /** The file that the owner should lock on */
    protected File lockFile;
    /** Tracks the threads that hold the lock. */
    protected LockHolder owner;

    protected Object lockObject;

    /**
* Construct a Lock object with the given identifier and with
* the given retryCount and retryDelayMs.
*
* @param dir directory used to contain lock file or null.
* @param identifier File used to create lock file (if directory is
* null) or used to name lock file (if directory is specified)
* @param retryCount the number of times that an acquire() should try to
* get a lock
* @param retryDelayMs the length of time to wait between acquire()s.
    */
    public LockFile (File dir, File identifier, int retryCount, int retryDelayMs) {
        if ( dir != null )
            lockFile = new File( (dir.getPath() + File.separator + identifier.getName() + ".lock") );
        else
            lockFile = new File( (identifier.getPath()+".lock") );
        this.retryCount = retryCount;
        this.retryDelayMs = retryDelayMs;
        this.owner = new LockHolder ();
        lockObject = new Object ();
    }

    public LockFile (File dir, File identifier) {
        this (dir, identifier, 30, 150);
    }

    public LockFile (File identifier, int retryCount, int retryDelayMs) {
        this(null, identifier, retryCount, retryDelayMs);
    }

    public LockFile (File identifier) {
        this (identifier, 30, 150);
    }

    /**
* Returns a human-readable version of this Lock.
*
* @return a human-readable version of this lock.
    */
    public String toString() {
        return owner.toString();
    }

    /**
* Attempt to acquire the current lock. This method will attempt to acquire
* the lock file and if successful, will return. If unsuccessful, this
* method will attempt to acquire the lock every `retryDelayMs'
* milliseconds until `retries' is reached, and then giving up with a
* DataException.
*
* @exception IOException if an I/O error occurs while attempting to
* acquire the lock.
* @exception DataException if unable to acquire the lock.
    */
    synchronized public void acquire()
        throws IOException, DataException {
        if (owner.get () != null)
            return;
        Thread thisThread = Thread.currentThread ();
        // Try to create the lock file in retryCount attempts,
        // delaying by retryDelayMs in between. The loop will break
        // if the file is created; otherwise it falls through
        // with retries = retryCount
        int retries = 0;
        while (retries < retryCount && lockFile.createNewFile () == false) {
            retries += 1;

            // only wait when retrying is enabled
            if (retryCount > 1 && retryDelayMs > 0) {
                try { this.wait (retryDelayMs); } catch (InterruptedException e) {}
            }
        }
        if (retries < retryCount) {
            RandomAccessFile lockIO = new RandomAccessFile(lockFile, "rw");
            lockIO.writeUTF (thisThread.getName() + "-" +
                             System.currentTimeMillis ());
            lockIO.close ();
            this.owner.set (lockObject);
        }
        else {
            throw new DataException ("Unable to acquire lock: " + lockFile);
        }
    }

    /**
* Attempt to release an acquired lock. If the current thread
* is holding the lock, then the lock is released. If the current thread
* doesn't hold the lock, then nothing happens.
*
* @exception DataException if unable to delete the lock file.
    */
    synchronized public void release ()
        throws DataException {
        if (owner.get () != null) {
            if (lockFile.delete () == false)
            {
                throw new DataException ("Unable to delete lock: " + lockFile);
            }
            owner.removeCurrent ();
            this.notifyAll ();
        }
    }

    /**
* Returns true only if a lock has been acquired.
*
* @return true only if a lock has been acquired.
    */
    synchronized public boolean isLocked () {
        return owner.get () != null;
    }

    /**
* Returns true only if the lock has been acquired by the given Thread.
*
* @param thisThread the Thread that may or may not hold the lock.
* @return true only if the lock has been acquired by the given Thread.
    */
    synchronized public boolean isHeldBy (Thread thisThread) {
        return owner.getForThread(thisThread) != null;
    }

    /**
* Transfer an acquired lock from one thread to another, without allowing
* another thread to acquire the lock in the process.
*
* @param currentHolder the thread that holds the lock
* @param newHolder the thread that should hold the lock
* @exception DataException if currentHolder doesn't hold the lock
    */
    synchronized public void tradeLock (Thread currentHolder, Thread newHolder)
        throws DataException {
        if (this.owner.getForThread (currentHolder) == null) {
            throw new DataException ("Unable to trade lock: " + lockFile + " not held by " + currentHolder);
        }
        this.owner.removeForThread (currentHolder);
        this.owner.setForThread (newHolder, lockObject);
    }
}
