/*
 * Merges several store partitions into one and puts the result into the store's active list. The
 * constructor records the calling thread as lock owner, resolves partitions to ReadContexts, sorts
 * them and snapshots each one's deletion bits. run takes over the merge lock and merges. Then,
 * under the active lock, it notifies listeners, replays deletions made since the snapshot and
 * retires the old partition ids. run releases the merge lock on both normal and error exits.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MergeTask implements Runnable {
	protected Thread owner;
	protected List partitions;
	protected BitStream[] bitSets;
	private final CacheStore store;
	protected int resultId;

	/**
	 * Integer entries are opened as ReadContexts and existing ReadContexts are kept; anything
	 * else, and any partition that fails to open, is dropped. The merge works from the deletion
	 * bits copied here, so later deletions must be replayed in run.
	 */
	public MergeTask(CacheStore store, List partitions) {
		this.store = store;
		owner = Thread.currentThread();
		resultId = -1;
		this.partitions = TextUtils.copyList(partitions);
		List psList = new ArrayList();
		for (Object n : this.partitions) {
			if (n instanceof Integer) {
				try {
					psList.add(new ReadContext(((Integer) n).
							intValue(), store, store.bufferSize));
				} catch (IOException e) {
					Logger.error(CacheStore.LOG_TAG, 1,
							"Error loading partition: " + n);
				}
			} else if (n instanceof ReadContext) {
				psList.add(n);
			}
		}
		this.partitions = psList;
		Collections.sort(this.partitions);

		bitSets = new BitStream[this.partitions.size()];
		for (int i = 0; i < this.partitions.size(); i++) {
			ReadContext rc = (ReadContext) this.partitions.get(i);
			bitSets[i] = rc.copyDeleted();
		}
	}

	/**
	 * Executes this task as a part of the current thread.
	 */
	public void execute() {
		run();
	}

	public void run() {
		try {
			// Hands the merge lock from the constructing thread to this one so the task can run
			// elsewhere; if that fails, the error is logged and the merge still goes ahead.
			store.mergeLock.tradeLock(owner, Thread.currentThread());
		} catch (DataException e1) {
			Logger.error(CacheStore.LOG_TAG, 1, "Failed to trade " +
					"merge lock");
			store.mergeOwner = null;
		}
		ReadContext result = null;
		try {
			resultId = store.mergePartitions(partitions, bitSets);
		} catch (Exception e) {
			Logger.errorCause(CacheStore.LOG_TAG, 1,
					"Exception during merge", e);
			resultId = -1;
		}
		try {
			store.activeLock.acquire();
			synchronized (store.activeList) {
			if (resultId > 0) {
				try {
					result = new ReadContext(resultId, store, store.
							bufferSize);
				} catch (IOException ex) {
					Logger.error(CacheStore.LOG_TAG, 1,
							"Error opening partition " + resultId +
							" for addition to active list");
					// The locks are released here because this early return skips the shared
					// release code.
					store.activeLock.release();
					store.mergeLock.release();
					return;
				}

				DocKeyMap listener;
				Iterator itr = store.listeners.iterator();
				while (itr.hasNext()) {
					listener = (DocKeyMap) itr.next();
					listener.replaceKeyMaps(partitions, bitSets, result);
				}
				int idOffset = 0;
				int[] offsets;
				BitStream bs;
				BitStream deleteSet;
				int i, nextId;
				for (int idx = 0; idx < partitions.size(); idx++) {
					ReadContext p = (ReadContext) partitions.get(idx);
					deleteSet = p.getDeletedFilter();
					// Without a snapshot, each current deleted bit maps straight to its document
					// number. Otherwise offsetsFor maps old numbers to positions in the merged
					// output, and 0 marks documents the merge already dropped. idOffset shifts
					// each partition past the documents of the ones before it.
					if (bitSets[idx] != null || deleteSet != null) {
						if (bitSets[idx] == null) {
							offsets = null;
							bs = BitStream.copyOf(deleteSet);
						} else {
							offsets = p.offsetsFor(bitSets[idx]);
							bs = bitSets[idx];
							bs.or(deleteSet);
						}
						i = 1;
						// The first advance skips bit 0, so i counts documents from 1.
						bs.advance();
						while (bs.remaining() > 0) {
							if (bs.advance()) {
								if (offsets == null) {
									nextId = i;
								} else {
									nextId = offsets[i];
								}
								if (nextId > 0)
									result.markDeleted(nextId + idOffset);
							}
							i++;
						}
						if (offsets == null) {
							idOffset += p.docCount;
						} else {
							// offsets[0] serves as this partition's document count in the result.
							idOffset += offsets[0];
						}
					} else {
						idOffset += p.docCount;
					}
				}
				result.saveDeleted();
			} else {
				if (resultId == -1) {
					Logger.error(CacheStore.LOG_TAG, 1,
							"Error merging partitions: " + partitions);
				}
			}
			// Only an opened result or a result id of -2 retires the sources: their ids return to
			// freeIds, and the active list is saved with the result added when present.
			if (result != null || resultId == -2) {
				synchronized (store.freeIds) {
					Iterator itr = partitions.iterator();
					while (itr.hasNext()) {
						store.freeIds.add(new Integer(((ReadContext) itr.next()).id));
					}
				}
				synchronized (store.activeList) {
					store.markDirty(true);
					if (result != null)
						store.activeList.add(result);
					store.saveActiveList(store.activeList);
				}
			}
			}
			store.activeLock.release();
		} catch (IOException e) {
			Logger.errorCause(CacheStore.LOG_TAG, 1,
					"I/O Error after merge.", e);
			store.mergeOwner = null;
			try {
				store.activeLock.release();
				store.mergeLock.release();
			} catch (DataException e2) {
				Logger.errorCause(CacheStore.LOG_TAG, 1,
						"Error unlocking after error after merge: " +
						store.activeLock, e2);
			}
			return;
		} catch (DataException e) {
			store.mergeOwner = null;
			Logger.errorCause(CacheStore.LOG_TAG, 1,
					"Error locking active file after merge: " +
					store.activeLock, e);
			try {
				store.mergeLock.release();
			} catch (DataException e2) {
				Logger.errorCause(CacheStore.LOG_TAG, 1,
						"Error releasing merge lock after error after merge.",
						e2);
			}
			return;
		} catch (Exception e) {
			Logger.errorCause(CacheStore.LOG_TAG, 1,
					"Exception after merge", e);
			try {
				store.activeLock.release();
			} catch (DataException e2) {
				Logger.errorCause(CacheStore.LOG_TAG, 1,
						"Error unlocking after error after merge: " +
						store.activeLock, e2);
			}
		}
		store.mergeOwner = null;
		try {
			store.mergeLock.release();
		} catch (DataException e) {
			Logger.error(CacheStore.LOG_TAG, 1,
					"Error releasing merge lock after merge");
		}
	}

}
