package unnamed;

/**
 * Task that runs a document source through its owner's processing.
 */
public class ProcessTask implements Processor {

	protected DocumentSource source;

	private final SourceProcessor owner;

	/** ctor */
	protected ProcessTask(SourceProcessor owner, DocumentSource source) {
		this.owner = owner;
		this.source = source;
	}

	public void process() {

		owner.processSource(source, true, true);
	}

	public Tcs getTCS() {
		return owner.processor instanceof Tcs ? (Tcs) owner.processor : null;
	}


}
