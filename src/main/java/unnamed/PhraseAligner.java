/*
 * Scores documents for proximity and phrase queries by finding, in each index layer, the tightest
 * arrangement of the query words' positions and turning its gap cost into a score. nextTree is the
 * entry point. It first folds any prior tree and the nested subtrees into cachedTree with
 * mergeTrees. It then scores the plain words and groups with buildSingle (one node), mergeGroups
 * (ordered queries) or build, which picks buildSorted or searchAlignments from sequentialMode.
 * Both builders hand each candidate document's sorted position lists to searchPaths, which
 * advances the lowest position step by step and prices each window with gapCost, while the
 * constructor's node type sets the span, gap, missing-word and anchoring limits those methods
 * enforce.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Several fields below (maxSpan, options.inOrder, the node lists, bestScore, cachedTree) change
 * while scoring, so an instance carries state from one call to the next.
 */
public class PhraseAligner
{
	/**
	 * One ReadContext per index layer; mergeTrees walks accumulator columns with the same index,
	 * so every AccumulatorSet here is expected to have one column per layer.
	 */
	protected ReadContext[] layers;
	protected Context factory;
	/**
	 * The query node being evaluated; mergeTrees reads its type to choose simple merging (13, 14)
	 * or to widen maxSpan (19).
	 */
	protected QueryElement node;
	/**
	 * Shared parameters; the constructor may set inOrder on this object, and the builders fill
	 * slops from fields and boosts the first time a layer is read.
	 */
	protected ProximityParams options;

	/**
	 * PostingCursor children whose getValue is their slot in the query; per-word arrays in the
	 * builders are indexed by that slot.
	 */
	protected List wordNodes;
	/**
	 * QueryElement children whose priority is their slot; the builders treat them as fixed slots
	 * that sit one position after the previous slot.
	 */
	protected List groupNodes;
	/**
	 * Already scored AccumulatorSet children; their rank gives each its slot in mergeGroups.
	 */
	protected List subtrees;
	/**
	 * Words plus groups counted at construction; it sizes the per-slot arrays, so every slot
	 * number must stay below it.
	 */
	protected int nodeCount;
	/**
	 * True selects buildSorted, false selects searchAlignments; only type 13 clears it.
	 */
	protected boolean sequentialMode;
	protected boolean positional;
	/**
	 * How many slots may be empty in a window before searchPaths stops; each empty slot still adds
	 * its allowance to the cost.
	 */
	protected int maxMissing;

	/**
	 * Largest allowed distance between the lowest and the highest position of a window.
	 */
	protected int maxSpan;
	/**
	 * Set by type 12 when a minimum gap is given; scoreAlignment then accepts only windows whose
	 * total span lies between minGap and maxSpan and records the whole window of positions.
	 */
	protected boolean fixedSpan;
	/**
	 * Smallest allowed span; Integer.MIN_VALUE leaves it unbounded.
	 */
	protected int minGap;
	/**
	 * Anchoring flags: a window must begin at the range start (matchStart), end at the range end
	 * (matchEnd), or both (matchWhole).
	 */
	protected boolean matchStart;
	protected boolean matchEnd;
	protected boolean matchWhole;

	/**
	 * The prior tree merged with the subtrees by nextTree; each builder folds its columns into the
	 * layer it produces.
	 */
	protected AccumulatorSet cachedTree;
	/**
	 * Prior result from the constructor; nextTree may borrow the first subtree here for the length
	 * of one merge and then restore it.
	 */
	protected AccumulatorSet pendingTree;

	protected static Logger logger = Logger.getInstance();
	protected static String tagPrefix = "PRX";

	// **** Options **** //

	public static float gapPenalty = 0.10f;
	/**
	 * gapPenalty is charged per unit of distance in gapCost, and spanPenalty is added once more
	 * for each backward step.
	 */
	public static float spanPenalty = 0.25f;
	/**
	 * When set, searchPaths also charges gapPenalty per position between the range bounds and the
	 * window's ends.
	 */
	public boolean penalizeGaps = false;
	/**
	 * When set, the stopword map goes to each ProximityCandidates through setStopwords;
	 * searchPaths charges the smaller stopword allowance for slots whose stopwordFlags entry is
	 * set.
	 */
	public boolean useStopwords = false;

	/**
	 * Lower-case English function words keyed to stopWeight.
	 */
	protected static Map stopwords;
	protected static Integer stopWeight = 1;
	static {
		stopwords = new HashMap();
		stopwords.put("a", stopWeight);
		stopwords.put("an", stopWeight);
		stopwords.put("and", stopWeight);
		stopwords.put("for", stopWeight);
		stopwords.put("from", stopWeight);
		stopwords.put("he", stopWeight);
		stopwords.put("i", stopWeight);
		stopwords.put("in", stopWeight);
		stopwords.put("is", stopWeight);
		stopwords.put("it", stopWeight);
		stopwords.put("it", stopWeight);
		stopwords.put("me", stopWeight);
		stopwords.put("of", stopWeight);
		stopwords.put("on", stopWeight);
		stopwords.put("or", stopWeight);
		stopwords.put("she", stopWeight);
		stopwords.put("the", stopWeight);
		stopwords.put("they", stopWeight);
		stopwords.put("to", stopWeight);
		stopwords.put("us", stopWeight);
		stopwords.put("we", stopWeight);
		stopwords.put("with", stopWeight);
		stopwords.put("you", stopWeight);
		stopwords.put("your", stopWeight);
	}

	/** Weight given to positions taken from reversed-sort postings. */
	public static float boostWeight = 0.01f;
	/** Factor applied to the scores of documents flagged by reversed-sort postings. */
	public static float decayFactor = 0.80f;

	/**
	 * Highest score searchPaths has recorded; it is only ever raised, and nextTree passes it to
	 * scale when it exceeds 1.
	 */
	protected float bestScore;
	

	/**
	 * Splits the children, in slot order, into runs of words and groups separated by subtrees,
	 * scores each run with build and folds all pieces left to right with mergeTrees. Example:
	 * slots [w0, w1, S2, w3] give phrases [run of w0 and w1, S2, run of w3], merged as the first
	 * run with S2, then that result with the last run. Each slot from 0 to queue.length-1 must be
	 * taken by exactly one child, because every slot is read in the walk below.
	 */
	public AccumulatorSet mergeGroups(long endTime)
	{
		List phrases = new ArrayList();
		// Placing each child at its slot index lets the walk below see them in query order.
		Object[] queue = new Object[wordNodes.size() + groupNodes.size() + subtrees.size()];
		// Maps each local run index back to the child's original slot so the slot can be restored
		// after build.
		int[] groupIds = new int[queue.length];
		for (Iterator it = wordNodes.iterator(); it.hasNext(); )
		{
			PostingCursor child = (PostingCursor)it.next();
			queue[child.getValue()] = child;
		}
		for (Iterator it = groupNodes.iterator(); it.hasNext(); )
		{
			QueryElement child = (QueryElement)it.next();
			queue[child.priority] = child;
		}
		for (Iterator it = subtrees.iterator(); it.hasNext(); )
		{
			AccumulatorSet child = (AccumulatorSet)it.next();
			queue[child.rank] = child;
		}

		List openWords = new ArrayList();
		List openGroups = new ArrayList();
		int groupCount = 0;

		for (int i = 0; i < queue.length; i++)
		{
			Object obj = queue[i];
			if (!(obj instanceof AccumulatorSet))
			{
				// The child is renumbered to its place inside the current run, since build indexes
				// per-slot arrays from 0; the old slot is saved in groupIds first.
				groupIds[groupCount] = ((IntValueHolder)obj).getValue();
				((IntValueHolder)obj).setValue(groupCount);
				if (obj instanceof PostingCursor)
					openWords.add(obj);
				else
					openGroups.add(obj);
				groupCount++;
			}
			else
			{
				// A subtree closes the current run; two subtrees in a row produce no empty run.
				if ((openWords.size() + openGroups.size()) > 0)
				{
					AccumulatorSet subtree = build(openWords, openGroups, endTime);
					List sorted = new ArrayList();
					sorted.addAll(openWords);
					sorted.addAll(openGroups);
					// The first element doubles as the comparator, as in nextTree, to order the
					// column labels.
					Collections.sort(sorted, (Comparator)sorted.get(0));
					subtree.setColumnLabels(sorted);
					phrases.add(subtree);
					// Restoring the original slots lets later code and labels see the query
					// numbering again.
					for (Iterator it = openWords.iterator(); it.hasNext(); )
					{
						PostingCursor child = (PostingCursor)it.next();
						child.setValue(groupIds[child.getValue()]);
					}
					for (Iterator it = openGroups.iterator(); it.hasNext(); )
					{
						QueryElement child = (QueryElement)it.next();
						child.priority = groupIds[child.priority];
					}

					openWords.clear();
					openGroups.clear();
					groupCount = 0;
				}
				phrases.add(obj);
			}
		}

		// Closes the trailing run that has no subtree after it.
		if ((openWords.size() + openGroups.size()) > 0)
		{
			AccumulatorSet subtree = build(openWords, openGroups, endTime);
			List sorted = new ArrayList();
			sorted.addAll(openWords);
			sorted.addAll(openGroups);
			Collections.sort(sorted, (Comparator)sorted.get(0));
			subtree.setColumnLabels(sorted);
			phrases.add(subtree);
			for (Iterator it = openWords.iterator(); it.hasNext(); )
			{
				PostingCursor child = (PostingCursor)it.next();
				child.setValue(groupIds[child.getValue()]);
			}
			for (Iterator it = openGroups.iterator(); it.hasNext(); )
			{
				QueryElement child = (QueryElement)it.next();
				child.priority = groupIds[child.priority];
			}
		}

		// The fold is left-associative, so the accumulated tree is always cTree1 and mergeTrees
		// modifies it in place.
		AccumulatorSet cMerge = (AccumulatorSet)phrases.remove(0);
		for (Iterator it = phrases.iterator(); it.hasNext(); )
		{
			AccumulatorSet cNext = (AccumulatorSet)it.next();
			cMerge = mergeTrees(cMerge, cNext, minGap, maxSpan, options.inOrder);
		}
		return cMerge;
	}

