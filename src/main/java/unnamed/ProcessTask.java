package unnamed;

/**
 * Task that runs a document source through its owner's processing.
 */
public class ProcessTask implements Processor {

	protected DocumentSource source;

	private final MessageHandler owner;

	/** ctor */
	protected ProcessTask(MessageHandler owner, DocumentSource source) {
		this.owner = owner;
		this.source = source;
	}

	public void process() {

		owner.deliver(source, true, true);
	}

	public TokenCollector getTokenCollector() {
		return owner.parent instanceof TokenCollector ? (TokenCollector) owner.parent : null;
	}


}
