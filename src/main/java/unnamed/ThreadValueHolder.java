package unnamed;

/** The value that a LockHolder keeps for one thread. */
class ThreadValueHolder {
	Object value;

	ThreadValueHolder(Object value) {
		this.value = value;
	}
}