	/**
	 * Scores the single word without any proximity search. Per layer it gathers every posting's
	 * per-document scores, sums them by document and decays documents hit by reversed-sort
	 * postings; when positions are kept it attaches them and drops documents that fail the
	 * start/end anchors. cachedTree's column for the same layer is merged in at the end of each
	 * layer.
	 */
	protected AccumulatorSet buildSingle(long endTime)
	{
		AccumulatorSet cResult = factory.newAccumulator();
		// One TF-IDF model and one averager, sized by the first layer's document count, serve
		// every posting of every layer.
		Averager doclens = new Averager(layers[0].getDocCount());
		TfIdfScoreModel model = new TfIdfScoreModel();
		PostingCursor wordNode = (PostingCursor)wordNodes.get(0);
		for (int i = 0; i < layers.length; i++)
		{
			ReadContext root = layers[i];
			ColumnAccumulator cCol = cResult.columnFor(root);
			// Scratch arrays start at 2048 entries and grow as needed.
			int capacity = 2048;
			int[] sub_docs = new int[capacity];
			float[] sub_scores = new float[capacity];
			int iSub = 0;

			wordNode.rewind();
			while (wordNode.hasNext())
			{
				Object entry;
				if (wordNode.getReadContext() == root && (entry = wordNode.currentEntry()) instanceof ScoredResult)
				{
					ScoredResult sPosting = (ScoredResult)entry;
					int freq = sPosting.getCount();
					// Growth doubles the needed size; for example iSub 2000 plus freq 100 on 2048
					// slots gives 4200 slots.
					if ((iSub + freq) >= sub_docs.length)
					{
						sub_docs = TextUtils.copyIntArray(sub_docs, (iSub + freq) * 2);
						sub_scores = TextUtils.copyFloatArray(sub_scores, sub_docs.length);
					}

					Cursor cPosting;
					// resolve is used when positions are kept, compute otherwise; a null cursor
					// skips the posting.
					if (options.keepPositions)
						cPosting = sPosting.resolve(model, doclens);
					else
						cPosting = sPosting.compute(model, doclens);
					if (cPosting == null)
						continue;

					if (!sPosting.getSortReversed())
					{
						while (cPosting.next())
						{
							sub_docs[iSub] = cPosting.getDocId();
							sub_scores[iSub++] = cPosting.getScore();
						}
					}
					else
					{
						// Reversed-sort postings store negated scores so the merge below can still
						// tell them apart after sorting.
						while (cPosting.next())
						{
							sub_docs[iSub] = cPosting.getDocId();
							sub_scores[iSub++] = -cPosting.getScore();
						}
					}
				}
			}

			// Sort by postings and sum scores
			int outcount = -1;
			int last = -1;
			// Sorting by document puts every posting's entry for the same document next to each
			// other.
			TextUtils.sortIntsWithFloats(sub_docs, sub_scores, 0, iSub);
			for (int n = 0; n < iSub; n++)
			{
				float score = sub_scores[n];
				// The output index never passes n, so compacting in place never overwrites an
				// entry still to be read.
				if (sub_docs[n] != last)
				{
					sub_docs[++outcount] = sub_docs[n];
					sub_scores[outcount] = 0;
				}
				last = sub_docs[n];

				// Handle class descriptors
				if (score < 0)
				{
					if (sub_docs[outcount] > 0)
						sub_docs[outcount] = -sub_docs[outcount];
					score = -score;
				}
				sub_scores[outcount] += score;
			}
			// outcount pointed at the last written slot; after this it is the document count, 0
			// when there were no postings.
			outcount++;

			// Marked documents get their id back and their summed score times decayFactor; e.g.
			// 0.5 plus a reversed 0.3 sums to 0.8 and becomes 0.64.
			for (int o = 0; o < outcount; o++)
			{
				if (sub_docs[o] < 0)
				{
					sub_docs[o] = -sub_docs[o];
					sub_scores[o] *= decayFactor;
				}
			}

			cCol.scores.setData(sub_docs, sub_scores, outcount);

			// Fill in positions if we need to
			if (options.keepPositions)
			{
				// Second pass: each posting is walked again alongside the now sorted document list
				// to attach positions.
				wordNode.rewind();
				while (wordNode.hasNext())
				{
					Object entry;
					if (wordNode.getReadContext() == root && (entry = wordNode.currentEntry()) instanceof ScoredResult)
					{
						ScoredResult sPosting = (ScoredResult)entry;
						Cursor cPosting = sPosting.resolve(model, doclens);
						if (cPosting == null)
							continue;

						// reset then next puts the cursor on its first document before the merge
						// walk.
						cPosting.reset();
						cPosting.next();

						// Both lists are ascending, so the cursor only moves forward; once it runs
						// out, no later target can match.
						out :
						for (int o = 0; o < outcount; o++)
						{
							int target = sub_docs[o];
							while (cPosting.getDocId() < target)
							{
								if (!cPosting.next())
									break out;
							}
							if (target == cPosting.getDocId())
							{
								int[] poss = cPosting.getPositions();
								// poss[0] holds the position count and the positions follow from
								// index 1.
								int pcount = poss[0];

								if (matchStart || matchEnd || matchWhole)
								{
									// Each category list starts with its pair count followed by
									// (min, max) pairs; a position anchors when it equals min for
									// matchStart, max for matchEnd, or both for matchWhole.
									int[][] cats = cPosting.getCategoryLists();
									if (cats != null)
									{
										boolean found = false;
										cloop :
										for (int c = 0; c < cats.length; c++)
										{
											int[] gList = cats[c];
											int len = gList[0] * 2;
											for (int j = 1; j <= len; j += 2)
											{
												int min = gList[j];
												int max = gList[j + 1];
												for (int p = 1; p <= pcount; p++)
												{
													int posn = poss[p];
													if ((matchStart && posn == min)
														|| (matchEnd && posn == max)
														|| (matchWhole && posn == min && posn == max))
													{
														found = true;
														break cloop;
													}
												}
											}
										}
										// An unanchored document is marked by a negative id; a
										// later anchored posting for the same document clears the
										// mark.
										if (!found)
										{
											if (sub_docs[o] > 0)
												sub_docs[o] = -sub_docs[o];
											else
												cCol.scores.appendSequence(o, poss, 1, 1, pcount);
										}
										else
										{
											if (sub_docs[o] < 0)
												sub_docs[o] = -sub_docs[o];
											cCol.scores.appendSequence(o, poss, 1, 1, pcount);
										}
									}
								}
								else
									cCol.scores.appendSequence(o, poss, 1, 1, pcount);
							}
						}
					}
				}
				// drop the documents where no position is anchored
				for (int o = 0; o < outcount; o++)
				{
					// Documents still marked become -1, the sentinel mergeTrees skips, and leave
					// the live count while keeping their array slot.
					if (sub_docs[o] < 0)
					{
						sub_docs[o] = -1;
						cCol.scores.count--;
					}
				}
			}

			// The prior tree's column is merged with mode 3, the same mode mergeTrees passes to
			// addFrom for two negated trees.
			if (cachedTree != null)
			{
				ColumnAccumulator cExisting = cachedTree.columnFor(root);
				if (cExisting != null)
					cCol.mergeFrom(cExisting, 3);
			}
		}

		cResult.finish();
		return cResult;
	}

