/*
 * Holds the fields, boosts, slops and terms for proximity scoring, along with ordering and
 * position flags; the constructor sets only fields and boosts.
 */
package unnamed;

/**
 * Tunable parameters for proximity scoring.
 */
public class ProximityParams implements Cloneable {

	public String fields[];
	public float boosts[];
	public float slops[];
	public String[] terms;
	public boolean inOrder;
	public boolean keepPositions;

	public Object clone() {
		try {
			// super.clone() copies fields shallowly, so the clone shares the same arrays.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public String toString() {
		return "inOrder: " + inOrder +
			" keepPositions: " + keepPositions +
			" " + fields +
			" " + boosts +
			" " + slops;
	}

	public ProximityParams(String fields[], float boosts[]) {
		this.fields = fields;
		this.boosts = boosts;
	}
}
