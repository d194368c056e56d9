package com.sun.kt.search;

/**
 *Used to highlight text for text display instead of HTML.
 **/
 
public class TextHighlighter implements PassageHighlighter {
	public String startPassage() {
		return ">>";
	}
	public String endPassage() {
		return "<<";
	}
	public String startContext() {
		return "";
	}
	public String endContext() {
		return "";
		
	}
	public StringBuffer highlightMatching(String text,
		int score, StringBuffer emit, boolean xml) {
		emit.append("**" + text + "**");
		return emit;
	}

}