	/**
	 * Scores a document present in both trees by pairing every position tuple of a's sequence with
	 * every tuple of b's, rejecting pairs that share a position, break order or violate the span
	 * limits, and appending accepted positions to cScores at cSeq. The cheapest pair's gapCost c
	 * gives (100 - c) / 100, e.g. c = 0.3 gives 0.997; -1 means no pair was accepted, which
	 * mergeTrees treats as no match.
	 */
	protected float scoreAlignment(SparseScores aScores, int aSeq, SparseScores bScores, int bSeq,
		SparseScores cScores, int cSeq)
	{
		int len = 0;
		float miniScore = Float.MAX_VALUE;
		// a's tuple fills the first stride slots and b's tuple the rest, so gapCost prices them as
		// one window.
		int[] allPos = new int[aScores.stride + bScores.stride];
		for (int a = aScores.startIndices[aSeq]; a < aScores.endIndices[aSeq]; a += aScores.stride)
		{
			int aEnd = a + aScores.stride;
			int aMax = Integer.MIN_VALUE, aMin = Integer.MAX_VALUE;
			len = 0;
			for (int j = a; j < aEnd; j++)
			{
				int nPos = aScores.data[j];
				if (nPos < aMin)
					aMin = nPos;
				if (nPos > aMax)
					aMax = nPos;
				allPos[len++] = nPos;
			}
			for (int b = bScores.startIndices[bSeq]; b < bScores.endIndices[bSeq]; b += bScores.stride)
			{
				// Merge the entries in a sequence
				int bEnd = b + bScores.stride;
				int bMax = Integer.MIN_VALUE, bMin = Integer.MAX_VALUE;
				for (int i = aScores.stride, j = b; j < bEnd; i++, j++)
				{
					int nPos = bScores.data[j];
					if (nPos < bMin)
						bMin = nPos;
					if (nPos > bMax)
						bMax = nPos;
					allPos[i] = nPos;
				}
				// In order mode b must not start before a.
				if (options.inOrder && aMin > bMin)
					continue;

				// Check for duplicates
				boolean dup = false;
				// A word position cannot serve both sides, so any position shared between a and b
				// rejects the pair.
				outer:
				for (int i = 0; i < aScores.stride; i++)
				{
					for (int j = aScores.stride; j < allPos.length; j++)
					{
						if (allPos[i] == allPos[j])
						{
							dup = true;
							break outer;
						}
					}
				}
				if (dup)
					continue;

				// Otherwise it's a valid match, so score away
				if (aMin > bMin)
				{
					int t = bMin;
					bMin = aMin;
					aMin = t;
					t = bMax;
					bMax = aMax;
					aMax = t;
				}
				// Accepts when, outside fixed-span mode, the gap between the tuples is within
				// maxSpan (or not positive in order mode), or when the total span lies between
				// minGap and maxSpan.
				if ((!fixedSpan && bMin - aMax <= (options.inOrder ? 0 : maxSpan)) || ((bMax - aMin) <= maxSpan && (bMax - aMin) >= minGap))
				{
					if (fixedSpan)
					{
						miniScore = Math.min(miniScore, gapCost(allPos, gapPenalty, spanPenalty));
						// Under fixedSpan an accepted span is at most maxSpan, so positions aMin
						// to bMax fit in maxSpan + 1 slots; unused trailing slots stay 0.
						int[] window = new int[maxSpan + 1];
						for (int i = aMin, j = 0; i <= bMax; i++, j++)
							window[j] = i;
						cScores.appendAll(cSeq, window);
					}
					else
					{
						float score = gapCost(allPos, gapPenalty, spanPenalty);
						if (score < miniScore)
							miniScore = score;

						if (options.keepPositions)
							cScores.appendAll(cSeq, allPos);
					}
				}
			}
		}
		return (miniScore < Float.MAX_VALUE) ? ((100 - miniScore) / 100f) : -1;
	}

