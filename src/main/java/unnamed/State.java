/*
 * Pairs a name with a numeric id; toString prefixes the name with "State:".
 */
package unnamed;

class State {
   public String name;
	public int stateId;
	State(String name, int id) {
		this.name = name;
		stateId = id;
	}
	
	public String toString() {
		return "State:"+name;
	}
}
