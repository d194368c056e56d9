package com.sun.kt.search;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccumulatorSet;
import unnamed.Averager;
import unnamed.Context;
import unnamed.Query;
import unnamed.QueryParser;
import unnamed.ScoredHit;

/**
 * A class that describes information relative to a query over the search
 * engine. Queries on a search engine return instances of this.
 */
public class ResultSet {

    /**
     * Search engine that documents belong to.
     */
    protected SearchEngine e;

    /**
     * Accumulator for hits in the query's results.
     */
    protected AccumulatorSet as;

    /**
     * Query that was used to generate this result set.
     */
    protected String query;

    /**
     * Time needed for query in milliseconds.
     */
    protected long queryTime;
    
    protected PHLP hlpr;

    /**
     * Parsed query that was returned by the query parser
     */
    protected Query sr;

    public int getNumDocs () {
      return e.manager.documentCount();
    }

     /**
     * Internal getter for the passage highlighter of this result set.
     *
     * @return PHLP object.
     */
    protected PHLP getHLPR() {
        if (hlpr == null) {
            hlpr = new PHLP(e);
            hlpr.query = sr;
        }
        return hlpr;
    }

    protected ResultSet() {
    }
    
    /**
     * Returns the size of this result set, which is the number of matched
     * documents.
     */
    public int size() {
        if (as == null) {
            return 0;
        }
        return as.countEntries();
    }

    public List getResults (int pos, int maxHits) throws SearchEngineException {
      if (as == null) {
            return new ArrayList();
        }
        ScoredHit results[] = as.topHits(pos, maxHits);
        if(results == null || results.length == 0) {
            return new ArrayList();      // no qualifying results found
        }
        List resultVec = new ArrayList();
        for (int j=0; j<results.length; ++j) {
            resultVec.add(new Result (this, results[j]));
        }
        return resultVec;
    }
    
   /**
     * Construct object to hold an existing set of hits.
     * 
     * @param query the query the hits belong to.
     * @param engine the search engine the documents belong to.
     * @param hits the hits.
     */
    protected ResultSet(String query,  SearchEngine engine, AccumulatorSet hits) {
        this.query = query;
        this.e = engine;
        this.as = hits;
    }

    public boolean querySyntaxError() {
        return sr != null && sr.hasError();
    }
    
    /**
     * Construct object to hold a result set of documents, parsing and running the query.
     * 
     * @param query the query to run.
     * @param defaultField passed to the query parser.
     * @param sortKeys passed to the query parser.
     * @param averager the averager object to maintain running values for scaling
     * @param engine the search engine to run the query on.
     */
    protected ResultSet (String query, String defaultField, List sortKeys,
      Averager averager, SearchEngine engine) {
        this.query = query;
        this.e = engine;
        queryTime = System.currentTimeMillis();
        QueryParser qp = new QueryParser();
        qp.operatorCode = 14;
        sr = qp.parse(0, query,  sortKeys,
                defaultField, 30, 
                0, 
                50);
        if (sr.hasError()) {
            queryTime = System.currentTimeMillis() - queryTime;
            return;
        }
        
        Context cx = new Context (sr, averager);
        cx.setFieldMults (engine.qC.fieldMults);
        cx.setFieldInfo (engine.iC.fieldInfo);
        cx.setMaxWCTime (engine.qC.maxWCTime);
        cx.setProxLimit (engine.qC.proxLimit);
        cx.setMaxTerms (engine.qC.maxTerms);
        cx.setAllUpperIsCI (engine.qC.allUpperIsCI);
        cx.setAlwaysFindCaseVariants (engine.qC.alwaysFindCaseVariants);
        Context.fieldCrossDisabled = !engine.qC.fieldCross;

        engine.manager.prepare();
        as = cx.run (engine.manager.getReader(), qp.getOptions());
        if (as != null) {
            as.setLabel (engine.iC.indexName);
        }

        queryTime = System.currentTimeMillis() - queryTime;
    }
    
    public long getQueryTime ()
    {
        return queryTime;
    }

}