	/**
	 * Unordered, non-sequential search used by type 13. Per layer it clones each word's cursor
	 * into a ProximityCandidates, then repeatedly pops the top candidate list from a priority
	 * queue, gathers every word's positions in its current document and lets searchPaths score
	 * them, inside zones and outside them when positional. A document is committed by advancing
	 * sortLength only when searchPaths found a window; documents left unvisited after a time-out
	 * get a score just below the lowest one found.
	 */
	protected AccumulatorSet searchAlignments(List openWords, List openGroups, long endTime)
	{
		AccumulatorSet cResult = factory.newAccumulator();
		cResult.labelCount = nodeCount;
		if (nodeCount == 0)
			return cResult;

		int pending = 0;
		ProximityCandidates[] heap = new ProximityCandidates[this.layers.length];
		// Group slots are fixed: searchPaths places them one after the previous slot instead of
		// reading their positions.
		boolean[] fixedFlags = new boolean[nodeCount];
		String[] fixedNames = new String[nodeCount];
		float[] allowances = new float[nodeCount];
		float[] stopwordAllowances = new float[nodeCount];

		for (Iterator it = openGroups.iterator(); it.hasNext(); )
		{
			QueryElement child = (QueryElement)it.next();
			fixedNames[child.priority] = (String)child.args[0];
			fixedFlags[child.priority] = true;
		}

		for (int i = 0; i < this.layers.length; i++)
		{
			ReadContext root = this.layers[i];
			PostingCursor[] cursors =new PostingCursor[nodeCount];
			List[] levels = new List[nodeCount];

			// slops is loaded from the first layer that reaches here and then reused for every
			// layer.
			if (options.fields != null && options.slops == null)
				options.slops = root.loadWeights(options.fields, options.boosts);

			for (Iterator it = openWords.iterator(); it.hasNext(); )
			{
				PostingCursor child = (PostingCursor)it.next();
				int id = child.getValue();
				cursors[id] = (PostingCursor)child.clone();
				fixedNames[id] = child.getName();
				levels[id] = new ArrayList();
				// A missing word costs 10 and a missing stopword 10 / 20 = 0.5, measured against
				// the cost cap of 100 in searchPaths.
				allowances[id] = 10f;
				stopwordAllowances[id] = allowances[id] / 20;
				cursors[id].init();
			}

			for (Iterator it = openWords.iterator(); it.hasNext(); )
			{
				PostingCursor child = (PostingCursor)it.next();
				child.rewind();
				while (child.hasNext())
				{
					if (child.getReadContext() == root)
						cursors[child.getValue()].addScored(child.currentScored());
				}
			}
			for (int n = 0; n < cursors.length; n++)
			{
				if (fixedFlags[n] == false)
					cursors[n].clear();
			}

			heap[i] = new ProximityCandidates(root, cResult.columnFor(root),
				cachedTree != null ? cachedTree.columnFor(root) : null,
				cursors, levels);
			heap[i].setStopwords(useStopwords ? stopwords : null);
			pending += heap[i].count;
		}

		// Only layers with candidates enter the queue; with none, the empty accumulator is
		// returned.
		HeapBase queue = new PriorityQueue(heap.length);
		for (int i = 0; i < heap.length; i++)
		{
			if (heap[i].count != 0)
				queue.push(heap[i]);
		}
		if (queue.isEmpty())
			return cResult;

		// Per-slot position and weight buffers, reused for each document and grown on demand.
		int[][] groups = new int[nodeCount][8];
		int[][] zoneGroups = null;
		float[][] weights = new float[nodeCount][8];
		float[][] zoneWeights = null;
		int[] counts = new int[nodeCount];
		int[] zoneCounts = null;

		ProximityCandidates top = (ProximityCandidates)queue.peek();
		boolean done = false;
		// Lowest score committed so far; used to rank leftover documents below every found one.
		float seed = Float.MAX_VALUE;
		// Minimum matched-word count; e.g. 5 nodes with maxMissing 2 need 3.
		int rings = groups.length - maxMissing;
		int slice = 0;
		while (!queue.isEmpty())
		{
			ProximityCandidates child = (ProximityCandidates)queue.pop();
			int nextIdx = child.wordCounts[child.index];
			// Once the popped entry matches too few words the search ends for all layers, and done
			// also skips the leftover backfill below.
			if (nextIdx < rings)
			{
				done = true;
				break;
			}

			int nextDoc = child.docIds[child.index];
			float queueScore = child.scores[child.index];
			// A -1 document is an empty slot; the list just advances.
			if (nextDoc == -1)
			{
				if (child.hasMore())
					queue.push(child);
				continue;
			}

			// Load current document into group arrays - strip across cursorLists
			for (int i = 0; i < counts.length; i++)
				counts[i] = 0;
			for (int n = 0; n < child.columnLists.length; n++)
			{
				if (fixedFlags[n])
					continue;

				List lists = child.columnLists[n];
				PostingCursor word = child.cursors[n];
				int[] subGroup = groups[n];
				float[] subWeights = weights[n];
				int subOffset = counts[n];

				for (int i = 0; i < lists.size(); i++)
				{
					Cursor cursor = (Cursor)lists.get(i);
					// Each list is one posting of the word, and positions from every posting that
					// contains the document are pooled.
					if (cursor.skipTo(nextDoc))
					{
						// Merge positions into the current posting queue
						ScoredResult posting = (ScoredResult)word.getEntry(i);
						int[] positions = cursor.getPositions();
						int freq = positions[0];
						if ((subOffset + freq) >= subGroup.length)
						{
							subGroup = TextUtils.copyIntArray(subGroup, subOffset + freq + 8);
							subWeights = TextUtils.copyFloatArray(subWeights, subOffset + freq + 8);
						}
						System.arraycopy(positions, 1, subGroup, subOffset, freq);
						// Positions from reversed-sort postings carry boostWeight, which
						// searchPaths adds to a window's cost.
						float cScore = posting.getSortReversed() ? boostWeight : 0;
						for (int j = subOffset; j < subOffset + freq; j++)
							subWeights[j] = cScore;
						subOffset += freq;
					}
				}

				groups[n] = subGroup;
				weights[n] = subWeights;
				counts[n] = subOffset;
			}

			// Sort document postings and sum scores
			for (int n = 0; n < groups.length; n++)
			{
				// searchPaths needs every slot's list in ascending order.
				TextUtils.sortIntsWithFloats(groups[n], weights[n], 0, counts[n]);
			}

			// Check individual paths for relative minimal distance
			boolean found = false;
			int[] zones = null;
			// zones holds triples (min, max, index) whose third value is passed to searchPaths as
			// the slops index.
			if (positional)
				zones = child.readContext.positionsOf(nextDoc);

			float margin = queueScore;
			if (positional && zones != null)
			{
				if (zoneGroups == null)
				{
					zoneGroups = new int[groups.length][];
					zoneWeights = new float[groups.length][];
					zoneCounts = new int[groups.length];
				}
				for (int i = 0; i < groups.length; i++)
				{
					// Zone buffers must hold every position of the slot plus one.
					if (zoneGroups[i] == null || zoneGroups[i].length <= counts[i])
					{
						zoneGroups[i] = new int[counts[i] + 1];
						zoneWeights[i] = new float[counts[i] + 1];
					}
				}
				for (int c = 0; c < zones.length; c += 3)
				{
					boolean dud = true;
					int min = zones[c];
					int max = zones[c + 1];
					for (int n = 0; n < groups.length; n++)
					{
						int gCount = counts[n];
						int offset = 0;
						int[] subPostings = groups[n];
						int[] subPositions = zoneGroups[n];
						float[] subScores = weights[n];
						float[] subWeights = zoneWeights[n];
						// The search finds the first position at or above min; a negative result
						// encodes the insertion point as -(j + 1).
						int j = TextUtils.binarySearchInts(subPostings, 0, gCount - 1, min);
						if (j < 0)
							j = -(j + 1);
						for (; j < gCount; j++)
						{
							int x = subPostings[j];
							if (x < min || x > max)
								break;
							subPositions[offset] = x;
							subWeights[offset++] = subScores[j];
						}
						if (offset > 0)
							dud = false;
						zoneCounts[n] = offset;
					}
					if (!dud)
					{
						if (searchPaths(child.accumulator, zones[c + 2], child.accumulator.scores.sortLength,
							nextDoc, margin, zoneGroups, zoneCounts, zoneWeights, fixedFlags, allowances,
							stopwordAllowances, child.stopwordFlags, min, max, child.debugLead, fixedNames))
						{
							found = true;
							// Tracks the lowest score written at the pending slot.
							if (child.accumulator.scores.weights[child.accumulator.scores.sortLength] < seed)
								seed = child.accumulator.scores.weights[child.accumulator.scores.sortLength];
						}
					}
				}

				// Handle negative zones
				boolean dud = true;
				// Positions outside every zone are searched once more with no range bounds.
				for (int i = 0; i < groups.length; i++)
				{
					int[] subPostings = groups[i];
					int[] subPositions = zoneGroups[i];
					float[] subWeights = zoneWeights[i];
					int gCount = counts[i];
					int offset = 0;

					for (int n = 0; n < gCount; n++)
					{
						int x = subPostings[n];
						boolean add = true;
						for (int c = 0; c < zones.length; c += 3)
						{
							if (x >= zones[c] && x <= zones[c + 1])
							{
								add = false;
								break;
							}
						}
						if (add)
						{
							subPositions[offset] = x;
							subWeights[offset++] = weights[i][n];
						}
					}
					if (offset > 0)
						dud = false;
					zoneCounts[i] = offset;
				}

				if (!dud && searchPaths(child.accumulator, 0, child.accumulator.scores.sortLength,
					nextDoc, margin, zoneGroups, zoneCounts, zoneWeights, fixedFlags, allowances,
					stopwordAllowances, child.stopwordFlags, -1, -1, child.debugLead, fixedNames))
				{
					found = true;
					if (child.accumulator.scores.weights[child.accumulator.scores.sortLength] < seed)
						seed = child.accumulator.scores.weights[child.accumulator.scores.sortLength];
				}
			}
			else if (searchPaths(child.accumulator, 0, child.accumulator.scores.sortLength,
				nextDoc, margin, groups, counts, weights, fixedFlags, allowances,
				stopwordAllowances, child.stopwordFlags, -1, -1, child.debugLead, fixedNames))
			{
				found = true;
				if (child.accumulator.scores.weights[child.accumulator.scores.sortLength] < seed)
					seed = child.accumulator.scores.weights[child.accumulator.scores.sortLength];
			}

			// The slot is committed only on a find; otherwise the next document overwrites it.
			if (found)
			{
				child.accumulator.scores.sortLength++;
				child.accumulator.scores.count++;
			}

			if (child.hasMore())
				queue.push(child);

			// The clock is read only every 250 documents; an endTime of 0 or less disables the
			// limit.
			if (endTime > 0 && ++slice == 250)
			{
				if (System.currentTimeMillis() > endTime)
					break;
				else
					slice = 0;
			}
		}

		// Packaging
		for (int i = 0; i < cResult.columns.length; i++)
		{
			if (cResult.columns[i] != null)
				cResult.columns[i].scores.sortAll();
		}

		cResult.detailed = positional;
		cResult.normalized = true;
		cResult.active = false;

		// Examine remaining cursors (including missing postings)
		for (int i = 0; i < heap.length; i++)
		{
			ProximityCandidates cur = heap[i];
			ColumnAccumulator mine = cur.accumulator;
			// After the stop by word count, the remaining candidates match too few words and are
			// only sorted.
			if (done)
			{
				heap[i].accumulator.scores.sortAll();
				continue;
			}

			if (cur.index < cur.count)
			{
				int index = mine.scores.sortLength;
				// Unvisited documents score 0.1 below the lowest found score, floored at 0.001;
				// e.g. seed 0.45 gives 0.35 and seed 0.05 gives 0.001.
				float score = seed - 0.1f;
				if (score <= 0f)
					score = 0.001f;
				int count = cur.count - cur.index;
				mine.scores.grow(index + count);
				System.arraycopy(cur.docIds, cur.index, mine.scores.keys, index, count);
				for (int c = cur.index; c < cur.count; c++)
					mine.scores.weights[index++] = score;
				mine.scores.sortLength = index;
				mine.scores.count += count;
				mine.scores.sortAll();
			}
			else
				mine.scores.sortAll();
		}

		return cResult;
	}

