package com.sun.kt.search;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import unnamed.FieldInfo;
import unnamed.Logger;

/**
 * Contains the configuration data of an index, read from a set of
 * properties when the engine is created. Property names are case
 * insensitive:
 * <UL>
 * <LI><strong>indexDir</strong> The directory of the index (required).
 * <LI><strong>indexName</strong> The name of the index; the index directory by default.
 * <LI><strong>lockDir</strong> The directory for the lock files; the index directory by default.
 * <LI><strong>numPipelines</strong> The number of indexing pipelines, 1 by default.
 * <LI><strong>queueLength</strong> The queue length of each pipeline; 0 (the default) indexes synchronously.
 * <LI><strong>inMemSize</strong> The memory budget of the indexers, in bytes, shared by the pipelines.
 * <LI><strong>postingsType</strong> The type of postings: 0 bytes, 1 words with positions and fields (default), 2 documents.
 * <LI><strong>dictionaryType</strong> The type of term dictionary: 2 trie (default), 3 hash, 4 suffix array.
 * <LI><strong>asyncMerges</strong>, <strong>mergeRate</strong>, <strong>maxMergeSize</strong>, <strong>loadFields</strong>
 * The settings of the merges and of the field cache.
 * <LI><strong><i>field</i>.type</strong> Declares a field: int, float, date, fixed or string.
 * <LI><strong><i>field</i>.attributes</strong> The attributes of a declared field, as letters: t tokenize,
 * i index, s save, r trim. The default is "ti".
 * <LI><strong><i>field</i>.width</strong> The width of a fixed string field.
 * </UL>
 */
public class IndexConfig {
    protected String indexDir;
    protected String indexName;
    protected String lockDir;
    protected int numPipelines = 1;
    protected int queueLength = 0;
    protected int inMemSize = 4000000;
    protected int postingsType = 1;
    protected int dictionaryType = 2;
    protected boolean asyncMerges = false;
    protected int mergeRate = 10;
    protected int maxMergeSize = 0;
    protected boolean loadFields = false;

    /**
     * Lower-case field names mapped to their FieldInfo.
     */
    protected Map fieldInfo = new HashMap();

    protected static String logTag = "IC";

    protected static final List TYPES = Arrays.asList (new String[] {"int", "float", "date", "fixed", "string"});

    public IndexConfig (Properties props) throws SearchEngineException {
        Properties lower = new Properties();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String name = (String)e.nextElement();
            lower.setProperty (name.toLowerCase(), props.getProperty (name));
        }
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements()) {
            String origName = (String)propNames.nextElement();
            String propName = origName.toLowerCase();
            String propVal = props.getProperty (origName);
            try {
                if (propName.equals ("indexdir")) {
                    indexDir = propVal;
                }
                else if (propName.equals ("indexname")) {
                    indexName = propVal;
                }
                else if (propName.equals ("lockdir")) {
                    lockDir = propVal;
                }
                else if (propName.equals ("numpipelines")) {
                    numPipelines = Math.max (1, Integer.parseInt (propVal));
                }
                else if (propName.equals ("queuelength")) {
                    queueLength = Math.max (0, Integer.parseInt (propVal));
                }
                else if (propName.equals ("inmemsize")) {
                    inMemSize = Integer.parseInt (propVal);
                }
                else if (propName.equals ("postingstype")) {
                    postingsType = Integer.parseInt (propVal);
                }
                else if (propName.equals ("dictionarytype")) {
                    dictionaryType = Integer.parseInt (propVal);
                }
                else if (propName.equals ("asyncmerges")) {
                    asyncMerges = Boolean.valueOf (propVal).booleanValue();
                }
                else if (propName.equals ("mergerate")) {
                    mergeRate = Integer.parseInt (propVal);
                }
                else if (propName.equals ("maxmergesize")) {
                    maxMergeSize = Integer.parseInt (propVal);
                }
                else if (propName.equals ("loadfields")) {
                    loadFields = Boolean.valueOf (propVal).booleanValue();
                }
                else if (propName.endsWith (".type")) {
                    String fName = propName.substring (0, propName.length() - 5);
                    int type = TYPES.indexOf (propVal.toLowerCase()) + 1;
                    if (type == 0) {
                        Logger.warn (logTag, 0, "Invalid type for field: " + fName + ": " + propVal + ", ignoring");
                        continue;
                    }
                    String attrs = lower.getProperty (fName + ".attributes", "ti");
                    int flags = 0;
                    for (int i = 0; i < attrs.length(); i++) {
                        int bit = "tisr".indexOf (Character.toLowerCase (attrs.charAt (i)));
                        if (bit >= 0) {
                            flags |= 1 << bit;
                        }
                    }
                    FieldInfo fi = new FieldInfo (fName, flags, type);
                    String width = lower.getProperty (fName + ".width");
                    if (width != null) {
                        fi.width = Integer.parseInt (width);
                    }
                    fieldInfo.put (fName, fi);
                }
            }
            catch (NumberFormatException e) {
                Logger.warn (logTag, 0, "Invalid value for " + origName + ": " + propVal + ", ignoring");
            }
        }
        if (indexDir == null) {
            throw new SearchEngineException ("No indexDir property given");
        }
        if (indexName == null) {
            indexName = indexDir;
        }
    }
}
