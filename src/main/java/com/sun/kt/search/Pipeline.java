package com.sun.kt.search;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.FieldInfo;
import unnamed.HtmlTextProcessor;
import unnamed.Logger;
import unnamed.MessageHandler;
import unnamed.PostingsIndexer;
import unnamed.TokenCollector;
import unnamed.TokenizerConfig;
import unnamed.WordBreakTokenizer;
import unnamed.ZipDocumentProcessor;
import unnamed.DocumentSource;

/**
 * Pipelines are used by SearchEngines to index documents. 
 * A Pipeline takes the value of each field of a document and passes it to
 * a tokenizer, which hands the resulting words to an indexer.
 * <P> 
 * A Pipeline with a queue runs in a separate thread, but it can also be used
 * synchronously by making indexDoc calls.
 */
public class Pipeline implements Runnable {
    /**
     * Reference to the search engine that owns this pipeline.
     */
    protected SearchEngine engine;

    /**
     * Tokenizer for breaking text into words. This actually passes the chars to an Indexer, as well.
     */
    protected WordBreakTokenizer tok;

    /**
     * Document analyzer for this pipeline's indexer.
     */
    protected MessageHandler da;

    /**
     * Log instance for debug messages.
     */
    protected static Log log = Log.getLog();

    /**
     * When we're running in asynchronous mode, docs is valid and this is the array of docs to be processed.
     */
    protected Map docs[];

    /**
     * When we're running in asynchronous mode, key for doc being processed. Keys are used to track
     * documents.
     */
    protected String keys[];

    /**
     * Thread object to hold the run call that processes the asynch doc queue.
     */
    protected Thread pt;

    /**
     * Index of next document to index, in asynchronous mode.
     */
    protected int get;

    /**
     * Index of next doc position to use for an enqueued doc, in asynchronous mode.
     */
    protected int put;

    /**
     * Number of docs in the asynchronous queue.
     */
    protected int queued;

    /**
     * Set to true when we're shutting down the pipeline.
     */
    protected boolean finished;

    /**
     * Set to true when we're supposed to flush the current contents of the pipeline.
     */
    protected boolean doFlush;

    /**
     * Buffer that field values are copied into before they are tokenized.
     */
    protected char[] text;

    /**
     * Object used to break up html text and pass it to the tokenizer.
     */
    protected HtmlTextProcessor htmlMUA;

    /**
     * Pipeline mode for indexing documents.
     */
    protected final static int INDEXING = 1;

    /**
     * Pipeline mode for highlighting passages.
     */
    protected final static int HIGHLIGHTING = 2;

    /**
     * Indexer that receives the words from the tokenizer.
     */
    protected TokenizerConfig indexer;

    /**
     * Log tag, used for fast logging.
     */
    protected static String logTag = "PI";