	/**
	 * Follows args[0] through nested elements until it reaches a String name; any other value
	 * yields null.
	 */
	protected String resolveName(QueryElement child)
	{
		if (child.args[0] instanceof String)
			return (String)child.args[0];
		else if (child.args[0] instanceof QueryElement)
			return resolveName((QueryElement)child.args[0]);
		else
			return null;
	}

	/**
	 * Builds cachedTree from the prior tree, or the first subtree, merged with the other subtrees,
	 * then scores the word and group children with the method that fits their count and ordering,
	 * and finally scales by bestScore when it exceeds 1. cachedTree must be set here first,
	 * because buildSingle, buildSorted and searchAlignments all read it.
	 */
	public AccumulatorSet nextTree(long endTime)
	{
		AccumulatorSet result = null;
		boolean useMe = false;

		if (pendingTree == null && subtrees.size() > 0)
		{
			// The first subtree is borrowed as the merge seed and put back at the front
			// afterwards.
			pendingTree = (AccumulatorSet)subtrees.remove(0);
			useMe = true;
		}

		if (pendingTree != null)
		{
			// Cloning keeps pendingTree unchanged, since mergeTrees modifies its first argument.
			cachedTree = (AccumulatorSet)pendingTree.clone();
			for (Iterator it = subtrees.iterator(); it.hasNext(); )
			{
				AccumulatorSet subsequent = (AccumulatorSet)it.next();
				cachedTree = mergeTrees(cachedTree, subsequent, minGap, maxSpan, options.inOrder);
			}
			if (useMe)
			{
				subtrees.add(0, pendingTree);
				pendingTree = null;
				useMe = false;
			}
		}

		if ((wordNodes.size() + groupNodes.size()) == 1)
		{
			result = buildSingle(endTime);
		}
		else if (options.inOrder)
		{
			result = mergeGroups(endTime);
		}
		else if ((wordNodes.size() + groupNodes.size()) > 0)
		{
			// Unordered path: children are sorted with the first child's comparator and renumbered
			// 0 to n-1, and the shared wordNodes and groupNodes lists are rebuilt in that order.
			List openNodes = new ArrayList();
			openNodes.addAll(wordNodes);
			openNodes.addAll(groupNodes);
			wordNodes.clear();
			groupNodes.clear();
			Collections.sort(openNodes, (Comparator)openNodes.get(0));
			for (int i = 0; i < openNodes.size(); i++)
			{
				Object obj = openNodes.get(i);
				((IntValueHolder)obj).setValue(i);
				if (obj instanceof PostingCursor)
					wordNodes.add(obj);
				else
					groupNodes.add(obj);
			}
			result = build(wordNodes, groupNodes, endTime);
			result.setColumnLabels(openNodes);
		}
		else
			result = cachedTree;

		// Scores above 1 come from the margin added on zero-cost windows or from slops factors.
		if (bestScore > 1f)
			result.scale(bestScore);
		result.detailed = positional;
		return result;
	}

	/**
	 * Combines two trees layer by layer into cTree1 and returns it. Plain trees intersect on
	 * documents; a negated tree subtracts, so documents only in the plain tree survive and shared
	 * ones are dropped. Shared documents of two plain trees take the higher score in simple mode,
	 * otherwise the scoreAlignment score. Example: a keys [2, 5, 9], b keys [5, 7]: both plain
	 * gives [5]; b negated gives [2, 9].
	 */
	protected AccumulatorSet mergeTrees(AccumulatorSet cTree1, AccumulatorSet cTree2, int gap,
		int span, boolean ordered)
	{
		// Two negated trees are combined by addFrom without any per-document pass.
		if (cTree1.negated && cTree2.negated)
		{
			cTree1.addFrom(cTree2, 3);
			return cTree1;
		}

		for (int i = 0; i < layers.length; i++)
		{
			// A missing column contributes no documents: a negated cTree1 takes cTree2's column,
			// and a missing cTree2 column empties cTree1's unless cTree2 is negated.
			if (cTree1.columns[i] == null)
			{
				if (cTree1.negated)
					cTree1.columns[i] = cTree2.columns[i];
			}
			else if (cTree2.columns[i] == null)
			{
				if (!cTree2.negated)
					cTree1.columns[i] = null;
			}
			else
			{
				SparseScores aScores = cTree1.columns[i].scores;
				SparseScores bScores = cTree2.columns[i].scores;
				if (aScores == null || bScores == null)
				{
					cTree1.columns[i] = null;
					continue;
				}

	    		// passage and pand merge nested results per document
	    		boolean simple = aScores.data == null || bScores.data == null || node.type == 13 || node.type == 14;
				// Type 19 widens maxSpan to the total label count; the field keeps that value for
				// later merges.
				if (!simple && node.type == 19)
					maxSpan = cTree1.labelCount + cTree2.labelCount;

				// An intersection cannot exceed the smaller input, while a difference can reach
				// the larger one.
				int capacity = (cTree1.negated || cTree2.negated) ?
					Math.max(aScores.count, bScores.count) :
					Math.min(aScores.count, bScores.count);
				SparseScores cScores = cTree1.columns[i].newScores(capacity);

				int out = 0;
				int aIndex = 0;
				int bIndex = 0;
				while (aIndex < aScores.sortLength && bIndex < bScores.sortLength)
				{
					int aDoc = aScores.keys[aIndex];
					// -1 keys are dropped documents the builders left in place.
					if (aDoc == -1)
					{
						aIndex++;
						continue;
					}
					int bDoc = bScores.keys[bIndex];
					if (bDoc == -1)
					{
						bIndex++;
						continue;
					}

					if (aDoc < bDoc)
					{
						// A document only in a is kept only when b is negated.
						if (cTree2.negated)
						{
							if (aScores.data != null)
							{
								cScores.appendSequence(out, aScores.data, aScores.stride,
									aScores.startIndices[aIndex], aScores.endIndices[aIndex]);
							}
							cScores.keys[out] = aDoc;
							cScores.weights[out++] = aScores.weights[aIndex];
						}
						aIndex++;
						continue;
					}
					else if (aDoc > bDoc)
					{
						// A document only in b is kept only when a is negated.
						if (cTree1.negated)
						{
							if (bScores.data != null)
							{
								cScores.appendSequence(out, bScores.data, bScores.stride,
									bScores.startIndices[bIndex], bScores.endIndices[bIndex]);
							}
							cScores.keys[out] = bDoc;
							cScores.weights[out++] = bScores.weights[bIndex];
						}
						bIndex++;
						continue;
					}

					if (!cTree1.negated && !cTree2.negated)
					{
						if (simple)
						{
							if (aScores.data != null)
							{
								cScores.appendSequence(out, aScores.data, aScores.stride,
									aScores.startIndices[aIndex], aScores.endIndices[aIndex]);
							}
							if (bScores.data != null)
							{
								cScores.appendSequence(out, bScores.data, bScores.stride,
									bScores.startIndices[bIndex], bScores.endIndices[bIndex]);
							}
							float aScore = aScores.weights[aIndex];
							float bScore = bScores.weights[bIndex];
							cScores.keys[out] = aDoc;
							cScores.weights[out++] = aScore > bScore ? aScore : bScore;
						}

						else
						{
							// A non-positive score means no acceptable alignment, so the document
							// is left out.
							float score = scoreAlignment(aScores, aIndex, bScores, bIndex, cScores, out);
							if (score > 0)
							{
								cScores.keys[out] = aDoc;
								cScores.weights[out++] = score;
							}
						}
					}
	
					// Shared documents are consumed from both sides whatever the outcome; when one
					// side is negated they are dropped.
					aIndex++;
					bIndex++;
				}
	
				// Trailing documents survive only against a negated partner.
				if (cTree2.negated && aIndex < aScores.sortLength)
				{
					for (int a = aIndex; a < aScores.sortLength; a++)
					{
						int nPos = aScores.keys[a];
						if (nPos == -1)
							continue;
						if (aScores.data != null)
						{
							cScores.appendSequence(out, aScores.data, aScores.stride,
								aScores.startIndices[a], aScores.endIndices[a]);
						}
						cScores.keys[out] = nPos;
						cScores.weights[out++] = aScores.weights[a];
					}
				}
				if (cTree1.negated && bIndex < bScores.sortLength)
				{
					for (int a = bIndex; a < bScores.sortLength; a++)
					{
						int nPos = bScores.keys[a];
						if (nPos == -1)
							continue;
						if (bScores.data != null)
						{
							cScores.appendSequence(out, bScores.data, bScores.stride,
								bScores.startIndices[a], bScores.endIndices[a]);
						}
						cScores.keys[out] = nPos;
						cScores.weights[out++] = bScores.weights[a];
					}
				}

				cScores.count = out;
				cScores.sortLength = out;

				cTree1.columns[i].scores = cScores;
			}
		}
		// a positive tree less a negated one is positive
		cTree1.setNegated(false);
		// Label counts add up so a later type-19 merge sees every word.
		cTree1.labelCount += cTree2.labelCount;
		return cTree1;
	}

