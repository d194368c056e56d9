package com.sun.kt.search;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import unnamed.Logger;

/**
 * Contains configuration data for querying, that is allowed to be changed
 * dynamically, unlike most indexing data.
 */
public class QueryConfig {
    /**
     * Per-field multipliers to be used for scoring.
     * Their keys are string field names, and their values are Float objects.
     */
    protected Map fieldMults;

    /**
     * Default length that we're allowed to consider for proximity calculations. 
     */
    protected long proxLimit;	

    /**
     * Default limit on the number of terms in a query. Negative values are stored as -1.
     */
    protected int maxTerms;		

    /**
     * The maximum number of milliseconds that may be used for wildcard searches.
     */
    protected long maxWCTime;	

    /**
     * For patterns, if set to true, we allow fields to cross themselves as well, not just pieces.
     */
    protected boolean fieldCross;

    /**
     * Log instance for debugging.
     */
    protected static Log log = Log.getLog();

    /**
     * Log tag.
     */
    protected static String logTag = "QC";

    /**
     * Should we always find all case variants of a query term, or only when the query term is
     * written in all lower case. This defaults to false, with case variants found when query term is all lower
     * case.
     */
    protected boolean alwaysFindCaseVariants;

    /**
     * We search for case insensitive matches of queries if they are all lower
     * case or all upper case by default. If this is set to false, only lower-case
     * queries are handled in this way.
     */
    protected boolean allUpperIsCI;

    public QueryConfig (Properties props) {
        maxTerms = 100;
        proxLimit = 4000;
        alwaysFindCaseVariants = false;	
        allUpperIsCI = true;
        maxWCTime = 1000;
        fieldCross = false;

        fieldMults = new HashMap();
  
        // keep the defaults if no properties are given
        if (props == null) return;

        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements()) {
            String origName = (String)propNames.nextElement();
            String propName = origName.toLowerCase();
            String propVal = props.getProperty (origName);
            if (propName.endsWith (".mult")) {
                String fName = propName.substring (0, propName.length() - 5);
                try {
                    Float mult = new Float(propVal);
                    fieldMults.put (fName, mult);
                }
                catch (NumberFormatException e) {
                    Logger.warn(logTag,0, "Invalid multiplier for field: " + fName + ": " + propVal + ", ignoring");
                }
            }
            else if (propName.equals ("maxterms")) {
                try {
                    maxTerms = Integer.parseInt (propVal);
                    if (maxTerms < 0) {
                        maxTerms = -1;
                    }
                }
                catch (NumberFormatException e) {
                    Logger.warn(logTag,0, "Invalid maxTerms value: " + propVal + ", ignoring");
                }
            }
            else if (propName.equals ("maxwctime")) {
                try {
                    maxWCTime = Long.parseLong (propVal);
                    if (maxWCTime < 0) {
                        maxWCTime = -1;
                    }
                }
                catch (NumberFormatException e) {
                    Logger.warn(logTag,0, "Invalid maxWCTime value: " + propVal + ", ignoring");
                }
            }
            else if (propName.equals ("proxlimit")) {
                try {
                    proxLimit = Long.parseLong (propVal);
                    if (proxLimit < 0) {
                        proxLimit = -1;
                    }
                }
                catch (NumberFormatException e) {
                    Logger.warn(logTag,0, "Invalid proxLimit value: " + propVal + ", ignoring");
                }
            }
            else if (propName.equals ("fieldcross")) {
                fieldCross = Boolean.valueOf(propVal).booleanValue();
            }
            else if (propName.equals ("allupperisci")) {
                allUpperIsCI = Boolean.valueOf (propVal).booleanValue();
            }
        }
    }
}