    public void indexDoc (String key, final Map doc) throws SearchEngineException {
        long tlen = 0;

        if (doc == flushMap) {
            tok.emit (1, 7, 0,0, null);
            return;
        }
        
        boolean indexing = false;
        try {
            // start the document
            tok.emit (3, 1, 0,0, key);

            indexing = true;

            // break up doc into fields, and process accordingly
            Set docEntries = doc.entrySet();
            Iterator citer = docEntries.iterator();
            while (citer.hasNext()) {
                Map.Entry entry = (Map.Entry)citer.next();
                String fname = (String)entry.getKey();
                if (fname != null) {
                    fname = fname.toLowerCase();
                }
                Object val = entry.getValue();
                if (val == null)
                    continue;
                FieldInfo fInfo = (FieldInfo)engine.iC.fieldInfo.get (fname);
                if (val instanceof String) {
                    tlen += handleField (fInfo, (String)val, IndexableString.TEXT);
                }
                else if (val instanceof String[]) {
                    String[] va = (String[])val;
                    int nToDo = va.length;
                    if ((fInfo == null) || (fInfo.getType() == 4) ||
                        (fInfo.getType() == 5)) {
                        // for these types every value is indexed,
                        // for all others only the first one.
                    }
                    else {
                        nToDo = 1;
                        Logger.warn(logTag, 3, "Multi-valued non-string field: " + fname + " " + val  + ", using first value only.");

                    }
                    for (int i=0; i<nToDo; i++) {
                        if (va[i] != null)
                            tlen += handleField (fInfo, va[i], IndexableString.TEXT);
                    }
                }
                else if (val instanceof IndexableString) {
                    IndexableString is = (IndexableString)val;
                    tlen += handleField (fInfo, is.value, is.markupType);
                }
                else if (val instanceof IndexableString[]) {
                    IndexableString is[] = (IndexableString[])val;
                    int nToDo = is.length;
                    if ((fInfo == null) || (fInfo.getType() == 4) ||
                        (fInfo.getType() == 5)) {
                        // for these types every value is indexed,
                        // for all others only the first one.
                    }
                    else {
                        nToDo = 1;
                        Logger.warn(logTag, 3, "Multi-valued non-string field: " + fname + " " + val  + ", using first value only.");
                    }
                    for (int i=0; i<nToDo; i++) {
                        if (is[i] != null)
                            tlen += handleField (fInfo, is[i].value, is[i].markupType);
                    }
                }
                else if (val instanceof IndexableFile) {
                    IndexableFile file = (IndexableFile)val;
                    String docUrl = file.getExactPathname();
                    if (!ZipDocumentProcessor.isZipUrl(docUrl)) {
                        docUrl = file.getAbsolutePath();
                    }
                    DocumentSource parser = new DocumentSource(docUrl);
                    parser.setEncoding (file.getEncoding());
                    parser.getParser (tok).readEntries (true,false);
                    parser.close();
                    tlen += parser.getLength();
                }
                else { 
                    tlen += handleField (fInfo, val.toString(), IndexableString.TEXT);
                }
            }

            tok.finish();

            // emit the document length
            tok.emit (1, 5, 0,0, new Long(tlen));

            // end the document
            tok.emit (4, 1, 0,0,null);

            indexing = false;
        }
        catch (Exception e) {
            if (indexing) {
                // close the document if it had been started
                tok.emit (1, 5, 0,0,new Long(tlen));
                tok.emit (4, 1, 0,0,null);
            }
            throw new SearchEngineException ("Error indexing document", e);
        }
    }

    /**
     * Index a document synchronously if the pipeline is not running asynchronously, or
     * asynchronously if it is running. Documents are represented as Maps that have field
     * names as keys and field values as values.
     *
     * @param docUrl document key.
     * @param doc document to be indexed
     */
    public synchronized void index (String docUrl, Map doc) throws SearchEngineException {
        if (docs == null) {
            indexDoc (docUrl, doc);
        }
        else {
            while (queued == docs.length) {
                try {
                    wait();
                }
                catch (InterruptedException e) {
                }
            }
            docs[put] = doc;
            keys[put] = docUrl;
            put = (put + 1) % docs.length;
            if (queued++ == 0) {
                notifyAll();
            }
        }
    }

    /**
     * Main loop in async mode, process docs until we're asked to finish.
     */
    public void run () {
        while (!finished) {
            Map doc = null;
            String docKey = null;
            synchronized (this) {
                while (queued == 0 && !finished && !doFlush) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                if (finished) break;
                if (queued == 0) {
                    // a flush asked for with nothing queued
                    doFlush = false;
                    notifyAll();
                    continue;
                }
                doc = docs[get];
                docKey = keys[get];
                docs[get] = null;
                keys[get] = null;
                get = (get + 1) % docs.length;
                if (queued-- == docs.length) {
                    notifyAll();
                }
            }
            try {
                indexDoc (docKey, doc);
            }
            catch (SearchEngineException e) {
                Logger.errorCause (logTag, 1, "Error during asynchronous indexing", e);
            }

            if (finished) {
                break;
            }

            // check if we were asked to flush the pipeline
            synchronized (this) {
                if (doFlush) {
                    while (queued > 0) {
                        try {
                            indexDoc (keys[get], docs[get]);
                        }
                        catch (SearchEngineException e) {
                            Logger.errorCause (logTag, 1, "Error during asynchronous indexing", e);
                        }
                        get = (get + 1) % docs.length;
                        queued--;
                    }
                    doFlush = false;
                    notifyAll();
                }
            }
        }

        // we're responsible for any loose ends left in the queue
        while (queued > 0) {
            try {
                indexDoc (keys[get], docs[get]);
            }
            catch (SearchEngineException e) {
                Logger.errorCause (logTag, 1, "Error during asynchronous indexing", e);
            }
            get = (get + 1) % docs.length;
            queued--;
        }
        tok.emit (1, 4, 0,0, null);
    }