	/** Sort stems by tally and record layer scores */
	protected AccumulatorSet buildSorted(List stems, List groups, long timeLimit)
	{
		// Candidate documents come from the root accumulator filled with the stems' postings; each
		// slot is re-scored by searchPaths over the stems' positions and set to -1 when no window
		// fits. Once timeLimit passes, remaining slots and later layers are dropped.
		List[] sub_cursors = new List[stems.size() + groups.size()];
		List[] sub_sorts = new List[sub_cursors.length];
		String[] names = new String[sub_cursors.length];
		boolean[] fixedFlags = new boolean[sub_cursors.length];
		// stopwordFlags stays all false here, so every missing slot costs the full allowance of
		// 10.
		boolean[] stopwordFlags = new boolean[nodeCount];
		float[] allowances = new float[nodeCount];
		float[] stopwordAllowances = new float[nodeCount];
		for (int x = 0; x < allowances.length; x++)
		{
			allowances[x] = 10f;
			stopwordAllowances[x] = allowances[x] / 20;
		}

		/* Create data structures */
		for (int i = 0; i < sub_cursors.length; i++)
		{
			sub_cursors[i] = new ArrayList();
			sub_sorts[i] = new ArrayList();
		}
		// Stems are sorted by their natural order, so the first one in that order seeds the
		// candidates.
		Collections.sort(stems);

		AccumulatorSet root = factory.newAccumulator();
		root.labelCount = stems.size() + groups.size();
		boolean first = true;
		for (Iterator it = stems.iterator(); it.hasNext(); )
		{
			PostingCursor child = (PostingCursor)it.next();
			child.setRequired(true);
			names[child.getValue()] = child.getName();
			// The first stem seeds the candidate set with addPostings; later stems go through
			// setPostings.
			if (first)
				root.addPostings(child, 1, true);
			else
				root.setPostings(child, 1, true);
			first = false;
		}
		// The prior tree's documents join the candidates with mode 1.
		if (cachedTree != null)
			root.addFrom(cachedTree, 1);
		for (Iterator it = groups.iterator(); it.hasNext(); )
		{
			QueryElement child = (QueryElement)it.next();
			names[child.priority] = resolveName(child);
			fixedFlags[child.priority] = true;
		}

		int[][] docs = new int[sub_cursors.length][256];
		int[] docCounts = new int[sub_cursors.length];
		float[][] scores = new float[sub_cursors.length][256];
		int[][] zoneGroups = null;
		int[] zoneCounts = null;
		float[][] zoneWeights = null;
		boolean unlimited = false;
		int iter = 0;

		/* Step through keyword frequencies in tandem */
		for (int layer = 0; layer < root.columns.length; layer++)
		{
			// After a time-out, later layers are dropped entirely.
			if (unlimited)
			{
				root.columns[layer] = null;
				continue;
			}
			ColumnAccumulator cCol = root.columns[layer];
			if (cCol == null || cCol.scores.count == 0)
				continue;
			ReadContext current = cCol.readContext;

			/* Load stems into sub_cursors at this layer */
			if (options.fields != null && options.slops == null)
				options.slops = current.loadWeights(options.fields, options.boosts);

			for (int i = 0; i < sub_cursors.length; i++)
			{
				sub_cursors[i].clear();
				sub_sorts[i].clear();
			}

			int ttl = 0;
			for (Iterator it = stems.iterator(); it.hasNext(); )
			{
				PostingCursor stem = (PostingCursor)it.next();
				stem.rewind();
				while (stem.hasNext())
				{
					if (stem.getReadContext() == current)
					{
						ScoredResult posting = stem.currentScored();
						if (posting != null)
							ttl += posting.getCount();
						sub_cursors[stem.getValue()].add(stem.openCursor(true));
						sub_sorts[stem.getValue()].add(
							new Boolean(posting.getSortReversed()));
					}
				}
			}
			// With few postings compared to candidates, cursors are walked with next instead of
			// skipTo; e.g. 100 candidates and 500 total postings give 500 < 1000, so the linear
			// walk is used.
			boolean skip = ttl < 10 * cCol.scores.count;

			/* Wind them all forward */
			if (skip)
			{
				for (int i = 0; i < sub_cursors.length; i++)
				{
					for (Iterator it = sub_cursors[i].iterator(); it.hasNext(); )
					{
						Cursor child = (Cursor)it.next();
						// reset then next leaves each cursor on its first document before the
						// ascending walk.
						child.reset();
						child.next();
					}
				}
			}

			/* Calculate scores for potential documents */
			for (int i = 0; i < cCol.scores.sortLength; i++, iter++)
			{
				if (unlimited)
				{
					cCol.scores.keys[i] = -1;
					cCol.scores.count--;
					continue;
				}

				int nextDoc = cCol.scores.keys[i];
				if (nextDoc == -1)
					continue;
				float queueScore = cCol.scores.weights[i];
				// The queue score is kept as the margin and the slot weight is cleared, so only
				// searchPaths' result remains.
				cCol.scores.weights[i] = 0f;

				int[][] zones = null;
				for (int n = 0; n < sub_cursors.length; n++)
				{
					if (fixedFlags[n])
						continue;
					int[] subGroup = docs[n];
					float[] subWeights = scores[n];
					int counter = 0;

					/* Merge positions into the current posting queue */
					for (int j = 0; j < sub_cursors[n].size(); j++)
					{
						Cursor entry = (Cursor)sub_cursors[n].get(j);
						boolean found;
						if (skip)
						{
							// Candidates are ascending, so cursors only move forward.
							while (entry.getDocId() < nextDoc && entry.next())
							{
							}
							found = entry.getDocId() == nextDoc;
						}
						else
							found = entry.skipTo(nextDoc);

						if (found)
						{
							int[] positions = entry.getPositions();
							int freq = positions[0];
							// Zones are taken from the first posting found for the document.
							if (zones == null && positional)
								zones = entry.getCategoryLists();
							if ((counter + freq) >= subGroup.length)
							{
								subGroup = TextUtils.copyIntArray(
									subGroup, counter + freq + 256);
								subWeights = TextUtils.copyFloatArray(
									subWeights, counter + freq + 256);
							}
							System.arraycopy(positions, 1, subGroup, counter, freq);
							boolean fixed = ((Boolean)sub_sorts[n].get(j)).booleanValue();
							float cScore = fixed ? boostWeight : 0;
							for (int w = counter; w < (counter + freq); w++)
								subWeights[w] = cScore;
							counter += freq;
						}
					}
					TextUtils.sortIntsWithFloats(subGroup, subWeights, 0, counter);
					docCounts[n] = counter;
					docs[n] = subGroup;
					scores[n] = subWeights;
				}

				// Find distances between the various keywords
				boolean found = false;
				if (positional)
				{
					// Documents without zone data keep their slot unscored
					if (zones == null)
						continue;

					if (zoneGroups == null)
					{
						zoneGroups = new int[docs.length][];
						zoneCounts = new int[docs.length];
						zoneWeights = new float[docs.length][];
					}
					for (int n = 0; n < zoneGroups.length; n++)
					{
						if (zoneGroups[n] == null || zoneGroups[n].length <= docCounts[n])
						{
							zoneGroups[n] = new int[docCounts[n] + 1];
							zoneWeights[n] = new float[docCounts[n] + 1];
						}
					}
	
					// By zone
					for (int c = 1; c < zones.length; c++)
					{
						// Each zone list after index 0 starts with its pair count followed by
						// (min, max) pairs; the list index c is passed to searchPaths as the slops
						// index.
						int[] parts = zones[c];
						int max2 = parts[0] *2;
						for (int m = 1; m <= max2; m += 2)
						{
							boolean dud = true;
							int min = parts[m];
							int max = parts[m + 1];
							for (int n = 0; n < docs.length; n++)
							{
								if (fixedFlags[n])
									continue;
								int count = docCounts[n];
								int offset = 0;
								int[] subDocs = docs[n];
								int[] subPos = zoneGroups[n];
								float[] subWeights = zoneWeights[n];
									
								// Find the beginning of the zone, optimizing backtracks
								int j = TextUtils.binarySearchInts(subDocs, 0, count - 1, min);
								if (j < 0)
									j = -(j + 1);
								for (; j < count; j++)
								{
									int x = subDocs[j];
									if (x < min || x > max)
										break;
									subPos[offset] = x;
									subWeights[offset++] = scores[n][j];
								}
								if (offset > 0)
									dud = false;
								zoneCounts[n] = offset;
							}
							if (!dud)
							{
								if (searchPaths(cCol, c, i, nextDoc, queueScore, zoneGroups, zoneCounts, zoneWeights,
									fixedFlags, allowances, stopwordAllowances, stopwordFlags, min, max, 0, names))
								{
									found = true;
								}
							}
						}
					}

					// Non-zone
					boolean dud = true;
					int offset = 0;
					// Positions inside any zone are excluded, and the rest are searched with layer
					// 0 and open bounds.
					for (int n = 0; n < docs.length; n++)
					{
						if (fixedFlags[n])
							continue;
						int[] subDocs = docs[n];
						int[] subPos = zoneGroups[n];
						float[] subWeights = zoneWeights[n];
						int count = docCounts[n];
						offset = 0;
						for (int x = 0; x < count; x++)
						{
							int posn = subDocs[x];
							boolean add = true;
							for (int g = 1; g < zones.length && add; g++)
							{
								int[] parts = zones[g];
								int max2 = parts[0] * 2;
								for (int p = 1; p <= max2; p += 2)
								{
									if (posn >= parts[p] && posn <= parts[p + 1])
									{
										add = false;
										break;
									}
								}
							}
							if (add)
							{
								subWeights[offset] = scores[n][x];
								subPos[offset++] = posn;
							}
						}
						if (offset > 0)
							dud = false;
						zoneCounts[n] = offset;
					}
					if (!dud)
					{
						if (searchPaths(cCol, 0, i, nextDoc, queueScore, zoneGroups, zoneCounts, zoneWeights,
							fixedFlags, allowances, stopwordAllowances, stopwordFlags, 0, Integer.MAX_VALUE,
							0, names))
						{
							// The slot weight is scaled by slops[0] whenever the non-zone search
							// finds a window.
							if (options.slops != null)
								cCol.scores.weights[i] *= options.slops[0];
							found = true;
						}
					}
				}
				else
				{
					if (searchPaths(cCol, 0, i, nextDoc, queueScore, docs, docCounts, scores,
						fixedFlags, allowances, stopwordAllowances, stopwordFlags, 0, Integer.MAX_VALUE,
						0, names))
						found = true;
				}
				if (!found)
				{
					// Unmatched slots become -1 and leave the count, the same sentinel mergeTrees
					// skips.
					cCol.scores.keys[i] = -1;
					cCol.scores.count--;
				}

				// iter counts slots across layers; after 250 the clock is read and iter restarts.
				if (timeLimit > 0 && iter >= 250)
				{
					if (System.currentTimeMillis() > timeLimit)
						unlimited = true;
					iter = 0;
				}
			}
		}
		return root;
	}

