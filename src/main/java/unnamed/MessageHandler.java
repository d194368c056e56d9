package unnamed;

public class MessageHandler extends TokenizerConfig
{


public MessageHandler() {super(null,null);}

/**
	Delivers a document source with both flags off.
 
	@param doc 	document source to consume
    
 */
public void process(DocumentSource doc) {deliver(doc,false,false);}

/**
 * Receives a forwarded event; does nothing by default.
 */
public void handle(int kind,int type,int first,int second,Object payload) {}
public void process()
{
	Event event = input.getCurrent();
	if (event.getKind() == 1) {
		switch (event.getType()) {
			case 1 :
				process((DocumentSource) event.getPayload());
				return;
			case 4 :
				finished = true;
				break;
		}
	}
	if (parent != null)
		parent.handle(event.getKind(), event.getType(), event.getFirst(), event.getSecond(), event.getPayload());
	else
		output.setCurrent(event);
}

/**
	Builds a handler for the source, runs its processor if there is one,
	then closes the source.
	@param from 	 the source to deliver
	@param addIds	  passed on when the handler is built
	@param resolveIds	  passed on to the processor
*/
public void deliver(DocumentSource from,boolean addIds,boolean resolveIds) 
{
	
	TextAccumulatingHandler pullHandler;
	if (parent != null)
		pullHandler = from.createTokenHandler(parent, addIds);
	else
		pullHandler = from.createPipe(output, addIds);
	DocumentProcessor toConsume = from.getParser(pullHandler);
	if (toConsume != null) {
		toConsume.execute(resolveIds);
	}
	from.close();

}
public Processor createHandle(DocumentSource from)
{
	return new ProcessTask(this,from);
}
public MessageHandler(Navigator nav,TokenizerConfig parent) 
{
	super(parent);
	input = nav;
	output = null;
}
public MessageHandler(Navigator input,Navigator output) 
{
	super(input,output);
}

/**
	Creates a handler that writes to the given navigator and
	processes the source at once.
 */
public MessageHandler(DocumentSource source,Navigator nav) 
{
	super(null,nav);
	process(source);
}
}
