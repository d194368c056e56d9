/*
 * Runs a command-line example. The options give the index directory, strings and a query, and the
 * remaining arguments are files; each string or file becomes one document whose body field holds
 * it. After indexing and flushing, it prints the document count. It then searches the body field
 * and prints the score, key and first highlighted passage of up to ten hits before closing the
 * engine.
 */
package com.sun.kt.search;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import unnamed.OptionParser;
import unnamed.TokenCollector;

/**
 * An example of the use of a search engine: indexes the files and strings
 * given into an index directory, then runs a query and prints each hit's
 * score, key and best passage.
 * <pre>
 * SearchExample -d indexDir [-s text]... [-q query] [file]...
 * </pre>
 */
public class SearchExample {

    public static void main (String[] args) throws Exception {
        OptionParser op = new OptionParser (args, "d:s:q:");
        Properties props = new Properties();
        // Declares body as a string field with attributes t, i and s: tokenized, indexed and
        // saved.
        props.setProperty ("body.type", "string");
        props.setProperty ("body.attributes", "tis");
        Map docs = new HashMap();
        String query = null;
        int c;
        while ((c = op.next()) != -1) {
            switch (c) {
                case 'd':
                    props.setProperty ("indexDir", op.optArg);
                    break;
                case 's':
                    // Strings get keys string-1, string-2 and so on, taken from the map size at
                    // that moment; a file argument with the same path as such a key replaces that
                    // string.
                    docs.put ("string-" + (docs.size() + 1), op.optArg);
                    break;
                case 'q':
                    query = op.optArg;
                    break;
                default:
                    System.err.println ("usage: SearchExample -d indexDir [-s text]... [-q query] [file]...");
                    System.exit (1);
            }
        }
        for (int i = op.optIndex; i < args.length; i++) {
            // Files are keyed by their path as given, so the same path given twice yields one
            // document.
            docs.put (args[i], new IndexableFile (args[i]));
        }

        SearchEngine engine = new SearchEngine (props);
        for (Iterator i = docs.entrySet().iterator(); i.hasNext();) {
            Map.Entry doc = (Map.Entry) i.next();
            Map fields = new HashMap();
            fields.put ("body", doc.getValue());
            engine.index ((String) doc.getKey(), fields);
        }
        engine.flush();
        System.out.println (engine.getNDocs() + " documents in " + engine.getName());

        if (query != null) {
            ResultSet rs = engine.search (query, "body", null);
            System.out.println (rs.size() + " hits for " + query);
            PassageHighlighter hl = new TextHighlighter();
            for (Iterator i = rs.getResults (0, 10).iterator(); i.hasNext();) {
                Result r = (Result) i.next();
                Map text = null;
                // Only file documents get their text rebuilt here; for a string document, text
                // stays null and getPassages receives no document text.
                if (docs.get (r.getField ("dockey")) instanceof IndexableFile) {
                    // the file's text as its parser reads it, gathered by a highlighting pipeline
                    Pipeline hp = new Pipeline (engine, 0, Pipeline.HIGHLIGHTING, 0);
                    hp.indexDoc ("", Collections.singletonMap ("body", docs.get (r.getField ("dockey"))));
                    text = Collections.singletonMap ("body", String.join ("", ((TokenCollector) hp.indexer).getTokens()));
                }
                // Asks for one passage of at most 80 characters; an empty list prints nothing
                // after the key.
                List passages = r.getPassages (text, 1, 80);
                System.out.println (r.getScore() + " " + r.getField ("dockey") + " "
                                    + (passages.isEmpty() ? "" : ((Passage) passages.get (0)).highlight (hl, false)));
            }
        }
        engine.close();
    }
}