	/**
	 * Takes the child lists by reference and sets limits from nType: 13 and 14 allow a span of 100
	 * plus 25 per node and up to half the nodes (at most 9) missing, and 13 also selects
	 * searchAlignments; 39 allows 1000; 19 and 26 to 28 require an in-order run with span
	 * nodeCount - 1, the latter anchored to the whole range (26), its start (27) or its end (28);
	 * 12 reads the span and an optional minimum gap from node.args. Example: 4 nodes under type 13
	 * give maxSpan 200 and maxMissing 2.
	 */
	public PhraseAligner(Context context, QueryElement node, int nType, ProximityParams opts,
		List subWords, List subGroups, List subPhrases, AccumulatorSet prior)
	{
		this.factory = context;
		this.node = node;
		this.options = opts;
		this.pendingTree = prior;
		this.wordNodes = subWords;
		this.groupNodes = subGroups;
		this.subtrees = subPhrases;
		nodeCount = subWords.size() + subGroups.size();
		positional = Context.positional;
		layers = context.layers;

		sequentialMode = true;
		maxMissing = 0;
		matchStart = false;
		matchEnd = false;
		matchWhole = false;
		minGap = Integer.MIN_VALUE;

		maxSpan = Integer.MAX_VALUE;
		switch (nType)
		{
		case 13:
			maxSpan = 100 + 25 * nodeCount;
			sequentialMode = false;
			maxMissing = Math.min(nodeCount / 2, 9);
			break;

		case 14:
			maxSpan = 100 + 25 * nodeCount;
			maxMissing = Math.min(nodeCount / 2, 9);
			break;

		case 39:
			maxSpan = 1000;
			break;

		case 26:
		case 27:
		case 28:
			maxSpan = nodeCount - 1;
			// inOrder is set on the shared parameter object, so anything else holding opts sees it
			// too.
			options.inOrder = true;
			matchStart = nType == 27;
			matchEnd = nType == 28;
			matchWhole = nType == 26;
			// Anchoring needs range bounds, so positional search is forced.
			positional = true;
			break;

		case 19:
			maxSpan = nodeCount - 1;
			options.inOrder = true;
			break;

		case 12:
			// args[0] must be an Integer here; args[1] is optional.
			maxSpan = (Integer)node.args[0];
			if (node.args[1] instanceof Integer)
			{
				minGap = (Integer)node.args[1];
				fixedSpan = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * sequentialMode picks buildSorted; otherwise searchAlignments runs.
	 */
	public AccumulatorSet build(List openWords, List openGroups, long endTime)
	{
		// Check for sequential match
		if (sequentialMode)
			return buildSorted(openWords, openGroups, endTime);

		else
			return searchAlignments(openWords, openGroups, endTime);
	}

	/**
	 * Finds the cheapest window in one document: each slot holds a current position, and every
	 * step advances the slot with the lowest position (activeMin) through its sorted list, as in a
	 * k-way merge. A window costs the allowances of empty slots plus position weights plus
	 * gapCost, and is rejected if it breaks span, anchor, order or distinct-position rules or
	 * costs 100 or more. The best cost c is written at index range as (100 - c) / 100, plus margin
	 * when c is 0, times slops[layer].
	 */
	protected boolean searchPaths(ColumnAccumulator column, int layer, int range, int nDoc,
		float margin, int[][] cursorLists, int[] listCounts, float[][] listWeights,
		boolean[] fixedFlags, float[] allowance, float[] stopwordAllowance, boolean[] stopwordFlags,
		int rangeMin, int rangeMax, int debugLead, String[] names)
	{
		boolean found = false;
		int activeMin = -1;
		int activeMax = Integer.MIN_VALUE;
		// rings[n] is the index of slot n's current position in its list.
		int[] rings = new int[cursorLists.length];
		int[] children = new int[cursorLists.length];
		float[] weights = new float[cursorLists.length];
		int empties = 0;
		int metric = 0;
		int skipped = 1;
		String lastGroup = null;
		String lastCounter = null;
		int l = 0;

		float bestCost = Float.MAX_VALUE;
		int prevPod = -1;
		for (int n = 0; n < cursorLists.length; n++)
		{
			children[n] = -1;
			if (!fixedFlags[n])
			{
				if (listCounts[n] > 0)
					children[n] = cursorLists[n][0];
				if (children[n] > activeMax)
					activeMax = children[n];
			}
			else
				children[n] = prevPod > 0 ? prevPod + 1 : prevPod;
			weights[n] = (listWeights == null) ? 0 : listWeights[n][0];
			prevPod = children[n];
		}

		outer :
		while (true)
		{
			// Loads the next position of the slot advanced last; an exhausted slot becomes -1,
			// which counts as empty.
			if (activeMin != -1)
			{
				int index = rings[activeMin];
				if (index < listCounts[activeMin])
				{
					int next = cursorLists[activeMin][index];
					children[activeMin] = next;
					weights[activeMin] = (listWeights == null) ? 0 : listWeights[activeMin][index];
					// A fixed slot that follows the advanced slot moves with it.
					if ((activeMin + 1) < fixedFlags.length && fixedFlags[activeMin + 1])
						children[activeMin + 1] = next + 1;
					// activeMax is never lowered, so the span is measured to the highest position
					// loaded so far.
					if (next > activeMax)
						activeMax = next;
				}
				else
					children[activeMin] = -1;
			}

			empties = 0;
			activeMin = 0;
			int cMin = Integer.MAX_VALUE;
			float excess = 0;
			int last = -1;
			for (int n = 0; n < children.length; n++)
			{
				int val = children[n];
				// Positions of 0 or less count as empty slots.
				if (val <= 0)
				{
					empties++;
					if (stopwordFlags[n])
						excess += stopwordAllowance[n];
					else
						excess += allowance[n];
					continue;
				}
				if (val < cMin)
				{
					activeMin = n;
					cMin = val;
				}
				excess += weights[n];
			}
			// The search ends when too many slots are empty or none remain.
			if (empties > maxMissing || empties == children.length)
				break outer;
			int span = activeMax - cMin;
			// is, begins and finishes: the words start or end the field's range
			if (span > maxSpan || span < minGap || ((matchStart || matchWhole) && cMin != rangeMin)
				|| ((matchEnd || matchWhole) && activeMax != rangeMax))
			{
				// A rejected window just advances the lowest slot.
				rings[activeMin]++;
				continue;
			}
			// In order mode any out-of-order pair advances the lowest slot, and two slots on the
			// same position advance the later one.
			if (options.inOrder)
			{
				for (int n = 0; n < children.length; n++)
				{
					int val = children[n];
					if (val < 0)
						continue;
					for (int r = n + 1; r < children.length; r++)
					{
						int val2 = children[r];
						if (val2 < 0)
							continue;
						if (val > val2)
						{
							rings[activeMin]++;
							continue outer;
						}
						else if (val == val2)
						{
							activeMin = r;
							rings[r]++;
							continue outer;
						}
					}
				}
			}
			else
			{
				// Unordered mode only forbids two slots on one position; the non-fixed slot is
				// advanced, the later one when both are words.
				for (int n = 0; n < children.length; n++)
				{
					int val = children[n];
					if (val < 0)
						continue;
					for (int r = n + 1; r < children.length; r++)
					{
						int val2 = children[r];
						if (val2 < 0)
							continue;
						if (val == val2)
						{
							boolean fixed1 = fixedFlags[n];
							boolean fixed2 = fixedFlags[r];
							if (!fixed1 && !fixed2)
							{
								activeMin = r;
								rings[r]++;
								continue outer;
							}
							else if (!fixed1)
							{
								activeMin = n;
								rings[n]++;
								continue outer;
							}
							else if (!fixed2)
							{
								activeMin = r;
								rings[r]++;
								continue outer;
							}
							else
							{
								rings[activeMin]++;
								continue outer;
							}
						}
					}
				}
			}
			// Example: positions [5, 6, 9] with no empty slots cost 0.2 and score (100 - 0.2) /
			// 100 = 0.998; one missing word adds 10, so the score is at most 0.90.
			float cost = excess +
				gapCost(children, gapPenalty, spanPenalty);
			// Distance from the range edges is charged only when penalizeGaps is set and a
			// positive range start is given.
			if (penalizeGaps && rangeMin > 0)
				cost += (cMin - rangeMin) * gapPenalty + (rangeMax - activeMax) * gapPenalty;
			// A cost of 100 or more would give a score of zero or less, so such windows are
			// skipped.
			if (cost >= 100)
			{
				rings[activeMin]++;
				continue;
			}

			// Record the score when it is the cheapest path so far
			if (options.keepPositions || cost < bestCost)
			{
				if (cost < bestCost)
				{
					bestCost = cost;
					float score = (100 - cost) / 100f;
					// A perfect window adds the caller's margin, the candidate's queue score.
					if (cost == 0)
						score += margin;
					if (options.slops != null)
						score *= options.slops[layer];
					if (score > this.bestScore)
						this.bestScore = score;
					// Writes at slot range for document nDoc; the caller commits or clears that
					// slot.
					column.addScore(range, nDoc, score);
				}

				// Dump relative positions into column
				if (options.keepPositions)
					column.scores.appendAll(range, children);
			}
			found = true;
			// A zero-cost window cannot be beaten, so the search stops unless every window's
			// positions are wanted.
			if (cost == 0 && !options.keepPositions)
				break outer;
			rings[activeMin]++;
		}

		return found;
	}

	/**
	 * Sums a cost over consecutive entries, skipping those below 0: adjacent or equal positions
	 * are free, a forward gap of x costs (x - 1) times gapWeight, and a backward step of x costs x
	 * times gapWeight plus spanWeight. Pairs whose earlier entry is 0 or less cost nothing.
	 * Example with the defaults: [5, 6, 9] costs 0.2, and [9, 5] costs 0.4 + 0.25 = 0.65.
	 */
	protected static float gapCost(final int[] nums, float gapWeight, float spanWeight)
	{
		float ret = 0;
		int obj = nums[0];
		for (int i = 1; i < nums.length; i++)
		{
			if (nums[i] < 0)
			{
				continue;
			}
			if (obj > 0)
			{
				int x = nums[i] - obj;
				if (x < 0)
				{
					ret += - x * gapWeight + spanWeight;
				}
				else if (x > 1)
				{
					ret += ((x - 1) * gapWeight);
				}
			}
			obj = nums[i];
		}
		return ret;
	}


}
