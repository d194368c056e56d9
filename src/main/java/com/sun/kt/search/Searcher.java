package com.sun.kt.search;

import java.util.List;

/**
 * The basic interface to an object that can run a query.
 *
 */
public interface Searcher {
  
  /**
       * Runs a query on an engine.
       *
     * @param query the query to run.
     * @param defaultField the default field for the query.
     * @param sortKeys the keys used for sorting.
     *
     */
    public ResultSet search (String query, String defaultField, List sortKeys)
            throws SearchEngineException;
}
