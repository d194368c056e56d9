package com.sun.kt.search;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import unnamed.Averager;
import unnamed.CacheStore;
import unnamed.FieldInfo;
import unnamed.Logger;
import unnamed.MergeTask;

/**
 * A search engine object is the container for an index of documents.
 * Documents are indexed through a pool of pipelines, and queries are run
 * with the search methods.
 */
public class SearchEngine implements Searcher {
  
  /**
   * Index configuration information for this engine.
   */
  protected IndexConfig iC;
  
  /**
   * Query configuration information for this engine.
   */
  protected QueryConfig qC;
  
  /**
   * Manager of the index data in the index directory.
   */
  protected CacheStore manager;
  
  /**
   * Pool of pipelines used to index documents.
   */
  protected LinkedList pipes;
  
  /**
   * Log instance
   */
  protected static Log log = Log.getLog();
    
  protected int next;

  /** 
   * Log tag
   */
  protected static String logTag = "SE";
    
  /**
   * Creates a new search engine object, using the same properties for the index configuration
   * and the query configuration.
   *
   * @param indexConfigProps the set of properties to initialize engine with. Allowed query properties are:
   * <UL>
   * <LI><strong><i>field</i>.mult</strong> Sets the weight of a field for scoring. E.g. to set the weight of a field
   * called <i>bbc</i> to 2, use the <code>bbc.mult</code> property.
   * <LI><strong>proxLimit</strong> Distance to be used for proximity matching for relevance calculations. By default
   * this is set at 4000.
   * <LI><strong>maxWCTime</strong> Maximum number of milliseconds that a query may use to do wildcard searches.
   * The default here is 1000 ms. Negative values are stored as -1.
   * <LI><strong>maxTerms</strong> The maximum number of terms in a query. The value for this is 100 by default.
   * Negative values are stored as -1.
   * <LI><strong>allUpperIsCI</strong> The default setting for this is <code>true</code>, meaning that queries whose
   * terms are all upper case are handled as if they were case insensitive. Set to false to only handle lower case
   * queries in this way.
   * <LI><strong>fieldCross</strong> For patterns, if set to true, we allow fields to cross themselves as well, 
   * not just pieces.
   * </UL>
   */ 
  public SearchEngine (Properties indexConfigProps) throws SearchEngineException {
    this (indexConfigProps, indexConfigProps);
  }
  
  public SearchEngine (Properties indexConfigProps, Properties properties) throws SearchEngineException {
    iC = new IndexConfig (indexConfigProps);
    qC = new QueryConfig (properties);
    
    try {
      manager = CacheStore.open(iC.indexDir, iC.postingsType, true, iC.lockDir);
      manager.setCaching(true);
      manager.setSyncWrites(true);
      manager.setAsyncMerges(iC.asyncMerges);
      manager.setMergeRate(iC.mergeRate);
      manager.setMaxMergeSize(iC.maxMergeSize);
      manager.setLoadFields(iC.loadFields);

    } catch (IOException e) {
      throw new SearchEngineException("Error opening index: " + iC.indexDir, e);
    }
    
    // initialize queues of pipelines
    pipes = new LinkedList();
    for(int i = 0; i < iC.numPipelines; i++) { 
      pipes.add(new Pipeline(this, iC.queueLength, Pipeline.INDEXING, i));
    }
    
    // grab one pipeline and initialize the field names
    Pipeline pipe = (Pipeline) pipes.removeFirst();
    
    // tell pipeline about each field
    Collection fields = iC.fieldInfo.values();
    Iterator field_i = fields.iterator();
    while (field_i.hasNext()) {
      FieldInfo finfo = (FieldInfo) field_i.next();
      pipe.tok.emit(1, 8, 0, 0, finfo);          
    }
    
    // return it to the pool
    pipes.add(pipe);
  }
  
  protected SearchEngine () {
  }
  
  public void setQueryConfig (Properties queryProps) {
    qC = new QueryConfig (queryProps);
  }

  /**
   * Shuts down all pipelines and closes the index.
   */
  public synchronized void close () throws SearchEngineException {
    synchronized (pipes) {
      // wait for all pipelines to return
      while (pipes.size() != iC.numPipelines) {
        try {
          pipes.wait();
        }
        catch (InterruptedException e) {
        }
      }
      
      // tell them to shut down asynchronous threads
      Iterator pIter = pipes.iterator();
      while (pIter.hasNext()) {
        ((Pipeline)pIter.next()).shutDown();
      }
    }
    
    try {
      manager.shutdown();
      
    } catch (IOException e) {
      throw new SearchEngineException("Error closing engine", e);
    }
  }
  
  /** 
   * Purges the index manager.
   *
   */
  public void purge () {
    if(manager == null){
      return;
    }
    manager.purge();
  }
  
  /**
   * Optimizes the index.
   */
  public void optimize() throws SearchEngineException {
    if(manager == null){
      return;
    }          
    try {
      manager.optimize();
      
    } catch (Exception e) {
      throw new SearchEngineException("Error optimizing index", e);
    }
  }
  
