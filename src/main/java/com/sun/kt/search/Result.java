package com.sun.kt.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ScoredHit;
import unnamed.Snippet;

/**
 * A class that describes a matching document for a given query. The main
 * methods are getScore() and getPassages().
 */
public class Result {
  
  protected boolean passSetup;

  /**
   * The result set this result belongs to.
   *
   */
  protected ResultSet set;
  
  /**
   * Information about hit
   */
  protected ScoredHit hit;

  /**
   * The document map this result's passages were last asked with.
   */
  protected Map doc;

   /**
    * Returns the stored value of a field for this result's document.
   * @param fName name of the field to get the stored value for.
   * @return Object containing the stored value.
    */
    public Object getRawField (String fName) {
      return hit.getIndex().getStoredField (fName, hit.getDocId());
    }

  /** Returns the passages of this result as a list of Passage objects.
   * @param intervals map that is set as the document of the highlighter.
   * @param maxNumPassages passed on to the hit.
   * @param maxPassagesLen passed on to the hit.
   * @return a list of Passage objects, empty if the hit has none.
   * @throws CloneNotSupportedException 
   */
    public List getPassages(Map intervals, int maxNumPassages, int maxPassagesLen)
      throws CloneNotSupportedException {
      PHLP ph = set.getHLPR();
      ph.setDocument("", doc = intervals);
      List resultsList = new ArrayList();
      Iterator snippets = hit.getPassageIterator(ph, maxNumPassages, maxPassagesLen);
      if (snippets == null) {
        return resultsList;        // return empty list
      }
      while (snippets.hasNext()) {
        Snippet curSnippet = (Snippet) snippets.next();
        resultsList.add(new Passage(curSnippet));
      }
      return resultsList;
    }

    /**
     * Returns the passages of this result, grouped by the keys of the map
     * returned by the hit.
     * @param fieldOffsets map that is set as the document of the highlighter.
     * @return map from each key to a list of Passage objects, or null if the hit returned none.
     * @throws CloneNotSupportedException 
     */
    public Map getPassages(Map fieldOffsets, boolean defaultIfEmpty, int lookaroundWords,
      int maxNumPassages, int maxFieldCharacters, boolean completePartialWords) throws CloneNotSupportedException {
      PHLP ph = set.getHLPR();
      ph.setDocument("", doc = fieldOffsets);
      if (!passSetup) {
        hit.setupPassages(ph);
        passSetup = true;
      }
      Map allPassages = hit.getPassageMap(defaultIfEmpty, lookaroundWords, maxNumPassages, 
      maxFieldCharacters, completePartialWords);
     
      if (allPassages == null) {
        return null;    // none obtained
      }
      Map result = new HashMap();
      Iterator entries = allPassages.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry)entries.next();
        List curPassages = (List) entry.getValue();
        Iterator cps = curPassages.iterator();
        List docPassages = new ArrayList();
      
        while (cps.hasNext()) {
          Snippet curPassage = (Snippet)cps.next();
          docPassages.add(new Passage(curPassage));
        }
        result.put(entry.getKey(), docPassages);
      }
      return result;
    }
  
  /** Finds the number of passages available for this result, setting up
   * the passages first if needed.
   * @return the total number of passages for this result
   * @throws CloneNotSupportedException 
   */
    public int getNPassages()  throws CloneNotSupportedException {
      if (!passSetup) {
        hit.setupPassages(set.getHLPR());
        passSetup = true;
      }
      set.getHLPR().setDocument("", doc);
      return hit.countPassages();
    }

    /** Give the score for a document as given by the query.
     */
    public float getScore () {
      return hit.getScore();
    }

    /**
     * Returns the name of the index from which this result came.
     */
    public String getIndexName () {
        return hit.getIndexName();
    }
    
    public void addPassageField(String key, int lookaroundWords, 
              int marginCharacters, int maxDisjunctionPassages,
              boolean completePartialWords) throws CloneNotSupportedException{
      if (!passSetup) {
        hit.setupPassages(set.getHLPR());
        passSetup = true;
      }
      hit.addPassageField(key, lookaroundWords, marginCharacters, maxDisjunctionPassages,
              completePartialWords);
    }

  /** Returns the value of a field of this result.
   */
    public Object getField (String name) {
        return hit.getField (name);
    }

    /**
     * Returns an iterator over the fields of this result.
     */
    public Iterator getFieldIterator () {
        return hit.getFieldIterator();
    }

    protected Result (ResultSet s, ScoredHit sh) {
        set = s;
        hit = sh;
    }

}
