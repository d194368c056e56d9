/*
 * Models a node with an id and four ascending, duplicate-free int rows, each backed by a growable
 * array plus a live count in counts. Rows 0 and 2 merge into child ids and rows 1 and 3 into
 * parent ids. add fills rows one value at a time, while unionWith and remap combine and renumber
 * whole nodes. toBits and readFrom delta-encode the rows, so each row must stay ascending.
 */
package unnamed;

import java.util.Arrays;

public class Concept implements Comparable {
	protected int id;
	protected int[][] lists;
	protected int[] counts;
	protected TaxonomyReader table;

	/**
	 * Returns a copy trimmed to the live count, so spare capacity is dropped, or null for a row
	 * never populated.
	 */
	protected int[] copyRow(int row) {
		if (lists[row] != null) {
			return Arrays.copyOf(lists[row], counts[row]);
		} else {
			return null;
		}
	}

	/**
	 * Each row is written as its count plus one, then each gap from the previous entry plus one,
	 * so [3,5,9] gives 4, then 4, 3, 5. A null row writes just 1.
	 */
	public BitStream toBits() {
		BitStream bits = new BitStream();
		bits.reserve(id + 1);
		bits.writeValue(lists.length);
		int prev, length;
		for (int i = 0; i < lists.length; i++) {
			int[] list = lists[i];
			length = counts[i];
			bits.writeValue(length + 1);
			if (list != null) {
				prev = 0;
				for (int j = 0; j < length; j++) {
					bits.writeValue(list[j] - prev + 1);
					prev = list[j];
				}
			}
		}
		return bits;
	}

	public int[] getSetTwo() {
		return copyRow(2);
	}

	@Override
	public int compareTo(Object o) {
		return id - ((Concept) o).id;
	}

	public int[] getSetThree() {
		return copyRow(3);
	}

	public int[] getParentIds() {
		int one = counts[1];
		int three = counts[3];
		if (one + three == 0) {
			return null;
		} else {
			return mergeSorted(lists[1], one, lists[3], three);
		}
	}

	public Concept(int id) {
		this.id = id;
		lists = new int[4][];
		counts = new int[4];
	}

	public Concept(BitStream bits) {
		lists = new int[4][];
		counts = new int[4];
		readFrom(bits);
	}

	public int[] getSetZero() {
		return copyRow(0);
	}

	/**
	 * Reverses toBits: a stored 4 means three entries, and gaps 4, 3, 5 rebuild 3, 5, 9. A
	 * zero-length row leaves lists[i] as it was and sets its count to 0.
	 */
	public void readFrom(BitStream bits) {
		id = bits.readId() - 1;
		int rows = bits.readCount();
		for (int i = 0; i < rows; i++) {
			int length = bits.readCount() - 1;
			int[] list;
			if (length > 0) {
				list = new int[length];
				int prev = 0, current;
				for (int j = 0; j < length; j++) {
					current = bits.readCount() - 1;
					list[j] = prev + current;
					prev = list[j];
				}
				lists[i] = list;
			}
			counts[i] = length;
		}
	}

	public int[] getChildIds() {
		int zero = counts[0];
		int two = counts[2];
		if (zero + two == 0) {
			return null;
		} else {
			return mergeSorted(lists[0], zero, lists[2], two);
		}
	}

	/**
	 * Inserts value at its sorted position unless it is already present, returning 32 on insertion
	 * and 0 for a duplicate. A negative search result is read as -(insertion point + 1).
	 */
	public int add(int row, int value) {
		int[] list = lists[row];
		if (list == null) {
			list = new int[4];
			list[0] = value;
			lists[row] = list;
			counts[row] = 1;
			return 32;
		} else {
			int length = counts[row];
			int index = TextUtils.binarySearchInts(list, 0, length - 1, value);
			if (index < 0) {
				int insertIndex = -(index + 1);
				// Growth keeps a spare slot: with capacity 4 and 3 live entries the row moves to
				// an array of 8, leaving a gap at insertIndex.
				if (length + 1 >= list.length ) {
					int[] newList = new int[(length + 1) * 2];
					if (insertIndex == length) {
						System.arraycopy(list, 0, newList, 0, length);
					} else if (insertIndex == 0) {
						System.arraycopy(list, 0, newList, 1, length);
					} else {
						System.arraycopy(list, 0, newList, 0, insertIndex);
						System.arraycopy(list, insertIndex, newList,
								insertIndex + 1, length - insertIndex);
					}
					list = newList;
					lists[row] = list;
				} else {
					if (insertIndex != length) {
						System.arraycopy(list, insertIndex, list,
								insertIndex + 1, length - insertIndex);
					}
				}
				list[insertIndex] = value;
				length++;
				counts[row] = length;
				return 32;
			}
			return 0;
		}
	}

	public int[] getSetOne() {
		return copyRow(1);
	}

	/**
	 * Merges two ascending prefixes, emits a value found in both only once, and trims the result,
	 * so [1,4] and [4,6] give [1,4,6]. A null array is accepted when its count is 0.
	 */
	protected static int[] mergeSorted(int[] a, int aCount, int[] b, int bCount) {
		int size = aCount + bCount;
		int[] list = new int[size];
		int aIndex = 0, bIndex = 0, index = 0, av, bv;
		while (aIndex < aCount && bIndex < bCount) {
			av = a[aIndex];
			bv = b[bIndex];
			if (av < bv) {
				list[index++] = av;
				aIndex++;
			} else {
				if (av > bv) {
					list[index++] = bv;
					bIndex++;
				} else {
					list[index++] = av;
					aIndex++;
					bIndex++;
				}
			}
		}
		if (aIndex < aCount) {
			System.arraycopy(a, aIndex, list, index, aCount - aIndex);
			index += aCount - aIndex;
		}
		if (bIndex < bCount) {
			System.arraycopy(b, bIndex, list, index, bCount - bIndex);
			index += bCount - bIndex;
		}
		if (list.length > index) {
			int[] newList = new int[index];
			System.arraycopy(list, 0, newList, 0, index);
			return newList;
		} else {
			return list;
		}
	}

	public String toString() {
		return "Concept " + id;
	}

	/**
	 * Afterwards every row is non-null, possibly empty, and has no spare capacity.
	 */
	protected void unionWith(Concept c) {
		for (int i = 0; i < lists.length; i++) {
			lists[i] = mergeSorted(lists[i], counts[i], c.lists[i], c.counts[i]);
			counts[i] = lists[i].length;
		}
	}

	/**
	 * Each entry becomes ids[old]; since mapping can change order, each live prefix is re-sorted.
	 */
	protected void remap(int[] ids) {
		id = ids[id];
		int[] list;
		for (int i = 0; i < lists.length; i++) {
			list = lists[i];
			if (list != null) {
				for (int j = 0; j < list.length; j++) {
					list[j] = ids[list[j]];
				}
				Arrays.sort(list, 0, counts[i]);
			}
		}
	}
}
