/*
 * Runs a background loop that wakes every cleanInterval milliseconds, expires timed entries of the
 * owning CacheStore, runs its housekeeping, and checks whether the change marker file has a new
 * modification time. When the time has changed, it takes the read lock, loads the new lists,
 * blocks every current reader, appends the new readers and passes the lists to each key map.
 * lastSeen advances only after a successful merge, so a failed pass is retried on the next
 * wake-up. stop() ends the loop after the current pass, and a final sweep then expires everything.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * CacheCleaner - Controls CacheStore cleaning operation.
 * </p>
 */
public class CacheCleaner implements Runnable
{
    /**
     * linkage to other objects, etc. in the CacheStore
     */
    private final CacheStore owner;
    /**
     * time at which we last saw a change
     */
    protected long lastSeen;
    /**
     * flag controlling the cache cleaning operations
     */
    protected volatile boolean stopped;

    /**
     * removes expired items
     */
    protected void removeExpired(long now)
    {
        // The expiring collection stays locked for the whole sweep. Entries whose timestamp is at
        // or before now are expired, get a removed-marker file, and are dropped through the
        // iterator itself. If the marker file cannot be created, this is only logged and the entry
        // is still removed.
        synchronized (owner.expiring)
        {
            for (Iterator e = owner.expiring.iterator(); e.hasNext();)
            {
                TimedSource te = (TimedSource) e.next();
                if (te.timestamp <= now)
                {
                    te.reader.expire();

                    // mark the item as removed on disk
                    try
                    {
                        te.reader.removedMarker.createNewFile();
                    }
                    catch (IOException ex)
                    {
                        Logger.warn(CacheStore.LOG_TAG, 2, "Error making removed file for " + te.reader);
                    }
                    e.remove(); // not a concurrent modification!
                }
            }
        }
    }

    /**
     * maintenance thread
     */
    public void run()
    {
        while (!stopped)
        {
            if (!stopped)
            {
                try
                {
                    // An interrupted sleep goes straight back to the loop test, so that pass does
                    // no work and stop() takes effect before the next sleep.
                    Thread.sleep(owner.cleanInterval);
                }
                catch (InterruptedException e)
                {
                    continue;
                }

            }
            removeExpired(System.currentTimeMillis());
            owner.housekeep();
            List newLists = null;

            // Equal modification times mean the marker has not changed since the last successful
            // merge or since construction.
            long foundTime = owner.changeMarker.lastModified();
            if (foundTime == lastSeen)
                continue; // no news

            // lock the reading directory
            try
            {
                // If the lock cannot be taken, the pass is abandoned and lastSeen keeps its old
                // value, so the merge is tried again on the next wake-up.
                owner.readLock.lock();
            }
            catch (Exception e)
            {
                continue;
            }
            try
            {
                // load each file and read/merge the file contents
                newLists = owner.loadLists(false);

                // Old readers are blocked and the new lists are appended while holding the readers
                // monitor, so other code that synchronizes on that list never sees the change half
                // done.
                synchronized (owner.readers)
                {
                    // block old ones
                    for (Iterator i = owner.readers.iterator(); i.hasNext();)
                    {
                        ReadContext t = (ReadContext) i.next();
                        t.setBlocked(true);
                    }
                    owner.readers.addAll(newLists);
                    // and append map reader store in the same way
                    for (Iterator i = owner.listeners.iterator(); i.hasNext();)
                    {
                        DocKeyMap dkm = (DocKeyMap) i.next();
                        dkm.appendKeyMaps(newLists);
                    }
                }
                owner.readLock.unlock();
            }
            catch (Exception ex)
            {
                // On failure the lock is released if still held and the error is logged. lastSeen
                // is left unchanged, so the same change is merged again next time.
                try
                {
                    if (owner.readLock.isLocked())
                    {
                        owner.readLock.unlock();
                    }
                }
                catch (Exception e)
                {
                }
                Logger.errorCause(CacheStore.LOG_TAG, 1, "Exception in HouseKeeper", ex);
                continue;
            }

            // only record the time we were able to successfully merge
            lastSeen = foundTime;
        }

        // Long.MAX_VALUE is not earlier than any timestamp, so every remaining entry is expired
        // and marked as removed before the thread ends.
        removeExpired(Long.MAX_VALUE);
    }

    /**
     * creates a cleaning object
     * 
     * @param store the store to clean
     */
    public CacheCleaner(final CacheStore store)
    {
        this.owner = store;
        this.stopped = false;
        // Starting from the marker's current time means only changes made after construction
        // trigger a merge.
        lastSeen = store.changeMarker.lastModified();
    }

    /**
     * <p>
     * Signals the maintenance thread to stop after its current pass.
     * </p>
     */
    public void stop()
    {
        stopped = true;
    }
}
