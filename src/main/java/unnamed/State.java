package unnamed;

class State {
   public String name;
	public int stateId;
	State(String n, int id) {
		name = n;
		stateId = id;
	}
	
	public String toString() {
		return "State:"+name;
	}
}