  /**
   * Execute merge step
   */
  public boolean merge() {
    if(manager == null){
      return false;
    }
    
    MergeTask task = manager.createMerge(manager.nextMergeId());

    if (task == null) return false;

    task.execute();

    return true;
  }
  
  /**
   * Returns the name of the index.
   *
   */
  public String getName () {
    return iC.indexName;
  }
  
  /**
   * Returns an indexing pipeline. This takes a currently
   * unassigned pipeline from the pool of pipelines.
   * 
   * @return indexing Pipeline. The method blocks if all the Pipelines are currently being used.
   */
  public Pipeline getIndexingPipeline() {
    synchronized (pipes) {
      while (pipes.size() == 0) {
        try {
          pipes.wait();
        }
        catch (InterruptedException e) {
        }
      }
      return (Pipeline) pipes.removeFirst();
    }
  }
  
  /** Deletes the document with the key docUrl.
   */
  public void delete(String docUrl) {
    if(manager == null){
      return;
    }
    manager.deleteDoc(docUrl);
  }
  
  /**
   * Runs a query over the engine.
   *
   */
  public ResultSet search (String query, String defaultField, List sortKeys) throws SearchEngineException {
    return search(query, defaultField, sortKeys, null);
  }
  
  /**
   * Returns a map of document keys from the index manager.
   * @param key the document key passed to the index manager.
   */
  public Map getDocKeyMap(final String key) {
    return manager.getDocKeys(key);
  }
  
  /**
   * Returns an indexing pipeline to its owning engine, so it can be reused
   * later.
   *
   */
  public void returnIndexingPipeline (Pipeline pipe) {
    if (pipe.engine != this) {
      Logger.error (logTag, 1, "Returning pipeline from " + pipe.engine + " to " + this + ": ignoring");
      return;
    }
    synchronized (pipes) { 
      pipes.add(pipe); 
      pipes.notifyAll(); 
    }
  }
  
  /**
   * Returns a human readable string representing information about the index's configuration.
   */
  public String toString () {    
    return "indexDir: " + iC.indexDir;
  }
  
  
  /** Deletes the documents whose keys are in the given list.
   */
  public void delete(List docs) throws SearchEngineException {
    if(manager == null){
      return;
    }
    try {
      manager.deleteDocs(docs);
      
    } catch (ClassCastException e) {
      throw new SearchEngineException ("Non-String document key", e);
    }
  }
  
  /**
   * Runs a query on an engine.
   * 
   * @param query query to be run.
   * @param averager the averager object to maintain running values for scaling
   */
  protected ResultSet search(String query, String defaultField, List sortKeys,
    Averager averager) throws SearchEngineException {
    return new ResultSet(query, defaultField, sortKeys, averager, this);
  }
  
  /** 
   * Recovers the index in the index directory.
   */
  public void recover () throws SearchEngineException{
  	if(manager == null){
  		return;
  	}
  	
  	try{
  		CacheStore.recover(iC.indexDir, iC.lockDir);
  		
  	} catch(IOException e){
  		throw new SearchEngineException("Error recovering index", e);
  	}
  }
  
  /**
   * Provide iterator over entire document collection.
   */
  public Iterator getDocumentIterator () {
    return new DocumentIterator (this);
  }

  /**
   * Waits for all pipelines to be returned and flushes each of them.
   */
  public void flush () throws SearchEngineException {
    if (manager == null) {
      return;
    }
    synchronized (pipes) {
      // wait for all pipelines to return
      while (pipes.size() != iC.numPipelines) {
        try {
          pipes.wait();
        }
        catch(InterruptedException e) {
        }
      }
      
      // tell them to flush
      Iterator pIter = pipes.iterator();
      while (pIter.hasNext()) {
        ((Pipeline)pIter.next()).flush();
      }
      // let other threads have at it...
      pipes.notifyAll();
    }
  }

 /**
  * Returns number of documents
  */
  public int getNDocs() {
    return manager.documentCount();
  }
  
 /**
  * Indexes a document using a pipeline from the pool, then returns the
  * pipeline to the pool.
  */
  public void index(String url, Map fields) throws SearchEngineException {
    Pipeline pl;
        
    // wait for a pipeline
    synchronized (pipes) {
      while (pipes.size() == 0) {
        try {
          pipes.wait();
        }
        catch(InterruptedException e) {
        }
      }
      pl = (Pipeline) pipes.removeFirst();
    }
  
    SearchEngineException cause = null;
    try {
      pl.index (url, fields);
        
    } catch (SearchEngineException e) {
      cause = e;
    } finally {
      // now that we're done, return the pipeline to the list
      synchronized (pipes) {
        pipes.add (pl);
        pipes.notifyAll();
      }
      if(cause != null) {              
        throw cause;
      }
    } 
  }
}