    /**
     * Index a single field value and return the number of characters in it.
     */
    protected long handleField (FieldInfo fInfo, String val, int markupType) {
        if (fInfo != null) {
            tok.emit (3, 33, 0, 0, fInfo);
        }
        int vLen = val.length();
        if (text.length <= vLen) {
            text = new char[vLen];
        }
        val.getChars (0, vLen, text, 0);

        // depending on the markup type, the text goes to the tokenizer
        // directly or through the html processor.
        switch (markupType) {
            case IndexableString.TEXT:
            {
                tok.characters (text, 0, vLen, 0);
            }
            break;
            case IndexableString.HTML:
            {
                if (htmlMUA == null) {
                    htmlMUA = new HtmlTextProcessor (tok);
                }
                htmlMUA.appendChars (text, 0, vLen);
                break;
            }
            default:
                break;
        }

        tok.finish();
        if (fInfo != null) {
            tok.emit (4, 33, 0, 0, null);
        }
        return val.length();
    }

    protected static Map flushMap = new HashMap();

    /**
     * Called by upper layers to indicate that all documents that had been indexed
     * up to now should be counted as committed. In asynchronous mode the flush is
     * queued behind the documents that are already waiting.
     */
    public synchronized void flush () {
        if (docs == null) {
            tok.emit (1, 7, 0,0, null);
            return;
        }
        try {
            index (null, flushMap);
        }
        catch (SearchEngineException e) {
            Logger.errorCause (logTag, 1, "Error during asynchronous flush", e);
        }
    }

    /**
     * Tell asynchronous indexing loop to shut down, and wait for it to complete if this is asynch.
     */
    protected void shutDown () {
        if (finished) return;

        if (docs == null) {
            tok.emit (1, 4, 0,0, null);
            finished = true;
            return;
        }

        finished = true; 
        try {
            synchronized (this) {
                notifyAll();
            }
            pt.join();
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Returns true if this pipeline has a queue and the queue is not
     * completely occupied.
     */
    protected synchronized boolean full() {
        if((docs != null) && (queued != docs.length)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constructor, used by SearchEngine to create pipeline objects.
     *
     * @param engine search engine this belongs to 
     * @param queueSize queue for asyncrhonous indexing. 0 means use this in synch mode. Pipelines
     * can not be used for asynch indexing if their queue size is 0.
     * @param mode INDEXING or HIGHLIGHTING
     * @param indexId number used in the name of the indexing thread
     */
    protected Pipeline (SearchEngine engine, int queueSize, int mode, int indexId) {
        this.engine = engine;
        
        switch (mode) {
	    case INDEXING:
	    {
                indexer = new PostingsIndexer (null, engine.iC.dictionaryType, 
                                               engine.manager,
                                               engine.iC.inMemSize / engine.iC.numPipelines);
                break;
	    }
            case HIGHLIGHTING:
            {
                indexer = new TokenCollector();
                break;
            }
            default:
                break;
        }
        tok = new WordBreakTokenizer (indexer, mode == HIGHLIGHTING,
                                            true,
                                            mode == HIGHLIGHTING);
        da = new MessageHandler (null,
                                            indexer);

        text = new char[1024];

        if (queueSize > 0) {
            docs = new Map[queueSize];
            keys = new String[queueSize];
            pt = new Thread (this);
            pt.setName ("pt-" + indexId);
            pt.start();
        }
    }

    /**
     * Waits until the queued documents have been indexed, then flushes.
     */
    public synchronized void syncFlush() {
        if(docs != null) {      //pipeline is async
            doFlush = true;
            notifyAll();
            //Wait until the indexing thread sets it back to false.
            while(doFlush)  {
                try  {
                    wait();
                } catch (InterruptedException e) { 
                    //do nothing
                }
            }
        }
        tok.emit(1, 7, 0,0, null);
    }
}
